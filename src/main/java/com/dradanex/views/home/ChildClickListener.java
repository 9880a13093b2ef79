/*
 * Handles a tap on a child row of the local media list by fetching its Media from the owning
 * fragment's adapter, then either playing it or reporting it missing.
 */
package com.dradanex.views.home;

import android.view.View;
import android.widget.ExpandableListView;

import java.io.File;

import com.dradanex.provider.Media;
import tv.danmaku.ijk.media.example.activities.VideoActivity;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {

    final LocalMediaFragment owner;

    ChildClickListener(LocalMediaFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onChildClick(ExpandableListView expandableListView, View view,
                                      int groupPosition, int childPosition, long l) {
        Media media = owner.adapter.getChildItem(groupPosition, childPosition);
        String path = media.path;
        String title = media.name;
        // The file is checked on disk at each tap, because a stored path can outlive its file; a
        // missing file goes to the fragment instead of the player.
        if (new File(path).exists()) {
            String uri = "file://" + path;
            VideoActivity.start(owner.getContext(), uri, title);
        } else {
            owner.showMediaNotExist(path);
        }
        return false;
    }
}
