/*
 * Switches the picker to the tapped storage volume. It walks all storage buttons, checks the one
 * that was clicked and reloads the tree with that volume's filtered listing as the root nodes.
 * Then it tells the adapter to redraw.
 */
package com.dradanex.views.explore;

import android.view.View;

import com.dradanex.model.IFile;
import com.dradanex.model.LocalFile;
import com.dradanex.widget.CheckedLinearLayout;

final class StorageClickListener implements View.OnClickListener {
    final SelectFileActivity activity;

    StorageClickListener(SelectFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int childCount = activity.storageContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CheckedLinearLayout sv = (CheckedLinearLayout) activity.storageContainer.getChildAt(i);
            // Matches against the clicked view and unchecks every other button, so at most one
            // stays selected.
            if (sv.equals(v)) {
                sv.setChecked(true);
                String path = (String) sv.getTag();

                IFile file = new LocalFile(path);
                IFile[] files = file.listFiles(activity.fileFilter);

                activity.populateTree(null, files);

                activity.adapter.notifyDataSetChanged();
            } else {
                sv.setChecked(false);
            }
        }
    }
}
