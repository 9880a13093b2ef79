/*
 * Callbacks that the add-task presenters use to drive the screen: clear or show task info, and
 * open a video.
 */
package com.dradanex.views.add;

import com.dradanex.base.BaseView2;
import com.dradanex.model.TaskInfo;

public interface AddTaskView extends BaseView2 {

  void clearTaskInfo();
  void showTaskInfo(TaskInfo taskInfo);
  void playVideo(String title, String url);
}
