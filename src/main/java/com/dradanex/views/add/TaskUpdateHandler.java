/*
 * Receives the code-0 signal from BtAddTaskPresenter's content observer. While a view is attached,
 * it reloads the task row by its hash and pushes it to the view.
 */
package com.dradanex.views.add;

import android.os.Handler;
import android.os.Message;

import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;

final class TaskUpdateHandler extends Handler {
    final BtAddTaskPresenter owner;

    TaskUpdateHandler(BtAddTaskPresenter presenter) {
        this.owner = presenter;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0 && owner.isViewAttached()) {
            TaskInfo taskInfo = TaskProvider.getTask(owner.getView().getContext(), owner.taskInfo.getTaskHash());
            // A null result leaves the previous taskInfo and the display as they were.
            if (taskInfo != null) {
                owner.taskInfo = taskInfo;
                owner.getView().showTaskInfo(owner.taskInfo);
            }
        }
    }
}
