/*
 * Handles a long press on the expandable media list by turning the flat row index into a packed
 * group/child position, then opening the fragment's options for that Media's name and path.
 */
package com.dradanex.views.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.dradanex.provider.Media;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final LocalMediaFragment owner;

    ItemLongClickListener(LocalMediaFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        long pos = owner.listView.getExpandableListPosition(position);
        int itemType = ExpandableListView.getPackedPositionType(pos);
        int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
        int childPosition = ExpandableListView.getPackedPositionChild(pos);
        // Only child rows open options, because a group header has no Media; true is returned for
        // both kinds, so the long press is always consumed.
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            Media media = owner.adapter.getChildItem(groupPosition, childPosition);
            String path = media.path;
            String name = media.name;
            owner.showOptions(name, path);
        }

        return true;
    }
}
