/*
 * Row click handler that reads the IFile stored as the view's tag and expands or collapses it with
 * FileTreeAdapter.toggleNode, but only for directories.
 */
package com.dradanex.views.explore;

import android.view.View;

import com.dradanex.model.IFile;

final class DirectoryClickListener implements View.OnClickListener {
    final FileTreeAdapter adapter;

    DirectoryClickListener(FileTreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        IFile file = (IFile) v.getTag();
        if (file.isDirectory()) {
            this.adapter.toggleNode(file);
        }
    }
}
