/*
 * Presents one task's files and keeps the view in step with that task's stored row. start shows
 * the current task and registers a content observer on the task's row URI. Each change
 * notification becomes message 0 on TaskChangeHandler, which reloads taskInfo and redraws the
 * view, and stop unregisters the observer. The file helpers read whatever taskInfo holds at the
 * time of the call.
 */
package com.dradanex.views.library;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.dradanex.XApplication;
import com.dradanex.base.BasePresenter;
import com.dradanex.base.BaseView2;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskContract;
import com.dradanex.provider.TaskProvider;

import java.util.HashSet;
import java.util.Set;

public final class TaskFilePresenter extends BasePresenter<TaskFilePresenter.TaskFileView> {

    /**
     * Package-private so that TaskChangeHandler can replace it on each reload.
     */
    TaskInfo taskInfo;
    private ContentObserver observer = new TaskChangeObserver(new TaskChangeHandler(this));

    public TaskFilePresenter(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    @Override
    public final void start() {
        super.start();

        // With no task, nothing is shown and no observer is registered.
        if (taskInfo != null) {
            getView().showTaskInfo(taskInfo);
        } else {
            return;
        }

        int id = TaskProvider.getTaskId(getView().getContext(), taskInfo.getTaskHash());
        // A negative id means no row exists for this hash, so nothing is observed.
        if (id >= 0) {
            Uri uri = ContentUris.withAppendedId(TaskContract.TaskInfo2.CONTENT_URI, id);
            getView().getContext().getContentResolver().registerContentObserver(uri, false, observer);
        }
    }

    @Override
    public final void stop() {
        if (observer != null) {
            getView().getContext().getContentResolver().unregisterContentObserver(observer);
        }

        super.stop();
    }

    /**
     * Returns false as soon as one listed file is incomplete. For indexes {1, 3}, where file 3 has
     * 50 of 100 bytes done, the result is false. Indexes that match no file are ignored, and an
     * empty array gives true.
     */
    final boolean areFilesDone(int[] fileIndexes) {
        Set<Integer> fileIndexSet = new HashSet<>();
        for (int fileIndex : fileIndexes) {
            fileIndexSet.add(fileIndex);
        }

        for (TorrentFile file : taskInfo.getFiles()) {
            if (fileIndexSet.contains(file.getIndex())
                    && file.doneLength() < file.length()) {
                return false;
            }
        }

        return true;
    }

    public final void shareFile(TorrentFile item) {
        if (item == null) {
            return;
        }

        // A null URL leaves the view unchanged.
        String sharePath = XApplication.getInstance().taskManager.getVodUrl(taskInfo, item);
        if (sharePath != null) {
            getView().showFile(taskInfo.getTaskHash(), item.getIndex(), item.getName(), sharePath);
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

            // Message 0 is the code TaskChangeHandler reacts to; the selfChange flag is not passed
            // on.
            this.handler.sendEmptyMessage(0);
        }
    }

    public interface TaskFileView extends BaseView2 {
        void showTaskInfo(TaskInfo info);
        void showFile(String taskHash, int index, String name, String url);
    }
}
