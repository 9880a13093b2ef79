/*
 * Runs periodic per-task jobs on the given Looper. Each job is chosen by a flag bit in
 * Message.what, and the other bits hold the task id: 0x8000 drives onCreateTask, 0x4000
 * onResumeTask and 0x10000 an update pass. Each flagged branch reposts the same what value before
 * it works, so the job repeats every 1 or 5 seconds while that message stays queued. An update
 * pass walks a task's files, keeping media parser tasks in AppState.fileIndexes and probe
 * positions in peerBytesByTask, capturing a cover for shared tasks and recording through
 * TaskProvider whether each media file plays smoothly.
 */
package com.dradanex.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradanex.AppState;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.MetadataInfo;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.ThumbnailCache;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.explore.FileTypeHelper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class TaskUpdateHandler extends Handler {
    final TaskUpdateService service;

    TaskUpdateHandler(TaskUpdateService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The flag bits of what select the job, the remaining bits are the task id.
        int taskId = msg.what;
        // The create branch does not return, so a what value with 0x8000 also falls through to the
        // 0x4000 and 0x10000 checks. Masking strips only this flag, so 0x8003 calls onCreateTask
        // with task 3.
        if ((taskId & 0x8000) > 0) {
            service.handler.sendEmptyMessageDelayed(taskId, 1000L);
            TaskUpdateService.onCreateTask(service, ~0x8000 & taskId);
            XApplication.getInstance().releaseWakeLockIfIdle();
        }
        if ((taskId & 0x4000) > 0) {
            service.handler.sendEmptyMessageDelayed(taskId, 1000L);
            TaskUpdateService.onResumeTask(service, taskId & ~0x4000);
            XApplication.getInstance().releaseWakeLockIfIdle();
            // Resume handling ends the message here, so a what value carrying both 0x4000 and
            // 0x10000 never reaches the update pass.
            return;
        }
        if ((taskId & 0x10000) <= 0) return;
        service.handler.sendEmptyMessageDelayed(taskId, 5000L);
        // Stripping the flag leaves the plain id that every lookup below uses; for example 0x10007
        // becomes 7.
        taskId &= ~0x10000;
        TaskUpdateService.releaseTask(service, taskId);
        TaskInfo torrentTask = TaskUpdateService.updateTaskInfo(service, taskId);
        // The registry's release is called when the task is the one marked in currentIndex, could
        // not be refreshed, or is neither downloading nor fully downloaded. Only the remaining
        // tasks get the per-file work below.
        if (taskId == XApplication.getInstance().taskRegistry.currentIndex || torrentTask == null
                || !(torrentTask.getStatus() == TaskInfo.TaskStatus.DOWNLOADING || torrentTask.isDownloaded())) {
            MediaTaskRegistry taskRegistry = service.taskStopper;
            taskRegistry.release(taskId);
        } else {
            MediaTaskRegistry taskRegistry = service.taskStopper;
            String hash = AppState.getInstance().torrentHashOf(taskId);
            if (hash != null) {
                // The task is re-read from TaskProvider by its torrent hash, and a missing hash or
                // row skips the rest of the pass.
                TaskInfo taskInfo = TaskProvider.getTask(taskRegistry.appContext, hash);
                if (taskInfo != null) {
                    TorrentFile[] files;
                    Set<Integer> indexes = new HashSet<>();
                    // BT tasks use their real file list and the set of chosen file indexes. Any
                    // other task is wrapped as one synthetic TorrentFile named after the task, and
                    // its default index is put in the set so it passes the filter below.
                    if (taskInfo.getTaskType() == ShpManager.TaskType.BT) {
                        files = taskInfo.getFiles();
                        for (int fileIndex : taskInfo.getFileIndexs()) {
                            indexes.add(fileIndex);
                        }
                    } else {
                        TorrentFile torrentFile = new TorrentFile();
                        torrentFile.setName(taskInfo.getName());
                        torrentFile.setSavePath("");
                        torrentFile.setAbsolutePath(taskInfo.getName());
                        files = new TorrentFile[]{torrentFile};
                        indexes.add(torrentFile.getIndex());
                    }
                    for (TorrentFile file : files) {
                        int fileIndex = file.getIndex();
                        // Only chosen media files get parser work. Every other file takes the else
                        // branch, which tears down any parser task left for it.
                        if (indexes.contains(fileIndex) && FileTypeHelper.isMediaFile(file)) {
                            AppState appState = XApplication.getInstance().taskRegistry;
                            // fileIndexes maps a task id to a map from file index to parser task
                            // id. A negative lookup means no parser exists yet, so one is created
                            // and stored, and the inner map is created on first use.
                            int metadataTaskId = appState.getFileIndex(taskId, fileIndex);
                            if (metadataTaskId < 0) {
                                metadataTaskId = ShpManager.createMediaParserTask(taskId, fileIndex);
                                Map<Integer, Integer> fileTaskIds;
                                if (appState.fileIndexes.containsKey(taskId)) {
                                    fileTaskIds = appState.fileIndexes.get(taskId);
                                } else {
                                    fileTaskIds = new HashMap<>();
                                    appState.fileIndexes.put(taskId, fileTaskIds);
                                }
                                fileTaskIds.put(fileIndex, metadataTaskId);
                            }

                            // A stored id that is not positive is kept but never queried, and
                            // nothing below runs until the parser status reads 2.
                            if (metadataTaskId > 0) {
                                int metadataStatus = ShpManager.getMetadataTaskStatus(metadataTaskId);
                                if (metadataStatus == 2) {
                                    MetadataInfo metadataInfo = XApplication.gson.fromJson(
                                            ShpManager.getMetadataInfo(metadataTaskId),
                                            MetadataInfo.class);
                                    // Cover capture applies only to shared tasks, only for the
                                    // file TorrentTaskUtil picks as main, and only when there is
                                    // no stored thumbnail path or its file is gone.
                                    boolean shared = taskInfo.getPassiveCoopType() == ShpManager.CooperationType.SHARE;
                                    if (shared) {
                                        TorrentFile mainFile = TorrentTaskUtil.selectMainFile(taskInfo);
                                        if (mainFile != null && mainFile.getIndex() == fileIndex && metadataInfo != null) {
                                            long duration = (long) metadataInfo.getDuration();
                                            String torrentHash = XApplication.getInstance().taskRegistry.torrentHashOf(taskId);
                                            if (torrentHash != null) {
                                                String thumbnailPath = TaskProvider.getThumbnail(taskRegistry.appContext, torrentHash);
                                                if (thumbnailPath == null || !new File(thumbnailPath).exists()) {
                                                    // startedTaskIds marks a capture in flight. The
                                                    // capture is started once and the mark is added only
                                                    // when startCapture returns 0. Later passes poll it,
                                                    // and the mark is removed once non-null data
                                                    // arrives; null data leaves the mark, so polling
                                                    // repeats.
                                                    if (!taskRegistry.startedTaskIds.contains(taskId)) {
                                                        // Capture the cover frame at a tenth of the duration, capped at 180.
                                                        int captureTime = (int) (duration / 10);
                                                        // For example, a duration of 600 gives 60, while
                                                        // 3000 gives 300, which is cut to 180. A duration
                                                        // under 10 gives 0.
                                                        if (captureTime > 180) {
                                                            captureTime = 180;
                                                        }
                                                        int captureStatus = ShpManager.startCapture(metadataTaskId, captureTime);
                                                        if (captureStatus == 0) {
                                                            taskRegistry.startedTaskIds.add(taskId);
                                                        }
                                                    }

                                                    if (taskRegistry.startedTaskIds.contains(taskId)) {
                                                        int captureTaskStatus = ShpManager.getCaptureStatus(metadataTaskId);
                                                        if (captureTaskStatus == 2) {
                                                            byte[] data = ShpManager.getCaptureData(metadataTaskId);
                                                            if (data != null) {
                                                                ThumbnailCache cache = ThumbnailCache.getInstance(XApplication.getInstance().getApplicationContext());
                                                                // The bytes go to ThumbnailCache, and only a
                                                                // non-null saved path is written back for the hash;
                                                                // the in-flight mark is cleared either way.
                                                                String thumbnail = cache.saveBytes(data);
                                                                if (thumbnail != null) {
                                                                    TaskProvider.setThumbnail(taskRegistry.appContext, torrentHash, thumbnail);
                                                                }
                                                                taskRegistry.startedTaskIds.remove(taskId);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // currentIndex is read again here. When it matches this task
                                    // and probes are outstanding, the play-time probe is cancelled
                                    // and every recorded position for the task is cleared instead
                                    // of probing.
                                    if (taskId == XApplication.getInstance().taskRegistry.currentIndex) {
                                        if (taskId == XApplication.getInstance().taskRegistry.currentIndex
                                                && taskRegistry.peerCount(taskId) > 0) {
                                            ShpManager.cancelPlayTime(metadataTaskId);
                                            Map<Integer, Long> peerBytes = taskRegistry.peerBytesByTask.get(taskId);
                                            peerBytes.clear();
                                        }
                                    } else {
                                        // While a cover capture is marked for this task, the play
                                        // check for its files is skipped on this pass.
                                        if (taskRegistry.startedTaskIds.contains(taskId)) {
                                            continue;
                                        }
                                        String torrentHash = XApplication.getInstance().taskRegistry.torrentHashOf(taskId);
                                        // Files already marked play-good are not checked again. A
                                        // fully downloaded file is marked good at once, persisted
                                        // with the other play info, and its probe entry is
                                        // removed.
                                        if (torrentHash != null && !taskInfo.isFilePlayGood(fileIndex)) {
                                            TorrentFile file2 = TorrentTaskUtil.findFileByIndex(taskInfo, fileIndex);
                                            if (file2 != null && file2.isDownloaded()) {
                                                taskInfo.setFilePlayGood(fileIndex, true);
                                                TaskProvider.setFilePlayInfo(taskRegistry.appContext, torrentHash,
                                                        taskInfo.getFilePlayPosition(), taskInfo.getFilePlayGood());
                                                Map<Integer, Long> peerBytes = taskRegistry.peerBytesByTask.get(taskId);
                                                if (peerBytes != null && peerBytes.containsKey(fileIndex)) {
                                                    peerBytes.remove(fileIndex);
                                                }
                                            } else {
                                                // Otherwise the file is probed at its saved play
                                                // position. setPlayTime is called only when no probe
                                                // is recorded for that position and fewer than 5 are
                                                // outstanding for the task, and the position is
                                                // recorded only when the call returns 0. At 5 or
                                                // more, no new probe starts on this pass.
                                                long playPosition = taskInfo.getFilePlayPosition(fileIndex);
                                                if (!taskRegistry.hasPeerBytes(taskId, fileIndex, playPosition)) {
                                                    if (taskRegistry.peerCount(taskId) < 5) {
                                                        int setPlayStatus = ShpManager.setPlayTime(metadataTaskId, playPosition);
                                                        if (setPlayStatus == 0) {
                                                            Map<Integer, Long> peerBytes = taskRegistry.peerBytesByTask.get(taskId);
                                                            if (peerBytes == null) {
                                                                peerBytes = new HashMap<>();
                                                                taskRegistry.peerBytesByTask.put(taskId, peerBytes);
                                                            }
                                                            peerBytes.put(fileIndex, playPosition);
                                                        }
                                                    } else if (taskRegistry.peerCount(taskId) > 5) {
                                                        new StringBuilder("queringPlayGoodCount:").append(taskRegistry.peerCount(taskId)).append(" max, wating.");
                                                    }
                                                }

                                                if (taskRegistry.hasPeerBytes(taskId, fileIndex, playPosition)) {
                                                    // Compare the download speed with the byte rate of the media.
                                                    int pieceCount = 12;
                                                    if (metadataInfo != null) {
                                                        long bitRate = metadataInfo.getBitRate() / 8;
                                                        float speedRatio = (float) taskInfo.getSpeed() / (float) bitRate;
                                                        if (speedRatio >= 1.5D) {
                                                            pieceCount = 5;
                                                        } else if (speedRatio >= 1.0F) {
                                                            pieceCount = 10;
                                                        } else {
                                                            pieceCount = 15;
                                                        }
                                                    }

                                                    // The verdict is stored per file and persisted with
                                                    // all play positions. A good verdict drops the probe
                                                    // entry, and the file is then skipped on later
                                                    // passes; a bad one keeps the entry for the next
                                                    // pass.
                                                    boolean canPlay = ShpManager.canPlayGood(metadataTaskId, playPosition, pieceCount);
                                                    taskInfo.setFilePlayGood(fileIndex, canPlay);
                                                    TaskProvider.setFilePlayInfo(taskRegistry.appContext, torrentHash,
                                                            taskInfo.getFilePlayPosition(), taskInfo.getFilePlayGood());
                                                    if (canPlay) {
                                                        Map<Integer, Long> peerBytes = taskRegistry.peerBytesByTask.get(taskId);
                                                        if (peerBytes != null) {
                                                            peerBytes.remove(fileIndex);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // For a file that is not chosen or not media, an existing parser task
                            // is cancelled, destroyed and removed from fileIndexes and
                            // peerBytesByTask. If it was the main file, the capture mark is
                            // cleared too, so a later capture can start.
                            AppState appState = XApplication.getInstance().taskRegistry;
                            int metadataTaskId = appState.getFileIndex(taskId, fileIndex);
                            if (metadataTaskId > 0) {
                                ShpManager.cancelPlayTime(metadataTaskId);
                                ShpManager.destoryMediaParserTask(metadataTaskId);
                                if (appState.fileIndexes.containsKey(taskId)) {
                                    appState.fileIndexes.get(taskId).remove(fileIndex);
                                }
                                Map<Integer, Long> peerBytes = taskRegistry.peerBytesByTask.get(taskId);
                                if (peerBytes != null && peerBytes.containsKey(fileIndex)) {
                                    peerBytes.remove(fileIndex);
                                }
                                TorrentFile file2 = TorrentTaskUtil.selectMainFile(taskInfo);
                                if (file2 != null && file2.getIndex() == fileIndex) {
                                    taskRegistry.startedTaskIds.remove(taskId);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every update pass ends here, whichever branch above it took.
        XApplication.getInstance().releaseWakeLockIfIdle();
    }
}
