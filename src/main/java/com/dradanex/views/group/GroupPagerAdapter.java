/*
 * Supplies GroupActivity's pre-built fragments as pages: position 0 is receive, 1 is manager, and
 * any other position is send. Because getCount is 3, the pager asks only for positions 0 to 2.
 * FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet.
 */
package com.dradanex.views.group;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class GroupPagerAdapter extends FragmentPagerAdapter {
    final GroupActivity activity;

    GroupPagerAdapter(GroupActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int pos) {
        if (pos == 0) {
            return activity.receiveFragment;
        } else if (pos == 1) {
            return activity.managerFragment;
        } else {
            return activity.sendFragment;
        }
    }

    @Override
    public final int getCount() {
        return 3;
    }
}
