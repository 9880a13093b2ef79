/*
 * Opens the options dialog for a long-pressed local video by passing the row's name and path to
 * the fragment's static helper.
 */
package com.dradanex.views.home;

import android.database.Cursor;

import com.dradanex.adapter.MediaAdapter;

final class VideoItemLongClickListener implements MediaAdapter.LongClickListener {
    final LocalLibraryFragment fragment;

    VideoItemLongClickListener(LocalLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(int n) {
        Cursor cursor = fragment.adapter.cursor;
        // Positions the cursor cannot reach show no dialog.
        if (cursor.moveToPosition(n)) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            LocalLibraryFragment.showOptionsDialog(fragment, name, path);
        }
        // Returns false whether or not the row was found.
        return false;
    }
}
