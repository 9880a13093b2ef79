/*
 * Collects per-task analytics in memory, keyed by an int gid, into AnalyticsTask records held in
 * the tasks map of one shared instance. startTask or recordTaskInfo creates a record.
 * addNetworkBytes and addFilePlay only add to an existing record and return silently when none
 * exists for the gid, so one of the first two must run before them. Nothing here writes records to
 * EventStore; only its timestamp format is used.
 */
package com.dradanex.analytics;

import android.content.Context;

import com.dradanex.analytics.event.AnalyticsTask;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.common.IntentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class TaskTracker {
    public Context context;

    private TaskTracker(Context context) {
        this.context = context;
    }

    private static TaskTracker instance;

    public static TaskTracker getInstance(Context context) {
        if (instance == null) {
            instance = new TaskTracker(context);
        }
        return instance;
    }

    /**
     * Live records per gid; the helpers below change these objects in place.
     */
    public Map<Integer, AnalyticsTask> tasks = new HashMap<>();
    public Map<Integer, Set<String>> taskKeys = new HashMap<>();

    /**
     * Replaces any existing record for gid, discarding every counter collected for it so far.
     */
    public final void startTask(int gid) {
        AnalyticsTask task = new AnalyticsTask();
        task.startTime = EventStore.currentTime();
        tasks.put(gid, task);
    }

    /**
     * Creates the record if startTask was skipped, and sets isMagnet only on that path, from the
     * task URL. Repeated calls overwrite the remaining fields.
     */
    public final void recordTaskInfo(int gid, TaskInfo task, String guid) {
        AnalyticsTask a = tasks.get(gid);
        if (a == null) {
            a = new AnalyticsTask();
            a.startTime = EventStore.currentTime();
            if (IntentUtils.MAGNET.isPattern(task.getUrl())) {
                a.isMagnet = true;
            }
            tasks.put(gid, a);
        }
        a.guid = guid;
        a.taskType = task.getTaskType().ordinal();
        a.hasMetadata = task.isHaveMetadata();
        a.infoHash = task.getInfoHash();
        // The URL is kept for every task type except BT.
        if (task.getTaskType() != ShpManager.TaskType.BT) {
            a.url = task.getUrl();
        }

        a.totalSize = task.selectedLength();
    }

    /**
     * Find-or-create: returns the single entry for this network value, creating the list on first
     * use.
     */
    private AnalyticsTask.NetworkBytes internalNetworkBytes(AnalyticsTask task, int network) {
        if (task.networkBytes == null) {
            task.networkBytes = new ArrayList<>();
        }
        AnalyticsTask.NetworkBytes _n = null;
        for (AnalyticsTask.NetworkBytes n : task.networkBytes) {
            if (n.network == network) {
                _n = n;
                break;
            }
        }
        if (_n == null) {
            _n = new AnalyticsTask.NetworkBytes();
            _n.network = network;
            task.networkBytes.add(_n);
        }
        return _n;
    }

    /**
     * Adds to running totals. For example, two calls with 100 and then 50 download bytes on
     * network 1 leave bytes at 150.
     */
    public final void addNetworkBytes(int gid, int network, long downloadBytes, long uploadBytes) {
        AnalyticsTask task = tasks.get(gid);
        if (task == null) {
            return;
        }
        AnalyticsTask.NetworkBytes _n = internalNetworkBytes(task, network);
        _n.bytes += downloadBytes;
        _n.uploadBytes += uploadBytes;
    }

    /**
     * Find-or-create by fileIndex. New entries start with empty arrays so that addFilePlay can
     * copy them without null checks.
     */
    private AnalyticsTask.FilePlay internalFilePlay(AnalyticsTask task, int fileIndex) {
        if (task.filePlays == null) {
            task.filePlays = new ArrayList<>();
        }
        AnalyticsTask.FilePlay _fp = null;
        for (AnalyticsTask.FilePlay fp : task.filePlays) {
            if (fp.fileIndex == fileIndex) {
                _fp = fp;
                break;
            }
        }
        if (_fp == null) {
            _fp = new AnalyticsTask.FilePlay();
            _fp.fileIndex = fileIndex;
            _fp.playCount = 0;
            _fp.bufferingTimes = new long[]{};
            _fp.seekBufferingTimes = new long[]{};
            task.filePlays.add(_fp);
        }
        return _fp;
    }

    /**
     * Each call counts one play and appends the given times, so bufferingTimes [10, 20] plus [5]
     * becomes [10, 20, 5]. Both array arguments must be non-null.
     */
    public final void addFilePlay(int gid, int fileIndex, long[] bufferingTimes, long[] seekBufferingTimes) {
        AnalyticsTask task = tasks.get(gid);
        if (task == null) {
            return;
        }
        AnalyticsTask.FilePlay _fp = internalFilePlay(task, fileIndex);
        _fp.playCount++;
        long[] nbt = Arrays.copyOf(_fp.bufferingTimes, _fp.bufferingTimes.length + bufferingTimes.length);
        for (int i = 0; i < bufferingTimes.length; ++i) {
            nbt[i + _fp.bufferingTimes.length] = bufferingTimes[i];
        }

        long[] nbst = Arrays.copyOf(_fp.seekBufferingTimes, _fp.seekBufferingTimes.length + seekBufferingTimes.length);
        for (int i = 0; i < seekBufferingTimes.length; ++i) {
            nbst[i + _fp.seekBufferingTimes.length] = seekBufferingTimes[i];
        }

        _fp.bufferingTimes = nbt;
        _fp.seekBufferingTimes = nbst;
    }
}
