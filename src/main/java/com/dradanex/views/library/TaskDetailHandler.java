/*
 * Handles messages for MembersPresenter. A message whose what is 0 refreshes the members, but only
 * while a view is attached; every other code is ignored.
 */
package com.dradanex.views.library;

import android.os.Handler;
import android.os.Message;

final class TaskDetailHandler extends Handler {
    final MembersPresenter activity;

    TaskDetailHandler(MembersPresenter activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (0 == msg.what) {
            if (activity.isViewAttached()) {
                activity.refreshMembers();
            }
        }
    }
}
