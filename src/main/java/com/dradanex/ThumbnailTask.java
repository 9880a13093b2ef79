/*
 * Creates thumbnails for finished or seeding download tasks that lack one. It first collects the
 * qualifying tasks and their main files into two parallel lists. Then, for each file that exists,
 * it grabs a frame with FFmpegTools, retrying at later positions while the frame is mostly black.
 * It scales the frame, saves it through ThumbnailCache and stores the path with TaskProvider.
 */
package com.dradanex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ffmpeg.FFmpegTools;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.BitmapUtils;
import com.dradanex.util.ThumbnailCache;
import com.dradanex.util.TorrentTaskUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ThumbnailTask extends AsyncTask {
    private Context context;

    @Override
    protected final Object doInBackground(final Object[] array) {
        final List<TaskInfo> list = TaskProvider.getAllTasks(this.context);
        final ArrayList<TaskInfo> list2 = new ArrayList<>();
        final ArrayList<TorrentFile> list3 = new ArrayList<>();
        for (TaskInfo task : list) {
            // Skips passive private tasks, tasks with no main file, tasks whose status is not
            // finished or seeding, and tasks whose stored thumbnail file still exists.
            if (task.getPassiveCoopType() != ShpManager.CooperationType.PRIVATE) {
                final TorrentFile mainFile = TorrentTaskUtil.selectMainFile(task);
                if (mainFile != null && (task.getStatus() == TaskInfo.TaskStatus.FINISHED || task.getStatus() == TaskInfo.TaskStatus.SEEDING)) {
                    String thumbnail = TaskProvider.getThumbnail(this.context, task.getTaskHash());
                    if (thumbnail == null || !new File(thumbnail).exists()) {
                        // list2 and list3 are appended together, so index i in both refers to the
                        // same task.
                        list2.add(task);
                        list3.add(mainFile);
                    }
                }
            }
        }
        tasks:
        for (int i = 0; i < list2.size(); ++i) {
            final TaskInfo taskInfo = list2.get(i);
            final TorrentFile torrentFile = list3.get(i);
            File file = new File(TorrentTaskUtil.getFullPath(taskInfo, torrentFile));
            if (file.exists()) {
                int n = 0;
                FFmpegTools.VideoProperty videoProperty;
                // retry at later positions while the frame is mostly black, up to three tries
                do {
                    // Tries positions 0, 5 and 10 (n times 5); if all three frames are mostly
                    // black, the task gets no thumbnail.
                    if (n >= 3) {
                        continue tasks;
                    }
                    videoProperty = FFmpegTools.getVideoProperty(file.getAbsolutePath(), n * 5);
                    ++n;
                    // An unreadable file or a missing frame skips the task without retrying.
                    if (videoProperty == null || videoProperty.thumbnail == null) {
                        continue tasks;
                    }
                } while (BitmapUtils.isMostlyBlack(videoProperty.thumbnail));
                final Bitmap scaleToFit = BitmapUtils.scaleToFit(videoProperty.thumbnail);
                final String saveBitmap = ThumbnailCache.getInstance(XApplication.getInstance().getApplicationContext()).saveBitmap(scaleToFit);
                // A null path from saveBitmap leaves the task's thumbnail unset, so a later run
                // tries it again.
                if (saveBitmap != null) {
                    TaskProvider.setThumbnail(this.context, taskInfo.getTaskHash(), saveBitmap);
                }
            }
        }
        return null;
    }

    public ThumbnailTask(Context context) {
        this.context = context;
    }
}
