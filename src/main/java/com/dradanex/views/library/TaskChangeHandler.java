/*
 * Main-thread side of the task content observer: on message 0 it reloads the presenter's task by
 * hash and, when a row is found, replaces presenter.taskInfo and redraws the view.
 */
package com.dradanex.views.library;

import android.os.Handler;
import android.os.Message;

import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;

final class TaskChangeHandler extends Handler {
    final TaskFilePresenter presenter;

    TaskChangeHandler(TaskFilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 0) {
            // Skipped when no view is attached, since the reload needs the view's context.
            if (presenter.isViewAttached()) {
                TaskInfo taskInfo = TaskProvider.getTask(presenter.getView().getContext(),
                        presenter.taskInfo.getTaskHash());
                // A null lookup leaves the previous task info in place and on screen.
                if (taskInfo != null) {
                    presenter.taskInfo = taskInfo;
                    presenter.getView().showTaskInfo(presenter.taskInfo);
                }
            }
        }
    }
}
