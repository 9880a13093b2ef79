/*
 * Message 0 reloads TaskListPresenter's task counts only while a view is attached, since
 * loadTaskCounts reads the view's context.
 */
package com.dradanex.views.home;

import android.os.Handler;
import android.os.Message;

final class TaskListHandler extends Handler {
    final TaskListPresenter presenter;

    TaskListHandler(TaskListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0 && presenter.isViewAttached()) {
            presenter.loadTaskCounts();
        }
    }
}
