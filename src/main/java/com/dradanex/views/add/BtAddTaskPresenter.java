/*
 * Drives the add-torrent screen. showEmptyState registers a BT task with the native task manager,
 * stores a paused TaskInfo through TaskProvider and watches that row. Provider changes reach the
 * view through a TaskChangeObserver, which signals a TaskUpdateHandler; stop unregisters the
 * observer. resumeTask and setSelectedFiles only act once showEmptyState has produced a taskInfo.
 */
package com.dradanex.views.add;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskProvider;
import com.dradanex.service.TaskUpdateService;
import com.dradanex.util.TorrentTaskUtil;

public final class BtAddTaskPresenter extends AddTaskPresenter {

    private String url;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * reloads run on that thread. It throws if that thread has no Looper.
     */
    private ContentObserver observer = new TaskChangeObserver(new TaskUpdateHandler(this));

    public BtAddTaskPresenter(String url) {
        this.url = url;
    }

    @Override
    public final void start() {
        super.start();
    }

    @Override
    public final void stop() {
        // Pairs with the registration in showEmptyState, so row changes stop reaching the handler
        // once the screen stops.
        getView().getContext().getContentResolver().unregisterContentObserver(observer);
        super.stop();
    }

    @Override
    public final void showEmptyState() {
        super.showEmptyState();

        String savePath = XApplication.getInstance().savePath;
        ShpManager.AddTaskParams params = new ShpManager.AddTaskParams();
        params.url = url;
        params.savePath = savePath;
        params.taskType = ShpManager.TaskType.BT;
        params.needResume = true;
        int taskId = XApplication.getInstance().taskManager.createAndRegisterTask(params);
        // A negative id means the native layer did not create the task; no TaskInfo is built and
        // only the base empty state shows.
        if (taskId >= 0) {
            ShpManager.TorrentTaskInfo taskInfo = ShpManager.getBtTaskInfo(taskId);
            String infoHash = TorrentTaskUtil.getInfoHash2(taskInfo);

            this.taskInfo = new TaskInfo();
            this.taskInfo.setTaskHash(infoHash);
            this.taskInfo.setUrl(url);
            this.taskInfo.setSavePath(savePath);
            this.taskInfo.setTaskType(params.taskType);
            // Creation does not start downloading, so the row starts as PAUSED; resumeTask later
            // switches it to DOWNLOADING.
            this.taskInfo.setStatus(TaskInfo.TaskStatus.PAUSED);
            this.taskInfo.setHaveMetadata(taskInfo.haveMetadata);
            this.taskInfo.setCreateTime(System.currentTimeMillis());

            Uri insertUri = TaskProvider.insertTask(getView().getContext(), this.taskInfo);
            if (insertUri != null) {
                // notifyForDescendants is false, so only changes to this exact row URI fire the
                // observer.
                getView().getContext().getContentResolver().registerContentObserver(insertUri, false, observer);
            }

            getView().showTaskInfo(this.taskInfo);

            TaskUpdateService.startCreate(getView().getContext(), taskId);
        }
    }

    @Override
    public final void resumeTask() {
        if (taskInfo != null) {
            ShpManager.resumeTorrent(taskInfo.getTaskId());

            // The native resume happens first, then the provider row and the update service learn
            // the new status.
            TaskProvider.updateTaskStatus(getView().getContext(), taskInfo.getTaskHash(), TaskInfo.TaskStatus.DOWNLOADING);
            TaskUpdateService.startUpdate(getView().getContext(), taskInfo.getTaskId());
        }
    }

    @Override
    public final void setSelectedFiles(int[] selectedFileIndexes) {
        if (taskInfo != null && taskInfo.getTaskId() >= 0) {
            // The selection is mirrored in this order: the in-memory TaskInfo, the provider row
            // keyed by hash, then the native download list.
            taskInfo.setFileIndexs(selectedFileIndexes);

            TaskProvider.setFileIndexs(getView().getContext(), taskInfo.getTaskHash(), selectedFileIndexes);

            ShpManager.setBtDownloadFilelist(taskInfo.getTaskId(), selectedFileIndexes);
        }
    }

    @Override
    public final void playStream() {
        TorrentFile mainFile = TorrentTaskUtil.selectMainFile(taskInfo);
        // Nothing plays when selectMainFile finds no main file; otherwise the native layer
        // supplies a stream URL for that file index.
        if (mainFile != null) {
            String streamUrl = ShpManager.getBtVodUrl(taskInfo.getTaskId(), mainFile.getIndex());
            getView().playVideo(mainFile.getName(), streamUrl);
        }
    }

    public final class TaskChangeObserver extends ContentObserver {
        private Handler handler;

        public TaskChangeObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Only code 0 is sent and the handler rereads the row itself, so each change leads to
            // a full reload.
            handler.sendEmptyMessage(0);
        }
    }
}
