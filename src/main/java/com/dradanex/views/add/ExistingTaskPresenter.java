/*
 * Shows a task already stored in the task provider, found by its hash, and keeps the screen in
 * step with database changes. On start, the base class calls showEmptyState when nothing is
 * loaded, which reads the task by hash and shows it; otherwise the cached task is shown again.
 * start then registers a content observer on that task's row, so each change posts message 0 to
 * ExistingTaskHandler, which reloads and reshows the task; stop unregisters it. Resume, file
 * selection and streaming act on the loaded task through ShpManager and the provider.
 */
package com.dradanex.views.add;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskContract;
import com.dradanex.provider.TaskProvider;
import com.dradanex.service.TaskUpdateService;
import com.dradanex.util.TorrentTaskUtil;

public final class ExistingTaskPresenter extends AddTaskPresenter {

  private String taskHash;
  private ContentObserver taskObserver =
      new TaskChangeObserver(new ExistingTaskHandler(this));

  public ExistingTaskPresenter(String taskHash) {
    this.taskHash = taskHash;
  }

  @Override
  public final void start() {
    super.start();

    if (taskInfo != null) {
      getView().showTaskInfo(taskInfo);
    }

    // Keep observing task change
    int taskId = TaskProvider.getTaskId(getView().getContext(), taskHash);
    // A negative id means no stored row, so no observer is registered and the screen gets no live
    // updates.
    if (taskId >= 0) {
      Uri uri = ContentUris.withAppendedId(TaskContract.TaskInfo2.CONTENT_URI, taskId);
      // With false, only changes to this exact row URI are reported, not changes to descendant
      // URIs.
      getView().getContext().getContentResolver().registerContentObserver(uri, false, taskObserver);
    }
  }

  @Override
  public final void stop() {
    getView().getContext().getContentResolver().unregisterContentObserver(taskObserver);
    super.stop();
  }

  @Override
  public final void showEmptyState() {
    super.showEmptyState();

    // Query from task DB
    taskInfo = TaskProvider.getTask(getView().getContext(), taskHash);
    getView().showTaskInfo(taskInfo);
  }

  @Override
  public final void resumeTask() {
    // Resumes the torrent in the engine, marks it as downloading in the database, then starts
    // polling for updates.
    if (taskInfo != null) {
      ShpManager.resumeTorrent(taskInfo.getTaskId());
      TaskProvider.updateTaskStatus(getView().getContext(),
          taskInfo.getTaskHash(), TaskInfo.TaskStatus.DOWNLOADING);
      TaskUpdateService.startUpdate(getView().getContext(), taskInfo.getTaskId());
    }
  }

  @Override
  public final void setSelectedFiles(int[] selectedIndices) {
    // Needs a loaded task with a non-negative id. The selection is saved to the in-memory task,
    // then the database, then the engine.
    if (taskInfo != null && taskInfo.getTaskId() >= 0) {
      taskInfo.setFileIndexs(selectedIndices);
      TaskProvider.setFileIndexs(getView().getContext(),
          taskInfo.getTaskHash(), selectedIndices);
      ShpManager.setBtDownloadFilelist(taskInfo.getTaskId(), selectedIndices);
    }
  }

  @Override
  public final void playStream() {
    TorrentFile mainFile = TorrentTaskUtil.selectMainFile(taskInfo);
    // Without a main file, nothing is played.
    if (mainFile != null) {
      String url = ShpManager.getBtVodUrl(taskInfo.getTaskId(),
          mainFile.getIndex());
      getView().playVideo(mainFile.getName(), url);
    }
  }

  /**
   * Because the handler is also passed to the base ContentObserver, onChange is delivered on that
   * handler's thread, and each change becomes message 0.
   */
  public final class TaskChangeObserver extends ContentObserver {

    private Handler handler;

    public TaskChangeObserver(Handler handler) {
      super(handler);
      this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
      super.onChange(selfChange);
      handler.sendEmptyMessage(0);
    }
  }

}
