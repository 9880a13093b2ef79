/*
 * Reacts to check-state changes in the torrent file tree of the task detail screen. It collects
 * the indexes of checked files and shows their count and size. It then stores the new selection,
 * status and progress on the presenter's task and writes them to the task content provider by task
 * hash. Finally it either pushes the file list to the loaded torrent or starts a stopped task
 * again. File and play clicks are forwarded to static helpers on TaskDetailActivity.
 */
package com.dradanex.views.library;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.adapter.TorrentTreeAdapter;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskContract;
import com.dradanex.service.TaskUpdateService;
import com.dradanex.util.ArrayStrings;
import com.dradanex.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FileSelectionListener implements TorrentTreeAdapter.TorrentTreeListener {
    /**
     * Screen whose text views, presenter and total length this listener reads and updates.
     */
    final TaskDetailActivity activity;

    FileSelectionListener(TaskDetailActivity activity) {
        this.activity = activity;
    }

    // 文件选择变更，会触发：
    // 1. 计算选中的文件的大小/已下载大小，更新task_info的progress/status字段；
    // 2. 将选中的文件下标写到task_info的file_indexs字段；
    // 3. 更新正在执行的任务，或重新启动已停止的任务；
    // 4. 其他一些字段不变。
    @Override
    public final void onCheckStatesChanged(Map<TorrentFile, Integer> checkStates) {
        List<Integer> fileIndexList = new ArrayList<>();
        long selLength = 0;
        int fileCount = 0;
        for (Map.Entry<TorrentFile, Integer> entry : checkStates.entrySet()) {
            // Only file nodes whose state value is 2 are counted; every other entry adds nothing
            // to the size, the count or the index list.
            if (entry.getKey().isFile() && entry.getValue() == 2) {
                selLength += entry.getKey().length();
                ++fileCount;
                fileIndexList.add(entry.getKey().getIndex());
            }
        }

        activity.selectedCountText.setText(activity.getString(R.string.add_task_selected_count_format, fileCount));
        String selectedSize = FormatUtil.formatSize(selLength);
        // The label pairs the selected size with the activity's total length, separated by a
        // slash.
        String totalSize = FormatUtil.formatSize(activity.totalLength);
        activity.selectedSizeText.setText(selectedSize + "/" + totalSize);

        // Unboxes the list into the int array that the task, the provider column string and the
        // native call all take.
        int[] fileIdxArray = new int[fileIndexList.size()];
        for (int i = 0; i < fileIdxArray.length; ++i) {
            fileIdxArray[i] = fileIndexList.get(i);
        }

        TaskFilePresenter presenter = (TaskFilePresenter) activity.presenter;
        presenter.taskInfo.setFileIndexs(fileIdxArray);
        // A finished task whose new selection includes files not yet done goes back to PAUSED,
        // which also makes it eligible for the restart branch at the end.
        if (presenter.taskInfo.isDownloaded() && !presenter.areFilesDone(fileIdxArray)) {
            presenter.taskInfo.setStatus(TaskInfo.TaskStatus.PAUSED);
        }
        long doneLength = presenter.taskInfo.selectedDoneLength();
        long totalLength = presenter.taskInfo.selectedLength();
        // Read after setFileIndexs has stored the new selection. With no selected length the
        // progress counts as complete; for example, 50 of 200 bytes done gives 0.25, and the min
        // keeps the value at most 1.0.
        float progress = totalLength > 0 ? (float) doneLength / (float) totalLength : 1.0f;
        presenter.taskInfo.setProgress(Math.min(progress, 1.0f));

        ContentResolver resolver = presenter.getView().getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("progress", presenter.taskInfo.getProgress());
        values.put("state", presenter.taskInfo.getStatus().name());
        values.put("file_indexs", ArrayStrings.join(fileIdxArray));
        // Only the progress, state and file_indexs columns change, on the row matched by task
        // hash.
        resolver.update(TaskContract.TaskInfo2.CONTENT_URI, values, "task_hash=?", new String[]{
                presenter.taskInfo.getTaskHash()
        });

        int torrentId = AppState.getInstance().torrentIndexOf(presenter.taskInfo.getTaskHash());
        // A non-negative index means the torrent is loaded, so the new file list goes to
        // ShpManager and the update service is started for that index. Otherwise only a task in
        // INVALID, ERROR, PAUSED or STOPED status is started again.
        if (torrentId >= 0) {
            ShpManager.setBtDownloadFilelist(torrentId, fileIdxArray);
            TaskUpdateService.startUpdate(presenter.getView().getContext(), torrentId);
        } else if (presenter.taskInfo.getStatus() == TaskInfo.TaskStatus.INVALID
                || presenter.taskInfo.getStatus() == TaskInfo.TaskStatus.ERROR
                || presenter.taskInfo.getStatus() == TaskInfo.TaskStatus.PAUSED
                || presenter.taskInfo.getStatus() == TaskInfo.TaskStatus.STOPED) {
            XApplication.getInstance().taskManager.startTask(presenter.taskInfo);
        }
    }

    @Override
    public final void onFileClicked(TorrentFile torrentFile) {
        // Clicks on files that are not yet downloaded do nothing.
        if (torrentFile.isDownloaded()) {
            TaskDetailActivity.openFile(activity, torrentFile);
        }
    }

    @Override
    public final void onPlayClicked(TorrentFile torrentFile) {
        TaskDetailActivity.confirmPlayFile(activity, torrentFile);
    }
}
