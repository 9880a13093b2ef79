/*
 * Makes the local media list act as an accordion: tapping an open group closes it, while tapping a
 * closed one first collapses every expanded group and then expands it.
 */
package com.dradanex.views.home;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    final LocalMediaFragment owner;

    GroupClickListener(LocalMediaFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView expandableListView, View view,
                                      int groupPosition, long l) {
        if (owner.listView.isGroupExpanded(groupPosition)) {
            owner.listView.collapseGroup(groupPosition);
        } else {
            for (int i = 0; i < owner.adapter.getGroupCount(); ++i) {
                if (owner.listView.isGroupExpanded(i)) {
                    owner.listView.collapseGroup(i);
                }
            }
            owner.listView.expandGroup(groupPosition);
        }
        // Returning true consumes the click, so the list's own expand or collapse toggle does not
        // undo this.
        return true;
    }
}
