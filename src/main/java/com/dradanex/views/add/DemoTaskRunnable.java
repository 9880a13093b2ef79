/*
 * Fills a TaskInfo with a fixed name, size, progress, speed and count, stores it on the
 * NewTaskPresenter, and shows it only if a view is still attached when the delayed post runs.
 */
package com.dradanex.views.add;

import com.dradanex.model.TaskInfo;

final class DemoTaskRunnable implements Runnable {

  final NewTaskPresenter presenter;

  DemoTaskRunnable(NewTaskPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void run() {
    TaskInfo task = new TaskInfo();
    task.setProgress(18.0f);
    task.setName("2013.World War Z.rmvb");
    task.setLength(181200002);
    task.setSpeed(1234002);
    task.setCount(2);
    task.setCreateTime(System.currentTimeMillis());
    presenter.taskInfo = task;
    if (presenter.isViewAttached()) {
      presenter.getView().showTaskInfo(task);
    }
  }
}
