/*
 * Scans storage directories for files, brings the media database in line with what it finds, then
 * generates missing thumbnails one file at a time. doInBackground lists the files and updates
 * MediaProvider. onPostExecute, on the main thread, queues the returned paths and starts on the
 * first. Each file either already has a thumbnail or is handed to a ThumbnailThread, whose
 * ThumbnailCallback records the result. Both paths post message 0 to ScanHandler, which calls
 * processNext to drop the head of the queue and start the next file, so only one file is processed
 * at a time.
 */
package com.dradanex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dradanex.provider.MediaProvider;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.StorageUtil;
import com.dradanex.util.ThumbnailHandler;
import com.dradanex.util.ThumbnailLoader;
import com.dradanex.util.ThumbnailThread;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class MediaScanTask extends AsyncTask {

    private List<File>             directories  = new ArrayList<>();
    /**
     * The head is always the file currently being processed; processNext relies on this when it
     * removes the first entry.
     */
    private LinkedList<String>     pendingPaths = new LinkedList<>();
    Context                        context;
    ScanHandler                    scanHandler;

    private ScanListener           listener;
    private ThumbnailLoader        thumbnailer;

    /** Drops the finished path and starts on the next queued one. */
    static void processNext(MediaScanTask task) {
        // The finished path must be removed before the next head is read, otherwise the same file
        // would be processed again.
        task.pendingPaths.removeFirst();
        if (task.pendingPaths.size() > 0) {
            final String path = task.pendingPaths.getFirst();
            task.processFile(new File(path));
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] dirNames = null;
        // The params are passed on as file extensions; null makes FileUtils.listFiles return every
        // file.
        if (params == null) {
            dirNames = null;
        } else {
            dirNames = (String[]) params;
        }
        return scanDirectories(dirNames);
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final List<String> paths = (List<String>) o;
        super.onPostExecute(paths);
        if (paths != null) {
            final Iterator<String> iterator = paths.iterator();
            while (iterator.hasNext()) {
                this.pendingPaths.addLast(iterator.next());
            }
            // Starts only the first file; the rest are chained through ScanHandler messages.
            if (this.pendingPaths.size() > 0) {
                final String path = this.pendingPaths.getFirst();
                this.processFile(new File(path));
            }
        }
        // Called as soon as the queue is started, before thumbnail work for the queued files
        // completes.
        if (this.listener != null) {
            this.listener.onScanFinished();
        }
    }

    public MediaScanTask(Context context, String path, ScanListener listener) {
        this.context = context;
        this.listener = listener;
        // A given path scans only that directory; null scans external storage plus every removable
        // volume.
        if (path != null) {
            directories.add(new File(path));
        } else {
            final String externalPath = StorageUtil.getExternalStoragePath();
            if (externalPath != null) {
                directories.add(new File(externalPath));
            }
            final Iterator<String> iterator = StorageUtil.getRemovableStoragePaths(context).iterator();
            while (iterator.hasNext()) {
                directories.add(new File(iterator.next()));
            }
        }
        thumbnailer = new ThumbnailLoader(context);
        // Created here, so it binds to the constructing thread's Looper, and processNext runs on
        // that thread.
        scanHandler = new ScanHandler(this);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    private List<String> scanDirectories(String... exts) {
        final List<String> localFiles = new ArrayList<>();
        final Set<String> failedDirs = new HashSet<>();
        for (File dir : directories) {
            try {
                // Lists recursively. A directory that throws is remembered so that its stored
                // files are not treated as deleted.
                Collection<File> result = FileUtils.listFiles(dir, exts, true);
                Iterator<File> iterator = result.iterator();
                File file = null;
                while (iterator.hasNext()) {
                    file = iterator.next();
                    localFiles.add(file.getAbsolutePath());
                }
            } catch (Exception e) {
                failedDirs.add(dir.getAbsolutePath());
                e.printStackTrace();
            }
        }

        // filterNewFiles drops paths under task folders; despite its name, newPaths holds every
        // remaining scanned path.
        List<String> newPaths = this.filterNewFiles(localFiles);
        List<String> oldPaths = MediaProvider.getPaths(context);
        Set<String> newPathSet = new HashSet<>();
        newPathSet.addAll(newPaths);
        // A stored path is deleted only when it lies under a scanned directory, was not found in
        // this scan, and its directory listed without error; e.g. a path on an unscanned card is
        // kept.
        for (String oldPath : oldPaths) {
            if (isInDirectories(oldPath) && !newPathSet.contains(oldPath)
                    && !startsWithAny(failedDirs, oldPath)) {
                MediaProvider.deleteByPath(context, oldPath);
            }
        }

        Set<String> oldPathSet = new HashSet<>();
        oldPathSet.addAll(oldPaths);

        List<File> newFiles = new ArrayList<>();
        // Only paths absent from the database are inserted, so a rescan does not duplicate rows.
        for (String newPath : newPaths) {
            if (!oldPathSet.contains(newPath)) {
                newFiles.add(new File(newPath));
            }
        }
        MediaProvider.bulkInsertFiles(context, newFiles);

        return newPaths;
    }

    private boolean isInDirectories(String path) {
        for (File dir : directories) {
            // Plain string prefix match on the absolute path.
            if (path.startsWith(dir.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    private List<String> filterNewFiles(List<String> paths) {
        // Files under active tasks or passive private tasks are excluded, by prefix match on their
        // paths.
        Set<String> excluded = TaskProvider.getActiveTaskPaths(context);
        excluded.addAll(TaskProvider.getPassivePrivateTaskPaths(context));
        List<String> results = new ArrayList<>();
        for (String path : paths) {
            if (!startsWithAny(excluded, path)) {
                results.add(path);
            }
        }
        return results;
    }

    private static boolean startsWithAny(Set<String> exclusions, String path) {
        for (String ex : exclusions) {
            if (path.startsWith(ex)) {
                return true;
            }
        }
        return false;
    }

    private void processFile(File file) {
        // A missing file, or one whose thumbnail file already exists, skips straight to the next
        // entry through message 0.
        if (!file.exists()) {
            scanHandler.sendEmptyMessage(0);
        } else {
            String mediaThumb = MediaProvider.getThumbnail(context, file.getAbsolutePath());
            if (mediaThumb == null || !new File(mediaThumb).exists()) {
                ThumbnailLoader loader = this.thumbnailer;
                ThumbnailCallback callback = new ThumbnailCallback(this);
                ThumbnailHandler handler = new ThumbnailHandler(loader, callback, file);
                new ThumbnailThread(loader, file, handler).start();
            } else {
                scanHandler.sendEmptyMessage(0);
            }
        }
    }

    static final class ScanHandler extends Handler {
        private WeakReference<MediaScanTask> taskRef;

        public ScanHandler(MediaScanTask task) {
            taskRef = new WeakReference<>(task);
        }

        @Override
        public final void handleMessage(final Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                final MediaScanTask task = taskRef.get();
                if (task != null) {
                    MediaScanTask.processNext(task);
                }
            }
        }
    }

    public interface ScanListener {
        void onScanFinished();
    }
}
