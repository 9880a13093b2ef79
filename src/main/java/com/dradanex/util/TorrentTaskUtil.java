/*
 * Creates BT and HTTP download tasks through the application's task manager and ShpManager, and
 * records them as TaskInfo rows through TaskProvider. It also works with a task's file list: it
 * looks up files by index, nests flat paths into a directory tree, joins save paths and picks a
 * main media file. Task creation follows one order: create the engine task, read its info by task
 * id, then build and insert the TaskInfo. After that, addBtTask and addHttpTask remove the engine
 * task, while the direct branch of startBtTask keeps it. A negative task id gives a null result.
 */
package com.dradanex.util;

import android.content.Context;
import android.text.TextUtils;

import com.dradanex.XApplication;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.BtFiles;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.model.TorrentTaskOtherInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.service.TaskUpdateService;
import com.dradanex.views.explore.FileTypeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TorrentTaskUtil {

    /**
     * Parses the task's otherInfo JSON with the shared Gson instance and returns the info hash it
     * carries. The BT creation methods store this hash as the task's identity.
     */
    public static String getInfoHash2(ShpManager.TorrentTaskInfo taskInfo) {
        TorrentTaskOtherInfo otherInfo = XApplication.gson.fromJson(taskInfo.otherInfo, TorrentTaskOtherInfo.class);
        return otherInfo.getInfoHash();
    }

    public static String getFullPath(TaskInfo taskInfo, TorrentFile file) {
        // Joins the task save path, the file's save path and its relative path, then collapses
        // doubled slashes. "/sdcard/dl", "" and "a.mkv" give "/sdcard/dl//a.mkv", which becomes
        // "/sdcard/dl/a.mkv".
        return (taskInfo.getSavePath() + File.separator + file.getSavePath() + File.separator + file.getAbsolutePath()).replace("//", "/");
    }

    public static TorrentFile findFileByIndex(TaskInfo taskInfo, int index) {
        // For BT tasks, scans the flat file array for a matching index and returns null if none
        // matches. Any other task type has one implicit file, so a TorrentFile is built from the
        // task's name and lengths and the index is ignored.
        if (taskInfo.getTaskType() == ShpManager.TaskType.BT) {
            final TorrentFile[] files = taskInfo.getFiles();
            for (final TorrentFile f : files) {
                if (f.getIndex() == index) {
                    return f;
                }
            }
        } else {
            final TorrentFile f = new TorrentFile();
            f.setName(taskInfo.getName());
            f.setSavePath("");
            f.setAbsolutePath(taskInfo.getName());
            f.setDoneLength(taskInfo.selectedDoneLength());
            f.setLength(taskInfo.getLength());
            return f;
        }
        return null;
    }

    public static TorrentFile[] buildFileTree(TorrentFile[] files) {
        // Nests flat files into directories by splitting each relative path on "/". Directory
        // nodes are created the first time their path is seen and cached in dirMap by path prefix,
        // so later files reuse them. Leaf files are never cached and are always attached. For
        // "a/b/c.mkv" then "a/d.txt", the result is one root "a" that holds "b" (which holds
        // c.mkv) and d.txt, in input order.
        final List<TorrentFile> rootFiles = new ArrayList<>();
        final Map<String, TorrentFile> dirMap = new HashMap<>();
        for (final TorrentFile file : files) {
            // split path into its segments
            final String[] splitPath = file.getAbsolutePath().split("/");
            final StringBuilder parentKey = new StringBuilder();
            for (int index = 0; index < splitPath.length; ++index) {
                // The parent is looked up before the current segment is appended, so it is the
                // node for the previous prefix. For the first segment the key is empty and nothing
                // matches, which makes the node a root.
                final TorrentFile parent = dirMap.get(parentKey.toString());
                if (parentKey.length() > 0) {
                    parentKey.append("/");
                }
                parentKey.append(splitPath[index]);
                final String key = parentKey.toString();
                final TorrentFile torrentFile;
                if (index == (splitPath.length - 1)) {
                    torrentFile = file;
                } else {
                    // A new directory node is built for every segment, but it is kept only when
                    // its path is not cached yet and is discarded otherwise.
                    torrentFile = new TorrentFile();
                    torrentFile.setName(splitPath[index]);
                    torrentFile.setAbsolutePath(key);
                    torrentFile.setDirectory(true);
                    torrentFile.setFiles(new ArrayList<TorrentFile>());
                }
                if (!dirMap.containsKey(key)) {
                    if (parent != null) {
                        parent.addFile(torrentFile);
                    } else {
                        rootFiles.add(torrentFile);
                    }
                    if (torrentFile.isDirectory()) {
                        dirMap.put(key, torrentFile);
                    }
                }
            }
        }
        return rootFiles.toArray(new TorrentFile[rootFiles.size()]);
    }

    public static TorrentFile selectMainFile(TaskInfo taskInfo) {
        // For BT tasks, keeps only the files whose index is among the task's selected indexes and
        // passes them to findLargestFile. For HTTP tasks, the single built file is returned only
        // if it is a media file. Other task types give null.
        final ShpManager.TaskType type = taskInfo.getTaskType();
        TorrentFile f = null;
        if (ShpManager.TaskType.BT == type) {
            final int[] fileIndexs = taskInfo.getFileIndexs();
            final Set<Integer> fileIndexSet = new HashSet<>();
            for (final int i : fileIndexs) {
                fileIndexSet.add(i);
            }
            final TorrentFile[] allFiles = taskInfo.getFiles();
            final List<TorrentFile> tmp = new ArrayList<>();
            for (final TorrentFile file : allFiles) {
                if (fileIndexSet.contains(file.getIndex())) {
                    tmp.add(file);
                }
            }
            f = findLargestFile(tmp.toArray(new TorrentFile[tmp.size()]));
        } else if (ShpManager.TaskType.HTTP == type) {
            f = new TorrentFile();
            f.setName(taskInfo.getName());
            f.setSavePath("");
            f.setAbsolutePath(taskInfo.getName());
            f.setDoneLength(taskInfo.selectedDoneLength());
            f.setLength(taskInfo.getLength());
            if (!FileTypeHelper.isMediaFile(f)) {
                f = null;
            }
        }
        return f;
    }

    private static TorrentFile findLargestFile(TorrentFile[] files) {
        // Among the media files at this level, picks the first one longer than 1.7 times their
        // average length and otherwise falls back to the first media file. Lengths 100, 900 and
        // 200 average 400, so the threshold is 680 and 900 wins, while 300 and 400 (threshold 595)
        // give 300. With no media files here, it searches each directory depth first and returns
        // the first match, or null.
        TorrentFile f = null;
        if (files != null) {
            final List<TorrentFile> mainFileList = new ArrayList<>();
            for (final TorrentFile file : files) {
                if (FileTypeHelper.isMediaFile(file)) {
                    mainFileList.add(file);
                }
            }
            if (mainFileList.size() > 0) {
                long fileSizeSum = 0;
                for (final TorrentFile file : mainFileList) {
                    fileSizeSum += file.length();
                }
                final long fileSizeAverage = fileSizeSum / mainFileList.size();
                for (final TorrentFile file : mainFileList) {
                    if (file.length() > (float) fileSizeAverage * 1.7) {
                        f = file;
                        break;
                    }
                }
                if (f == null) {
                    f = mainFileList.get(0);
                }
            } else {
                for (final TorrentFile file : files) {
                    if (file.isDirectory()) {
                        f = findLargestFile(file.listFiles());
                        if (f != null) {
                            break;
                        }
                    }
                }
            }
        }
        return f;
    }

    public static TaskInfo addBtTask(Context context, String url) {
        // Creates a resumable BT task and copies its name, hash and metadata state into a WAITING
        // TaskInfo, which it inserts. It then removes the torrent from ShpManager, so everything
        // read by task id has to be fetched before that call.
        final String savePath = XApplication.getInstance().savePath;
        final ShpManager.AddTaskParams addTaskParams = new ShpManager.AddTaskParams();
        addTaskParams.url = url;
        addTaskParams.savePath = savePath;
        addTaskParams.taskType = ShpManager.TaskType.BT;
        addTaskParams.needResume = true;
        final int taskId = XApplication.getInstance().taskManager.createTask(addTaskParams);
        TaskInfo taskInfo = null;
        if (taskId >= 0) {
            final ShpManager.TorrentTaskInfo taskInfo2 = ShpManager.getBtTaskInfo(taskId);
            final String taskHash = getInfoHash2(taskInfo2);
            taskInfo = new TaskInfo();
            if (!TextUtils.isEmpty(taskInfo2.fileName)) {
                taskInfo.setName(taskInfo2.fileName);
            }
            taskInfo.setTaskHash(taskHash);
            taskInfo.setUrl(url);
            taskInfo.setSavePath(savePath);
            taskInfo.setTaskType(addTaskParams.taskType);
            taskInfo.setStatus(TaskInfo.TaskStatus.WAITING);
            taskInfo.setHaveMetadata(taskInfo2.haveMetadata);
            taskInfo.setCreateTime(System.currentTimeMillis());
            // When metadata is present, the raw file-list JSON is stored and every listed file's
            // index is selected. Without metadata, the file list and indexes stay unset.
            if (taskInfo2.haveMetadata) {
                final String filelist = ShpManager.getBtFilelist(taskId);
                taskInfo.setFileList(filelist);
                final BtFiles btFiles = XApplication.gson.fromJson(filelist, BtFiles.class);
                if (btFiles != null && btFiles.files != null) {
                    final int[] fileIndex = new int[btFiles.files.length];
                    for (int i = 0; i < fileIndex.length; ++i) {
                        fileIndex[i] = btFiles.files[i].getFileindex();
                    }
                    taskInfo.setFileIndexs(fileIndex);
                }
            }
            TaskProvider.insertTask(context, taskInfo);
            ShpManager.removeTorrent(taskId, 0);
        }
        return taskInfo;
    }

    public static TaskInfo startBtTask(Context context, String url) {
        // When CooperationManager reports full, the task is added as WAITING through addBtTask. It
        // is then started if taskRegistry already holds its hash, and otherwise only marked recent
        // there. In the other case the engine task is created and registered without resume,
        // stored as DOWNLOADING without a file list, kept in the engine, and its id is passed to
        // TaskUpdateService.
        TaskInfo taskInfo = null;
        if (CooperationManager.isCooperationFull()) {
            taskInfo = addBtTask(context, url);
            if (taskInfo != null) {
                if (XApplication.getInstance().taskRegistry.torrentIndexOf(taskInfo.getTaskHash()) >= 0) {
                    XApplication.getInstance().taskManager.startTask(taskInfo);
                } else {
                    XApplication.getInstance().taskRegistry.touchRecent(taskInfo.getTaskHash());
                }
            }
        } else {
            final String savePath = XApplication.getInstance().savePath;
            final ShpManager.AddTaskParams addTaskParams = new ShpManager.AddTaskParams();
            addTaskParams.url = url;
            addTaskParams.savePath = savePath;
            addTaskParams.taskType = ShpManager.TaskType.BT;
            addTaskParams.needResume = false;
            final int taskId = XApplication.getInstance().taskManager.createAndRegisterTask(addTaskParams);
            if (taskId >= 0) {
                final ShpManager.TorrentTaskInfo bt = ShpManager.getBtTaskInfo(taskId);
                final String taskHash = getInfoHash2(bt);
                taskInfo = new TaskInfo();
                if (!TextUtils.isEmpty(bt.fileName)) {
                    taskInfo.setName(bt.fileName);
                }
                taskInfo.setTaskHash(taskHash);
                taskInfo.setUrl(url);
                taskInfo.setSavePath(savePath);
                taskInfo.setTaskType(addTaskParams.taskType);
                taskInfo.setStatus(TaskInfo.TaskStatus.DOWNLOADING);
                taskInfo.setHaveMetadata(bt.haveMetadata);
                taskInfo.setCreateTime(System.currentTimeMillis());
                TaskProvider.insertTask(context, taskInfo);

                TaskUpdateService.startCreate(context, taskId);
            }
        }
        return taskInfo;
    }

    public static TaskInfo addHttpTask(final Context context, String url, HashMap<String, String> httpHeaders) {
        // Creates an HTTP task with an empty requested file name and stores the file name
        // ShpManager reports. It inserts a WAITING TaskInfo with count 1 and metadata marked
        // present, then removes the engine task.
        final String savePath = XApplication.getInstance().savePath;
        final ShpManager.AddTaskParams addTaskParams = new ShpManager.AddTaskParams();
        addTaskParams.url = url;
        addTaskParams.savePath = savePath;
        addTaskParams.taskType = ShpManager.TaskType.HTTP;
        addTaskParams.needResume = false;
        addTaskParams.fileName = "";
        addTaskParams.httpHeaders = httpHeaders;
        final int taskId = XApplication.getInstance().taskManager.createTask(addTaskParams);
        TaskInfo taskInfo = null;
        if (taskId >= 0) {
            final ShpManager.HttpTaskInfo http = ShpManager.getHttpTaskInfo(taskId);
            taskInfo = new TaskInfo();
            taskInfo.setName(http.fileName);
            taskInfo.setTaskHash(url); // use url as unique identifier for http task
            taskInfo.setUrl(url);
            taskInfo.setSavePath(savePath);
            taskInfo.setTaskType(addTaskParams.taskType);
            taskInfo.setHaveMetadata(true);
            taskInfo.setHttpHeaders(httpHeaders);
            taskInfo.setStatus(TaskInfo.TaskStatus.WAITING);
            taskInfo.setCreateTime(System.currentTimeMillis());
            taskInfo.setCount(1);
            TaskProvider.insertTask(context, taskInfo);
            ShpManager.removeHttp(taskId, 0);
        }
        return taskInfo;
    }
}
