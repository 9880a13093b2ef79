/*
 * Toggles the check state of the tapped file-tree entry in the adapter's checkStates map, then
 * redraws the list and hands the whole map to the adapter's listener. Directories and files follow
 * slightly different toggle rules, and a directory also pushes its new state down its subtree.
 */
package com.dradanex.adapter;

import android.view.View;

import com.dradanex.model.IFile;

/**
 * File Tree Click Listener
 */
final class FileClickListener implements View.OnClickListener {

    final FileTreeAdapter adapter;

    FileClickListener(FileTreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        IFile file = (IFile) view.getTag();
        // Check state: 0 = unchecked, 2 = checked
        if (file.isDirectory()) {
            // A directory becomes 0 only when it is exactly 2; a missing entry or any other value
            // becomes 2.
            if(adapter.checkStates.containsKey(file) &&
                    adapter.checkStates.get(file) == 2){
                adapter.checkStates.put(file, 0);
            }
            else {
                adapter.checkStates.put(file, 2);
            }

            // Parent states are updated before the subtree is overwritten with the directory's new
            // value.
            FileTreeAdapter.updateParentStates(adapter, file);
            // a directory passes its new state on to everything below it
            adapter.setSubtreeState(file, adapter.checkStates.get(file));
        }
        else {
            // A file is cleared when it holds any nonzero state, and set to 2 when it has no entry
            // or holds 0.
            if(adapter.checkStates.containsKey(file) &&
                    adapter.checkStates.get(file) != 0){
                adapter.checkStates.put(file, 0);
            }
            else {
                adapter.checkStates.put(file, 2);
            }

            FileTreeAdapter.updateParentStates(adapter, file);
        }

        // The whole list is redrawn because ancestors and descendants may have changed along with
        // the tapped row.
        adapter.notifyDataSetChanged();

        if(adapter.listener != null){
            adapter.listener.onCheckStatesChanged(adapter.checkStates);
        }
    }
}
