/*
 * A dialog button that forgets a local media file by its path. It removes the file's row from the
 * media provider and its entry from the recent-media store.
 */
package com.dradanex.views.home;

import android.content.DialogInterface;

import com.dradanex.provider.MediaProvider;

final class PlayDialogClickListener implements DialogInterface.OnClickListener {
    final LocalLibraryFragment fragment;
    final String path;

    PlayDialogClickListener(LocalLibraryFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MediaProvider.deleteByPath(fragment.getContext(), path);
        String playPath = "file://" + path;
        tv.danmaku.ijk.media.example.content.RecentMediaStore store = new tv.danmaku.ijk.media.example.content.RecentMediaStore(fragment.getContext());
        store.delete(playPath);
    }
}
