/*
 * Keeps download tasks consistent across three stores: the native engine reached through
 * ShpManager, the AppState registry that maps task hashes to engine ids, and the TaskProvider rows
 * that hold each task's status. Group operations pause running BT tasks, remember their hashes in
 * a static set so resumeGroupTasks can restart them, and pass the group work to CooperationService
 * through intents. isCooperationFull compares the registry size with the running-task limit to
 * decide whether a task starts now or is marked WAITING and put on the registry's recent list.
 * stopTaskByHash and removeTaskByHash free a slot and then call startNextWaitingTask, and
 * pauseTaskByHash only pauses a task whose peers are still cooperating.
 */
package com.dradanex.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dradanex.AppState;
import com.dradanex.TaskTimerManager;
import com.dradanex.XApplication;
import com.dradanex.common.IntentUtils;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskProvider;
import com.dradanex.service.TaskInfoSyncer;
import com.dradanex.service.TaskUpdateService;
import com.dradanex.util.TorrentTaskUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CooperationManager {
    private static final String TAG = CooperationManager.class.getSimpleName();
    /**
     * Created by the first getInstance call and keeps that call's context, so later callers get
     * the same object whatever context they pass.
     */
    private static CooperationManager sInstance;

    /**
     * Per engine task id, the visibility flag last given to setVisibility. isTaskCooperating
     * treats a true flag as cooperating without asking the engine.
     */
    private static Map<Integer, Boolean> sCooperationMap = new HashMap<Integer, Boolean>();
    /**
     * Hashes of tasks paused because a group was being formed or joined. Being a set, a task
     * paused twice is resumed once. resumeGroupTasks empties it.
     */
    private static Set<String> sCooperPauseTask = new HashSet<String>();

    /**
     * Stage codes passed to TaskUpdateService.stopUpdate. In the code here, stops and exits use
     * STAGE_FOUR and deletions use STAGE_FIVE.
     */
    public final static class TaskUpdateStage {
        public static final int STAGE_ONE = 1;
        public static final int STAGE_TWO = 2;
        public static final int STAGE_THREE = 3;
        public static final int STAGE_FOUR = 4;
        public static final int STAGE_FIVE = 5;
        private static final int[] STAGES = {STAGE_ONE, STAGE_TWO, STAGE_THREE, STAGE_FOUR, STAGE_FIVE};

        protected TaskUpdateStage() {
        }

        public static int[] values() {
            // Returns a copy, so a caller that edits the array cannot change STAGES for everyone
            // else.
            return STAGES.clone();
        }
    }

    public Context context;

    private CooperationManager(Context context) {
        super();
        this.context = context;
    }

    public static synchronized CooperationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CooperationManager(context);
        }

        return sInstance;
    }

    /**
     * When the pause-on-grouping setting is on, pauses every unfinished BT task that is checking
     * or downloading and holds an engine id of 0 or more. It marks each one PAUSED in its row and
     * records its hash for resumeGroupTasks. The discovery command is sent to the service whether
     * or not anything was paused.
     */
    public final void discoverAndPauseTasks() {
        if (GroupSettings.getInstance(context).isPauseTaskGrouping()) {
            TaskInfo task;

            for (Iterator<TaskInfo> iterator = TaskProvider.getUnfinishedTasks(context).iterator(); iterator.hasNext();) {
                task = (TaskInfo)iterator.next();
                if (task.getTaskType() == ShpManager.TaskType.BT && (
                        task.getStatus() == TaskInfo.TaskStatus.CHECKING ||
                        task.getStatus() == TaskInfo.TaskStatus.DOWNLOADING)) {
                    int taskId = task.getTaskId();
                    // A negative id means the engine has no entry for the task, so there is
                    // nothing to pause and the hash is not recorded.
                    if (taskId >= 0) {
                        ShpManager.pauseTorrent(taskId);
                        TaskProvider.updateTaskStatus(context, task.getTaskHash(), TaskInfo.TaskStatus.PAUSED);
                        sCooperPauseTask.add(task.getTaskHash());
                    }
                }
            }
        }

        context.startService(CooperationService.newCommandIntent(context, 3));
    }

    /**
     * Resumes each recorded task through resumeTask, so one that already has an engine id is
     * resumed in place and one without is started or queued again. A hash whose row has since been
     * deleted is skipped, and the set is cleared afterwards so the tasks are not resumed twice.
     */
    public final void resumeGroupTasks() {
        context.startService(CooperationService.newCommandIntent(context, 4));

        for (Iterator<String> iterator = sCooperPauseTask.iterator(); iterator.hasNext();) {
            TaskInfo task = TaskProvider.getTask(context, (String)iterator.next());
            if (task != null) {
                resumeTask(task);
            }
        }

        sCooperPauseTask.clear();
    }

    /**
     * The flag is stored before the service is told, so isTaskCooperating already sees it while
     * the service handles the command.
     */
    public final void setVisibility(int taskId, boolean s) {
        sCooperationMap.put(taskId, s);
        Intent intent = new Intent(context, CooperationService.class);
        intent.putExtra("extra.command", 7);
        intent.putExtra("extra.visibility", s);
        context.startService(intent);
    }

    public final void requestRefresh() {
        Intent intent = new Intent(context, CooperationService.class);
        intent.putExtra("extra.command", 8);
        context.startService(intent);
    }

    public final void stopCooperation() {
        context.startService(CooperationService.newCommandIntent(context, 6));
    }

    /**
     * Uses the same pause pass as discoverAndPauseTasks before asking the service to create a
     * group of the given type.
     */
    public final void createGroup(GroupManager2.GroupType groupType) {
        if (GroupSettings.getInstance(context).isPauseTaskGrouping()) {
            TaskInfo task;

            for (Iterator<TaskInfo> iterator = TaskProvider.getUnfinishedTasks(context).iterator(); iterator.hasNext();) {
                task = (TaskInfo)iterator.next();
                if (task.getTaskType() == ShpManager.TaskType.BT && (
                        task.getStatus() == TaskInfo.TaskStatus.CHECKING ||
                        task.getStatus() == TaskInfo.TaskStatus.DOWNLOADING)) {
                    int taskId = task.getTaskId();
                    if (taskId >= 0) {
                        ShpManager.pauseTorrent(taskId);
                        TaskProvider.updateTaskStatus(context, task.getTaskHash(), TaskInfo.TaskStatus.PAUSED);
                        sCooperPauseTask.add(task.getTaskHash());
                    }
                }
            }
        }

        context.startService(CooperationService.newGroupIntent(this.context, groupType));
    }

    /**
     * Uses the same pause pass as discoverAndPauseTasks before asking the service to join the peer
     * with the given task hashes.
     */
    public final void addGroup(ShpManager.Peer peer, String taskHashes) {
        if (GroupSettings.getInstance(context).isPauseTaskGrouping()) {
            TaskInfo task;

            for (Iterator<TaskInfo> iterator = TaskProvider.getUnfinishedTasks(context).iterator(); iterator.hasNext();) {
                task = (TaskInfo)iterator.next();
                if (task.getTaskType() == ShpManager.TaskType.BT && (
                        task.getStatus() == TaskInfo.TaskStatus.CHECKING ||
                        task.getStatus() == TaskInfo.TaskStatus.DOWNLOADING)) {
                    int taskId = task.getTaskId();
                    if (taskId >= 0) {
                        ShpManager.pauseTorrent(taskId);
                        TaskProvider.updateTaskStatus(context, task.getTaskHash(), TaskInfo.TaskStatus.PAUSED);
                        sCooperPauseTask.add(task.getTaskHash());
                    }
                }
            }
        }

        context.startService(CooperationService.newPeerIntent(context, peer, taskHashes));
    }

    public static void sendDataToPeer(String did, String data) {
        ShpManager.sendDataToPeer(did, data);
    }

    /**
     * Full when the registry holds as many engine tasks as the running-task limit or more. For
     * example, with a limit of 3 and three registered hashes it returns true, and a fourth task is
     * made to wait.
     */
    public static boolean isCooperationFull() {
        if (XApplication.getInstance().taskRegistry.torrentIndexByHash.size() >=
                XApplication.getInstance().settings.getMaxRunningTask()) {
            return true;
        }

        return false;
    }

    /**
     * Returns -1000 when the data directory cannot be ensured. For a magnet link whose
     * <infoHash>.torrent already exists in the torrent directory, it rewrites params.url to that
     * file's path before creating the task, so the caller's params object is changed. The task is
     * not registered here.
     */
    public final int createTask(final ShpManager.AddTaskParams params) {
        int taskId = -1000;

        if (!XApplication.ensureDataDir(context)) {
            new StringBuilder("createStoreDir failed:").append(XApplication.getInstance().settings.getSavePath());
        } else {
            String url = params.url;
            String[] typeAndHashs = IntentUtils.MAGNET.getParams(url);
            if (typeAndHashs != null) {
                String infoHash = typeAndHashs[0];
                File sourceFile = new File(XApplication.getInstance().torrentDir);
                File torrentFile = new File(sourceFile, infoHash + ".torrent");
                if (torrentFile.exists()) {
                    params.url = torrentFile.getAbsolutePath();
                }
            }

            taskId = ShpManager.createTask(params);
        }

        return taskId;
    }

    /**
     * Same steps as createTask(params), but on success it records the hash-to-id mapping and takes
     * a wake lock. A BT task is keyed by the info hash the engine reports for the new task, and
     * other types are keyed by params.url. The id comes back unchanged, negative on failure.
     */
    public final int createAndRegisterTask(final ShpManager.AddTaskParams params) {
        int taskId = -1000;

        if (!XApplication.ensureDataDir(context)) {
            new StringBuilder("createStoreDir failed:").append(XApplication.getInstance().settings.getSavePath());
        } else {
            String url = params.url;
            String[] typeAndHashs = IntentUtils.MAGNET.getParams(url);
            if (typeAndHashs != null) {
                String infoHash = typeAndHashs[0];
                File sourceFile = new File(XApplication.getInstance().torrentDir);
                File torrentFile = new File(sourceFile, infoHash + ".torrent");
                if (torrentFile.exists()) {
                    params.url = torrentFile.getAbsolutePath();
                }
            }

            taskId = ShpManager.createTask(params);
            if (taskId >= 0) {
                String taskHash = null;
                if (params.taskType == ShpManager.TaskType.BT) {
                    taskHash = TorrentTaskUtil.getInfoHash2(ShpManager.getBtTaskInfo(taskId));
                } else {
                    taskHash = params.url;
                }

                AppState.getInstance().putTorrentIndex(taskId, taskHash);
                XApplication.getInstance().acquireWakeLockIfNeeded();
            }
        }

        return taskId;
    }

    /**
     * Creates the engine task of a stored task that has none: started when it has metadata,
     * queued otherwise. Returns the engine id (10000 while it waits for a slot), or <= 0.
     */
    public final int createTask(TaskInfo task) {
        if (task.isHaveMetadata()) {
            return startTask(task);
        }
        return queueTask(task);
    }

    /**
     * The engine id the registry holds for the task, or -1.
     */
    public final int getTaskIndex(TaskInfo task) {
        return AppState.getInstance().torrentIndexOf(task.getTaskHash());
    }

    /**
     * Takes a task out of the engine and the registry without touching its row or starting a
     * waiting task (used when the app exits).
     */
    public final void remove(String taskHash) {
        // Looked up before anything is removed, because the engine id is needed to stop updates
        // and delete the engine entry.
        AppState taskRegistry = XApplication.getInstance().taskRegistry;
        int taskId = taskRegistry.torrentIndexOf(taskHash);
        if (taskId >= 0) {
            ShpManager.TaskType taskType = ShpManager.getTaskType(taskId);
            TaskUpdateService.stopUpdate(context, taskId, TaskUpdateStage.STAGE_FOUR);
            taskRegistry.removeTorrent(taskHash);
            if (taskType == ShpManager.TaskType.BT) {
                ShpManager.removeTorrent(taskId, 0);
            } else if (taskType == ShpManager.TaskType.HTTP) {
                ShpManager.removeHttp(taskId, 0);
            }
        }
        XApplication.getInstance().cancelNotification(taskHash);
    }

    /**
     * Ends the group work and lets the device sleep once no task is left.
     */
    public final void stopAll() {
        stopCooperation();
        XApplication.getInstance().releaseWakeLockIfIdle();
    }

    /**
     * Cooperating if setVisibility last stored true for this id, or if any cooperation peer has a
     * state other than 2 and has not finished syncing data. The loop returns at the first match,
     * so running it backwards does not change the result. With no flag and no peers it returns
     * false.
     */
    public static boolean isTaskCooperating(int taskId) {
        if ((sCooperationMap.containsKey(taskId)) && (sCooperationMap.get(taskId))) {
            return true;
        }

        ShpManager.CooperatePeerInfo[] peers = ShpManager.getCooperationPeers(taskId);
        for (int i = peers.length - 1; i >= 0; --i) {
            if ((peers[i].state != 2) &&
                    (!peers[i].isDataSynched)) {
                return true;
            }
        }

        return false;
    }

    public final String getVodUrl(TaskInfo task, TorrentFile file) {
        String vodUrl = null;

        if (file != null) {
            if (file.doneLength() >= file.length()) {
                vodUrl = "file://" + TorrentTaskUtil.getFullPath(task, file);
            } else if (task.getTaskId() > 0) {
                if (task.getTaskType() == ShpManager.TaskType.BT) {
                    vodUrl = ShpManager.getBtVodUrl(task.getTaskId(), file.getIndex());
                } else if (task.getTaskType() == ShpManager.TaskType.HTTP) {
                    vodUrl = ShpManager.getHttpVodUrl(task.getTaskId());
                }
            } else {
                int taskId = -1;

                // With no free slot, the task is moved to the head of recentHashes and the task at
                // the registry's first index is stopped. stopTaskByHash then calls
                // startNextWaitingTask, which pops that head and starts this task, unless a task
                // with an open timer window is waiting and not running. The stopped task's row is
                // then set back from STOPED to WAITING so it runs again later.
                if (CooperationManager.isCooperationFull()) {
                    String taskHash = task.getTaskHash();
                    AppState taskRegistry = XApplication.getInstance().taskRegistry;
                    taskRegistry.recentHashes.remove(taskHash);
                    taskRegistry.recentHashes.add(0, taskHash);

                    String firstHash = taskRegistry.torrentHashOf(taskRegistry.firstTorrentIndex());
                    stopTaskByHash(firstHash);
                    TaskProvider.updateTaskStatus(context, firstHash, TaskInfo.TaskStatus.WAITING);
                    taskRegistry.touchRecent(firstHash);

                    // Reads the id that the chained start registered. If another task took the
                    // slot, this stays negative and no URL is built.
                    taskId = taskRegistry.torrentIndexOf(taskHash);
                } else  {
                    taskId = XApplication.getInstance().taskManager.startTask(task);
                }

                if (taskId > 0) {
                    if (task.getTaskType() == ShpManager.TaskType.BT) {
                        vodUrl = ShpManager.getBtVodUrl(taskId, file.getIndex());
                    } else if (task.getTaskType() == ShpManager.TaskType.HTTP) {
                        vodUrl = ShpManager.getHttpVodUrl(taskId);
                    }
                }
            }
        }

        return vodUrl;
    }

    public final void stopTask(TaskInfo task) {
        String taskHash = task.getTaskHash();
        // A waiting task has no engine entry, so only its row, queue place, timer, notification
        // and wake lock are dealt with. Any other status goes through pauseTaskByHash without the
        // group check, so a task that is still cooperating is only paused.
        if (task.getStatus() == TaskInfo.TaskStatus.WAITING) {
            TaskProvider.updateTaskStatus(context, taskHash, TaskInfo.TaskStatus.STOPED);
            XApplication.getInstance().taskRegistry.removeRecent(taskHash);
            XApplication.getInstance().taskRegistry.timerManager.removeTaskTimer(taskHash);
            XApplication.getInstance().cancelNotification(taskHash);
            XApplication.getInstance().releaseWakeLockIfIdle();
        } else {
            pauseTaskByHash(taskHash, false);
        }
    }

    /**
     * Does nothing for a hash with no engine id. The task is torn down fully unless it is
     * cooperating and isCheckGroup is false. In that case only a BT task is paused in the engine,
     * the row is marked PAUSED for every type, and the registry entry and peers are kept.
     */
    public final void pauseTaskByHash(String taskHash, boolean isCheckGroup) {
        int taskId = AppState.getInstance().torrentIndexOf(taskHash);
        if (taskId >= 0) {
            ShpManager.TaskType taskType = ShpManager.getTaskType(taskId);
            if (!CooperationManager.isTaskCooperating(taskId) || isCheckGroup) {
                stopTaskByHash(taskHash);
            } else {
                if (taskType == ShpManager.TaskType.BT) {
                    ShpManager.pauseTorrent(taskId);
                }

                TaskProvider.updateTaskStatus(context, taskHash, TaskInfo.TaskStatus.PAUSED);
            }
        }
    }

    public final void stopTaskByHash(String taskHash) {
        AppState taskRegistry = XApplication.getInstance().taskRegistry;
        // The timer is removed first so that the startNextWaitingTask call at the end cannot pick
        // this same task again.
        taskRegistry.timerManager.removeTaskTimer(taskHash);

        int taskId = AppState.getInstance().torrentIndexOf(taskHash);
        if (taskId >= 0) {
            ShpManager.TaskType taskType = ShpManager.getTaskType(taskId);

            ShpManager.CooperatePeerInfo[] cooperPeers = ShpManager.getCooperationPeers(taskId);
            // Each peer is sent the task hash before being dropped with the SHUTDOWN reason. The
            // peer rows are then synced once all peers are gone.
            for (ShpManager.CooperatePeerInfo peerInfo : cooperPeers) {
                PeerMessages.sendTaskHash(peerInfo.did, taskHash);
                ShpManager.removeCooperatePeer(taskId, peerInfo.did, ShpManager.Reason.SHUTDOWN);
            }

            TaskInfoSyncer.syncCooperatePeers(context, taskId, taskHash);
            TaskUpdateService.stopUpdate(context, taskId, TaskUpdateStage.STAGE_FOUR);

            // Removing the registry entry before startNextWaitingTask runs is what makes
            // isCooperationFull see the freed slot.
            taskRegistry.removeTorrent(taskHash);
            TaskProvider.updateTaskStatus(context, taskHash, TaskInfo.TaskStatus.STOPED);

            if (taskType == ShpManager.TaskType.BT) {
                ShpManager.removeTorrent(taskId, 0);
            } else if (taskType == ShpManager.TaskType.HTTP) {
                ShpManager.removeHttp(taskId, 0);
            }
        }

        XApplication.getInstance().cancelNotification(taskHash);
        // Runs even when the hash had no engine id, so every stop call also tries to fill a slot.
        startNextWaitingTask();
        XApplication.getInstance().releaseWakeLockIfIdle();
    }

    /**
     * An id above 0 means the engine still has the task: a BT task is resumed there, and any other
     * type returns -1 without being resumed. With no id, the task is started when it has metadata
     * and queued otherwise.
     */
    public final int resumeTask(TaskInfo task) {
        int taskId = task.getTaskId();

        if (taskId > 0) {
            if (task.getTaskType() == ShpManager.TaskType.BT) {
                ShpManager.resumeTorrent(taskId);
                XApplication.getInstance().updateNotification(task);
            } else {
                taskId = -1;
            }
        } else {
            if (task.isHaveMetadata()) {
                taskId = startTask(task);
            } else {
                taskId = queueTask(task);
            }
        }

        return taskId;
    }

    public final int startTask(TaskInfo task) {
        int taskId = -1;

        AppState taskRegistry = XApplication.getInstance().taskRegistry;
        // Only a task the registry does not already map to an id above 0 is made to wait. It is
        // marked WAITING, added to the recent list, and 10000 is returned.
        if (CooperationManager.isCooperationFull() && taskRegistry.torrentIndexOf(task.getTaskHash()) <= 0) {
            TaskProvider.updateTaskStatus(context, task.getTaskHash(), TaskInfo.TaskStatus.WAITING);
            taskRegistry.touchRecent(task.getTaskHash());
            taskId = 10000;
        } else if (!XApplication.ensureDataDir(context)) {
            taskId = -1000;
        } else {
            ShpManager.AddTaskParams params = new ShpManager.AddTaskParams();
            if (!TextUtils.isEmpty(task.getUrl())) {
                params.url = task.getUrl();
            } else if (task.getTaskType() == ShpManager.TaskType.BT) {
                // With no URL, a BT task is rebuilt from its info hash as a magnet link. Any other
                // type without a URL returns -1 and changes nothing.
                params.url = ShpManager.infoHash2Magnet(task.getInfoHash());
            } else {
                //invalid task info
                return taskId;
            }

            params.httpHeaders = task.getHttpHeaders();
            params.savePath = task.getSavePath();
            params.taskType = task.getTaskType();
            params.needResume = false;
            if (task.getName() != null) {
                params.fileName = task.getName();
            }

            taskId = createAndRegisterTask(params);
            // On success the row becomes DOWNLOADING. BT tasks get resume-mode updates and other
            // types get plain updates. The notification is refreshed even when creation failed.
            if (taskId >= 0) {
                TaskProvider.updateTaskStatus(context, task.getTaskHash(), TaskInfo.TaskStatus.DOWNLOADING);
                if (task.getTaskType() == ShpManager.TaskType.BT) {
                    TaskUpdateService.startResume(context, taskId);
                } else {
                    TaskUpdateService.startUpdate(context, taskId);
                }
            }

            XApplication.getInstance().updateNotification(task);
        }

        return taskId;
    }

    /**
     * Like startTask, but the task enters the engine marked PAUSED and BT tasks get create-mode
     * updates, which fits tasks that still lack metadata. The file name is not passed. The data
     * directory check takes place inside createAndRegisterTask, which returns -1000 when it fails.
     */
    public final int queueTask(TaskInfo task) {
        int taskId = -1;

        AppState taskRegistry = XApplication.getInstance().taskRegistry;
        if (CooperationManager.isCooperationFull() && taskRegistry.torrentIndexOf(task.getTaskHash()) <= 0) {
            TaskProvider.updateTaskStatus(context, task.getTaskHash(), TaskInfo.TaskStatus.WAITING);
            taskRegistry.touchRecent(task.getTaskHash());
            taskId = 10000;
        } else {
            ShpManager.AddTaskParams params = new ShpManager.AddTaskParams();
            if (!TextUtils.isEmpty(task.getUrl())) {
                params.url = task.getUrl();
            } else if (task.getTaskType() == ShpManager.TaskType.BT) {
                params.url = ShpManager.infoHash2Magnet(task.getInfoHash());
            } else {
                //invalid task info
                return taskId;
            }

            params.httpHeaders = task.getHttpHeaders();
            params.savePath = task.getSavePath();
            params.taskType = task.getTaskType();
            params.needResume = false;

            taskId = createAndRegisterTask(params);
            if (taskId >= 0) {
                TaskProvider.updateTaskStatus(context, task.getTaskHash(), TaskInfo.TaskStatus.PAUSED);
                if (task.getTaskType() == ShpManager.TaskType.BT) {
                    TaskUpdateService.startCreate(context, taskId);
                } else {
                    TaskUpdateService.startUpdate(context, taskId);
                }
            }
        }

        return taskId;
    }

    /**
     * Returns -1 when no slot is free. Otherwise it picks the timer whose window holds the current
     * time (start at or before now, finish after now) and has the smallest start time. For
     * example, at now=250, A(100..500) and B(200..300) are both open and A wins. If no timer is
     * open, or the chosen task is already running, it pops the head of recentHashes instead.
     */
    public final int startNextWaitingTask() {
        if (CooperationManager.isCooperationFull()) {
            return -1;
        }

        AppState taskRegistry = XApplication.getInstance().taskRegistry;
        TaskTimerManager timerManager = taskRegistry.timerManager;
        long currentTimeMillis = System.currentTimeMillis();
        long minFinishTime = Long.MAX_VALUE;
        String finishTaskHash = null;

        TaskTimerManager.TaskTimer timer;
        String hash;
        Iterator<Map.Entry<String, TaskTimerManager.TaskTimer>> iterator = timerManager.timers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TaskTimerManager.TaskTimer> mapEntry = iterator.next();
            timer = (TaskTimerManager.TaskTimer)mapEntry.getValue();
            hash = (String)mapEntry.getKey();
            long startTime = timer.startTime;
            long finishTime = timer.finishTime;

            if (((startTime <= currentTimeMillis) && (finishTime > currentTimeMillis)) &&
                    (startTime < minFinishTime)) {
                minFinishTime = startTime;
                finishTaskHash = hash;
            }
        }

        // The chosen timer is marked started only when its task is not yet running. A running pick
        // falls through to the recent list.
        if (finishTaskHash != null && taskRegistry.torrentIndexOf(finishTaskHash) <= 0) {
            timerManager.setTaskStarted(finishTaskHash);
        } else if (taskRegistry.recentHashes.size() > 0) {
            finishTaskHash = (String)taskRegistry.recentHashes.removeFirst();
        } else {
            finishTaskHash = null;
        }

        int taskId = -1;
        if (finishTaskHash != null) {
            // A hash whose row no longer exists starts nothing and gives -1. The popped hash is
            // not put back.
            TaskInfo task = TaskProvider.getTask(context, finishTaskHash);
            if (task != null) {
                if (task.isHaveMetadata()) {
                    taskId = XApplication.getInstance().taskManager.startTask(task);
                } else {
                    taskId = XApplication.getInstance().taskManager.queueTask(task);
                }
            }
        }

        return taskId;
    }

    /**
     * Deletes the task everywhere. If it is in the engine, peers are told and dropped, and the
     * engine entry is removed, deleting the files when asked (flag 1, otherwise 0). If it is not
     * in the engine, files are deleted straight from save path and name when both are known. It
     * always returns true and then tries to fill the freed slot.
     */
    public final boolean removeTaskByHash(String taskHash, boolean isDeleteFiles) {
        AppState taskRegistry = XApplication.getInstance().taskRegistry;
        taskRegistry.timerManager.removeTaskTimer(taskHash);

        int taskId = taskRegistry.torrentIndexOf(taskHash);
        TaskInfo task = TaskProvider.getTask(context, taskHash);
        if (taskId >= 0) {
            ShpManager.CooperatePeerInfo[] cooperPeers = ShpManager.getCooperationPeers(taskId);
            for (ShpManager.CooperatePeerInfo peerInfo : cooperPeers) {
                PeerMessages.sendTaskHash(peerInfo.did, task.getTaskHash());
                ShpManager.removeCooperatePeer(taskId, peerInfo.did, ShpManager.Reason.SHUTDOWN);
            }

            TaskInfoSyncer.syncCooperatePeers(context, taskId, taskHash);
            TaskUpdateService.stopUpdate(context, taskId, TaskUpdateStage.STAGE_FIVE);

            AppState.getInstance().removeTorrent(taskHash);

            ShpManager.TaskType taskType = ShpManager.getTaskType(taskId);
            if (taskType == ShpManager.TaskType.BT) {
                ShpManager.removeTorrent(taskId, isDeleteFiles ? 1 : 0);
            } else if (taskType == ShpManager.TaskType.HTTP) {
                ShpManager.removeHttp(taskId, isDeleteFiles ? 1 : 0);
            }
        } else if (isDeleteFiles && (task != null)) {
            if ((task.getSavePath() != null) && (task.getName() != null)) {
                ShpManager.removeTaskFiles(task.getSavePath(), task.getName());
            }
        }

        XApplication.getInstance().cancelNotification(taskHash);
        // The row and its peer rows are deleted after the engine work, because the peer sync above
        // still reads the task hash.
        TaskProvider.deleteTask(context, taskHash);
        TaskProvider.deleteTaskPeers(context, taskHash);
        startNextWaitingTask();
        XApplication.getInstance().releaseWakeLockIfIdle();

        return true;
    }
}
