package com.dradanex.views.home;

import android.content.DialogInterface;

import com.dradanex.provider.MediaProvider;

final class MediaRemoveListener implements DialogInterface.OnClickListener {

    final LocalMediaFragment owner;
    final String path;

    MediaRemoveListener(LocalMediaFragment owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MediaProvider.deleteByPath(owner.getContext(), path);
        String uri = "file://" + path;
        new tv.danmaku.ijk.media.example.content.RecentMediaStore(owner.getContext()).delete(uri);
    }
}
