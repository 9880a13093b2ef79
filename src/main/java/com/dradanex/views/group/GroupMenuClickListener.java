/*
 * Turns a circle menu selection into a pager page and a toolbar title on GroupActivity.
 */
package com.dradanex.views.group;

import com.dradanex.widget.CircleMenu;

final class GroupMenuClickListener implements CircleMenu.OnMenuClickListener {
    final GroupActivity activity;

    GroupMenuClickListener(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMenuSelected(int position) {
        // The circle menu repeats the three tabs twice
        int adapterPos = position % 3;
        // The range check matters only for a negative position, because Java's % keeps the sign:
        // -1 % 3 is -1, and that position is ignored.
        if (adapterPos >= 0 && adapterPos < 3) {
            // Passing false switches pages without the scroll animation.
            activity.viewPager.setCurrentItem(adapterPos, false);
            activity.setTitle(activity.tabTitles[adapterPos]);
        }
    }
}
