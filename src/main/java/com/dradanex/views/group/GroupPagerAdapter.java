package com.dradanex.views.group;

import android.support.v4.b.ag;
import android.support.v4.b.w;

final class GroupPagerAdapter extends ag {
    final GroupActivity activity;

    GroupPagerAdapter(GroupActivity activity, w fm) {
        super(fm);
        this.activity = activity;
    }

    /**
     * Position 0 is receive, 1 is manager, and any other position is send. Returns the activity's
     * existing instances.
     */
    @Override
    public final android.support.v4.b.o a(int pos) {
        if (pos == 0) {
            return activity.receiveFragment;
        } else if (pos == 1) {
            return activity.managerFragment;
        } else {
            return activity.sendFragment;
        }
    }

    /**
     * Three pages, because the repeated circle-menu entries add none.
     */
    @Override
    public final int b() {
        return 3;
    }
}
