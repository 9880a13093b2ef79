/*
 * Receives message 0 from ExistingTaskPresenter's content observer. While a view is attached, it
 * re-reads the task by its hash and pushes it to the view; a lookup that returns null leaves the
 * previous task on screen.
 */
package com.dradanex.views.add;

import android.os.Handler;
import android.os.Message;

import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;

final class ExistingTaskHandler extends Handler {

  final ExistingTaskPresenter presenter;

  ExistingTaskHandler(ExistingTaskPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);

    if (msg.what == 0 && presenter.isViewAttached()) {
      // Relies on presenter.taskInfo already being loaded, since the hash is read from it.
      TaskInfo task = TaskProvider.getTask(presenter.getView().getContext(),
          presenter.taskInfo.getTaskHash());
      if (task != null) {
        presenter.taskInfo = task;
        presenter.getView().showTaskInfo(presenter.taskInfo);
      }

    }
  }
}
