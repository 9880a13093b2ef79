/*
 * Expands or collapses a directory node in FileTreeAdapter when its row is tapped, using the IFile
 * stored in the view's tag; taps on plain files do nothing.
 */
package com.dradanex.adapter;

import android.view.View;

import com.dradanex.model.IFile;

/**
 * Directory Tree Click Listener
 */
final class DirectoryClickListener implements View.OnClickListener {

    final FileTreeAdapter adapter;

    DirectoryClickListener(FileTreeAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view){
        IFile file = (IFile) view.getTag();
        if(file.isDirectory()){
            adapter.toggleNode(file);
        }
    }
}
