package com.dradanex.views.group;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch so the pager cannot be swiped
final class GroupTouchListener implements View.OnTouchListener {
    final GroupActivity activity;

    GroupTouchListener(GroupActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true also keeps the pager's own touch handling from running, which backs up
     * setPagingEnabled(false).
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
