/*
 * Plays a tapped local video. It reads the path and name columns of the tapped row. If the file
 * still exists, the player starts with its file URI; otherwise the fragment's missing-media dialog
 * is shown for that path.
 */
package com.dradanex.views.home;

import android.database.Cursor;

import com.dradanex.adapter.MediaAdapter;

import java.io.File;

import tv.danmaku.ijk.media.example.activities.VideoActivity;

final class VideoItemClickListener implements MediaAdapter.ClickListener {
    final LocalLibraryFragment fragment;

    VideoItemClickListener(LocalLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int n) {
        Cursor cursor = fragment.adapter.cursor;
        // Positions the cursor cannot reach are ignored.
        if (cursor.moveToPosition(n)) {
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            File file = new File(path);
            // Existence is checked on every tap, because a media row can remain after its file is
            // gone.
            if (file.exists()) {
                String playPath = "file://" + path;
                VideoActivity.start(fragment.getContext(), playPath, name);
            } else {
                LocalLibraryFragment.showMissingMediaDialog(fragment, path);
            }
        }
    }
}
