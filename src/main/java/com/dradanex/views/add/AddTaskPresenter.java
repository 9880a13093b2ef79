/*
 * Base presenter for the add-task screen. It holds the TaskInfo its subclasses share, has the view
 * clear itself on start when none is loaded, and declares the resume, file-selection and stream
 * actions that the activity's listeners call.
 */
package com.dradanex.views.add;

import com.dradanex.base.BasePresenter;
import com.dradanex.model.TaskInfo;

public abstract class AddTaskPresenter extends BasePresenter<AddTaskView> {

  protected TaskInfo taskInfo;

  @Override
  public void start() {
    super.start();
    // Subclasses override showEmptyState to load or produce a task.
    if (taskInfo == null) {
      showEmptyState();
    }
  }

  @Override
  public void stop() {
    super.stop();
  }

  public void showEmptyState() {
    getView().clearTaskInfo();
  }

  public abstract void resumeTask();
  public abstract void setSelectedFiles(int[] selectedIndices);

  public abstract void playStream();
}
