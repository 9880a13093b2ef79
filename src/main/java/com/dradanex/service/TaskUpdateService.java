/*
 * Runs a background service that keeps stored download records, analytics entries and cooperation
 * peers in step with the native engine's state for each task id. Callers use startCreate,
 * startResume, startUpdate and stopUpdate, which only send intents. onStartCommand turns each
 * intent into a handler message whose code joins a stage bit with the task id, and posts it to a
 * looper on a dedicated thread. The static onCreateTask, onResumeTask and updateTaskInfo hold the
 * per-stage work. They reach the queue through the service's handler and drop their own stage's
 * message when done or when the task can't be found. updateTaskInfo decides when a task is
 * stopped, which goes back through stopUpdate.
 */
package com.dradanex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dradanex.MediaScanTask;
import com.dradanex.AppState;
import com.dradanex.ThumbnailTask;
import com.dradanex.XApplication;
import com.dradanex.analytics.EventStore;
import com.dradanex.analytics.TaskTracker;
import com.dradanex.analytics.event.AnalyticsTask;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.PeerMessages;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.BtFiles;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.model.TorrentTaskOtherInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.views.home.LocalMediaFragment;

import java.io.File;

/**
 * 任务更新服务
 * 用于任务进度，状态更新
 *
 */
public class TaskUpdateService extends Service {

    /**
     * Actions and extras shared by the four static senders and onStartCommand; the strings only
     * have to agree between them.
     */
    private static final String ACTION_START_UPDATE_TASK_INFO = "action.start_update_task_info";
    private static final String ACTION_STOP_UPDATE_TASK_INFO = "action.stop_update_task_info";
    private static final String ACTION_START_CREATE_TASK_INFO = "action.start_create_task_info";
    private static final String ACTION_START_RESUME_TASK_INFO = "action.start_resume_task_info";
    private static final String EXTRA_TASK_ID = "extra.task_id";
    private static final String EXTRA_STOP_REASON = "extra.stop_task_reason";

    /**
     * 创建任务后等待元数据，取得后保存任务信息并开始进度更新
     */
    static void onCreateTask(TaskUpdateService service, int taskId) {
        // The stored record is found through the task's torrent hash; if either the hash or the
        // record is missing, control falls to the last line, which cancels the pending create
        // message for this id.
        Context applicationContext = service.getApplicationContext();
        String hash = AppState.getInstance().torrentHashOf(taskId);
        if (hash != null) {
            TaskInfo info = TaskProvider.getTask(applicationContext, hash);
            if (info != null) {
                ShpManager.TorrentTaskInfo btTaskInfo = ShpManager.getBtTaskInfo(taskId);
                btTaskInfo.toString();
                // Without metadata the method returns and leaves the create message in place; the
                // record is only filled in once the engine reports metadata.
                if (btTaskInfo.haveMetadata) {
                    // Progress is a float ratio, e.g. 50 of 200 bytes gives 0.25; a zero fileSize
                    // makes the float division give NaN or infinity instead of throwing.
                    info.setProgress((float) btTaskInfo.downloadSize / btTaskInfo.fileSize);
                    info.setName(btTaskInfo.fileName);
                    info.setLength(btTaskInfo.fileSize);
                    info.setSpeed(btTaskInfo.downloadSpeed);
                    info.setHaveMetadata(true);
                    // The file list JSON is kept on the record as received and also parsed to
                    // build the default selection.
                    String btFilelist = ShpManager.getBtFilelist(taskId);
                    info.setFileList(btFilelist);
                    BtFiles files = XApplication.gson.fromJson(btFilelist, BtFiles.class);
                    if (files != null && files.files != null) {
                        //默认下载全部文件
                        int[] fileIndexs = new int[files.files.length];
                        // Copies each file's engine index rather than its array position, so files
                        // reporting indexes 3 and 5 give the selection {3, 5} in the engine's own
                        // numbering.
                        for (int index = 0; index < fileIndexs.length; index++) {
                            fileIndexs[index] = files.files[index].getFileindex();
                        }
                        info.setFileIndexs(fileIndexs);
                        ShpManager.setBtDownloadFilelist(taskId, fileIndexs);
                    }
                    // otherInfo is parsed as JSON only to pull out the info hash.
                    info.setInfoHash(XApplication.gson.fromJson(btTaskInfo.otherInfo, TorrentTaskOtherInfo.class)
                            .getInfoHash());
                    TaskProvider.updateTask(applicationContext, info);
                    TaskTracker.getInstance(service.getApplicationContext()).recordTaskInfo(taskId, info, btTaskInfo.guid);
                    // The record is saved and tracked first; only then is the create message
                    // dropped and periodic updating requested through startUpdate, which goes back
                    // through onStartCommand.
                    service.handler.removeMessages(0x8000 | taskId);
                    startUpdate(applicationContext, taskId);
                }
                return;
            }
        }
        service.handler.removeMessages(0x8000 | taskId);
    }

    /**
     * 暂停/失败后恢复任务，取得元数据后重新设置下载文件并开始进度更新
     */
    static void onResumeTask(TaskUpdateService service, int taskId) {
        // Same lookup as onCreateTask, but the file selection is read from the stored record
        // instead of rebuilt, so the files chosen earlier are applied to the engine again.
        Context applicationContext = service.getApplicationContext();
        String hash = AppState.getInstance().torrentHashOf(taskId);
        if (hash != null) {
            TaskInfo info = TaskProvider.getTask(applicationContext, hash);
            if (info != null) {
                ShpManager.TorrentTaskInfo btTaskInfo = ShpManager.getBtTaskInfo(taskId);
                if (btTaskInfo.haveMetadata) {
                    // A nonzero result from setting the file list is treated as a failure.
                    int setBtDownloadFilelist = ShpManager.setBtDownloadFilelist(taskId, info.getFileIndexs());
                    TaskInfoSyncer.updateTorrentTaskById(applicationContext, taskId, btTaskInfo);
                    TaskTracker.getInstance(service.getApplicationContext()).recordTaskInfo(taskId, info, btTaskInfo.guid);
                    // SEEDING or ERROR means the engine has nothing left to fetch, so a failed
                    // selection no longer blocks the switch to periodic updates.
                    boolean finished = btTaskInfo.status == ShpManager.BtTaskStatus.SEEDING
                            || btTaskInfo.status == ShpManager.BtTaskStatus.ERROR;
                    //设置失败且任务仍在进行时等待下次重试
                    if (setBtDownloadFilelist != 0 && !finished) {
                        return;
                    }
                    service.handler.removeMessages(taskId | 0x4000);
                    startUpdate(applicationContext, taskId);
                }
                return;
            }
        }
        service.handler.removeMessages(0x4000 | taskId);
    }

    /**
     * Only syncs cooperation peers; an id with no registered hash is skipped without effect.
     */
    static void releaseTask(TaskUpdateService service, int taskId) {
        String hash = AppState.getInstance().torrentHashOf(taskId);
        if (hash != null) {
            TaskInfoSyncer.syncCooperatePeers(service.getApplicationContext(), taskId, hash);
        }
    }

    /**
     * 更新任务进度和状态，任务完成、出错或为私有协作时停止任务
     */
    static TaskInfo updateTaskInfo(TaskUpdateService service, int taskId) {
        Context applicationContext = service.getApplicationContext();
        // The hash comes from the application's taskRegistry, which is also used below for the
        // current index, the finished set and unregistering.
        AppState registry = XApplication.getInstance().taskRegistry;
        String hash = registry.torrentHashOf(taskId);
        TaskInfo info = null;
        if (hash != null) {
            info = TaskProvider.getTask(applicationContext, hash);
            if (info != null) {
                String guid;
                // Engine state is read according to the record's type; for any other type the
                // record stays as stored and tracking gets a null guid.
                if (info.getTaskType() == ShpManager.TaskType.BT) {
                    ShpManager.TorrentTaskInfo btTaskInfo = ShpManager.getBtTaskInfo(taskId);
                    guid = btTaskInfo.guid;
                    info.setErrCode(btTaskInfo.errCode);
                    btTaskInfo.toString();
                    // The merge returns the record to keep using, so info is replaced by its
                    // result; the error code is copied onto the record before the merge.
                    info = TaskInfoSyncer.updateFromTorrentTask(applicationContext, info, btTaskInfo,
                            ShpManager.getBtFileInfo(taskId, info.getFileIndexs()));
                } else if (info.getTaskType() == ShpManager.TaskType.HTTP) {
                    ShpManager.HttpTaskInfo httpTaskInfo = ShpManager.getHttpTaskInfo(taskId);
                    guid = httpTaskInfo.guid;
                    info.setErrCode(httpTaskInfo.errCode);
                    httpTaskInfo.toString();
                    info = TaskInfoSyncer.updateFromHttpTask(applicationContext, info, httpTaskInfo);
                } else {
                    guid = null;
                }
                TaskTracker.getInstance(service.getApplicationContext()).recordTaskInfo(taskId, info, guid);
                // Only for error status is the code copied onto the tracked analytics entry, and
                // only if this id still has one.
                if (info.getStatus() == TaskInfo.TaskStatus.ERROR) {
                    TaskTracker taskTracker = TaskTracker.getInstance(service.getApplicationContext());
                    int errCode = info.getErrCode();
                    AnalyticsTask task = taskTracker.tasks.get(taskId);
                    if (task != null) {
                        task.errCode = errCode;
                    }
                }
                boolean isPrivate = info.getPassiveCoopType() == ShpManager.CooperationType.PRIVATE;
                // A task is stopped when it is downloaded, failed or of private cooperation type,
                // unless it is still cooperating or is the registry's current index. The stage
                // passed follows the same order: downloaded gives STAGE_ONE even when also failed,
                // then error gives STAGE_TWO, and private alone gives STAGE_THREE.
                if ((info.isDownloaded() || info.getStatus() == TaskInfo.TaskStatus.ERROR || isPrivate)
                        && !CooperationManager.isTaskCooperating(taskId) && taskId != registry.currentIndex) {
                    stopUpdate(applicationContext, taskId,
                            info.isDownloaded() ? CooperationManager.TaskUpdateStage.STAGE_ONE
                            : info.getStatus() == TaskInfo.TaskStatus.ERROR ? CooperationManager.TaskUpdateStage.STAGE_TWO
                            : CooperationManager.TaskUpdateStage.STAGE_THREE);
                    // The engine task is removed and the hash unregistered. The stored status then
                    // moves to an end state: SEEDING becomes FINISHED, CHECKING, DOWNLOADING and
                    // PAUSED become STOPED, and other states stay as they are.
                    if (info.getTaskType() == ShpManager.TaskType.BT) {
                        ShpManager.removeTorrent(taskId, 0);
                    } else if (info.getTaskType() == ShpManager.TaskType.HTTP) {
                        ShpManager.removeHttp(taskId, 0);
                    }
                    registry.removeTorrent(hash);
                    if (info.getStatus() == TaskInfo.TaskStatus.SEEDING) {
                        TaskProvider.updateTaskStatus(applicationContext, hash, TaskInfo.TaskStatus.FINISHED);
                    } else if (info.getStatus() == TaskInfo.TaskStatus.CHECKING
                            || info.getStatus() == TaskInfo.TaskStatus.DOWNLOADING
                            || info.getStatus() == TaskInfo.TaskStatus.PAUSED) {
                        TaskProvider.updateTaskStatus(applicationContext, hash, TaskInfo.TaskStatus.STOPED);
                    }
                    // Each cooperation peer is sent the hash and then removed with SHUTDOWN before
                    // the remaining peer state is synced.
                    for (ShpManager.CooperatePeerInfo peerInfo : ShpManager.getCooperationPeers(taskId)) {
                        PeerMessages.sendTaskHash(peerInfo.did, hash);
                        ShpManager.removeCooperatePeer(taskId, peerInfo.did, ShpManager.Reason.SHUTDOWN);
                    }
                    TaskInfoSyncer.syncCooperatePeers(applicationContext, taskId, hash);
                }
                // This block runs on every pass for a downloaded task, whether or not it was
                // stopped above.
                if (info.isDownloaded()) {
                    for (TorrentFile file : info.getFiles()) {
                        // A file is marked good to play once its done length reaches its full
                        // length.
                        if (file.doneLength() >= file.length()) {
                            info.setFilePlayGood(file.getIndex(), true);
                        }
                    }
                    TaskProvider.setFilePlayInfo(service.getApplicationContext(), hash, info.getFilePlayPosition(),
                            info.getFilePlayGood());
                    if (!isPrivate) {
                        // Collapses the doubled separator when the save path ends in a slash, e.g.
                        // "/sdcard/dl/" and "movie.mkv" give "/sdcard/dl/movie.mkv".
                        String path = (info.getSavePath() + File.separator + info.getName()).replaceAll("//", "/");
                        File file = new File(path);
                        // A single-file download scans its folder; a directory download scans the
                        // directory itself.
                        String scanPath = file.isFile() ? file.getParent() : path;
                        new MediaScanTask(service.getApplicationContext(), scanPath, null)
                                .executeOnExecutor(new AsyncTaskExecutor(service), LocalMediaFragment.VIDEO_EXTENSIONS);
                        String coverPath = TaskProvider.getThumbnail(service.getApplicationContext(), hash);
                        // A thumbnail task starts when no cover path is stored or the stored file
                        // no longer exists.
                        if (coverPath == null || !new File(coverPath).exists()) {
                            new ThumbnailTask(service.getApplicationContext()).execute(new Void[0]);
                        }
                    }
                    registry.finishedTasks.add(info.getTaskHash());
                }
                // The notification and observers are refreshed on each pass that finds a record.
                XApplication.getInstance().updateNotification(info);
                XApplication.getInstance().taskObserver.notifyChanged();
                return info;
            }
        }
        // Reached only when the hash or record is missing; the pending update message for this id
        // is cancelled and null is returned.
        service.handler.removeMessages(0x10000 | taskId);
        return info;
    }

    /**
     * Like the other senders, this only delivers an intent; the work runs later on the handler
     * thread through onStartCommand.
     */
    public static void startUpdate(Context context,int taskId){
        Intent intent = new Intent(context, TaskUpdateService.class);
        intent.setAction(ACTION_START_UPDATE_TASK_INFO);
        intent.putExtra(EXTRA_TASK_ID,taskId);
        context.startService(intent);
    }

    /**
     * 任务停止更新
     * @param context
     * @param taskId
     * @param reason 停止原因
     */
    public static void stopUpdate(Context context,int taskId,int reason){
        Intent intent = new Intent(context, TaskUpdateService.class);
        intent.setAction(ACTION_STOP_UPDATE_TASK_INFO);
        intent.putExtra(EXTRA_TASK_ID,taskId);
        // The extra carries the stage minus one, which onStartCommand uses as an index into
        // TaskUpdateStage.values().
        intent.putExtra(EXTRA_STOP_REASON,reason-1);
        context.startService(intent);
    }

    /**
     * 创建后直接启动
     * @param context
     * @param taskId
     */
    public static void startCreate(Context context,int taskId){
        Intent intent = new Intent(context, TaskUpdateService.class);
        intent.setAction(ACTION_START_CREATE_TASK_INFO);
        intent.putExtra(EXTRA_TASK_ID,taskId);
        context.startService(intent);
    }

    /**
     * 暂停/ 失败
     * @param context
     * @param taskId
     */
    public static void startResume(Context context, int taskId){
        Intent intent = new Intent(context, TaskUpdateService.class);
        intent.setAction(ACTION_START_RESUME_TASK_INFO);
        intent.putExtra(EXTRA_TASK_ID,taskId);
        context.startService(intent);
    }

    /**
     * Released for the task id on every stop request.
     */
    MediaTaskRegistry taskStopper ;

    private HandlerThread handlerThread;

    /**
     * Package-private so the static helpers can cancel messages through the service they are
     * given.
     */
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        taskStopper = new MediaTaskRegistry(getApplicationContext());

        // Messages are handled on this thread's looper, not on the main thread.
        handlerThread = new HandlerThread("update");
        handlerThread.start();
        handler = new TaskUpdateHandler(this,handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper discards its pending messages, so queued work for every task is
        // dropped when the service is destroyed.
        handlerThread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent leaves an empty action and id -1, so nothing is scheduled.
        String action = "";
        if(intent != null){
            action = intent.getAction();
        }

        int taskId = -1 ;
        if(intent != null){
            taskId = intent.getIntExtra(EXTRA_TASK_ID,-1);
        }

        //消息编号：0x10000 进度更新，0x8000 创建任务，0x4000 恢复任务，低位为任务 id
        if(taskId >= 0 ){
            if(ACTION_START_UPDATE_TASK_INFO.equals(action)){
                //开始进度更新
                int msg = 0x10000 | taskId ;
                // Removing before sending keeps at most one pending message per code, so repeated
                // start requests don't queue duplicates.
                handler.removeMessages(msg);
                handler.sendEmptyMessage(msg);
            } else if(ACTION_STOP_UPDATE_TASK_INFO.equals(action)){
                //停止
                int msg = 0x10000 | taskId ;
                // A stop clears the update, create and resume codes for this id, so none of its
                // queued stages run afterwards.
                handler.removeMessages(msg);
                msg = 0x8000 | taskId ;
                handler.removeMessages(msg);
                msg = 0x4000 | taskId ;
                handler.removeMessages(msg);


                taskStopper.release(taskId);
                int eventType = intent.getIntExtra(EXTRA_STOP_REASON,-1);
                int reason;
                // A missing extra gives reason 0; otherwise the extra indexes values(), e.g. a
                // stage of 1 arrives as 0 and reads values()[0].
                if(eventType == -1){
                    reason = 0;
                } else {
                    reason = CooperationManager.TaskUpdateStage.values()[eventType];
                }
                TaskTracker taskTracker = TaskTracker.getInstance(getApplicationContext());
                AnalyticsTask task = taskTracker.tasks.get(taskId);
                if(task != null){
                    task.stopTime = EventStore.currentTime();
                    // The decrement happens only when a tracked entry exists, so a reason of 0 is
                    // saved as -1.
                    reason--;
                    task.reason = reason;
                    EventStore.getInstance(taskTracker.context).save(task);
                }
                // Tracking for the id is removed whether or not an entry was found.
                taskTracker.tasks.remove(Integer.valueOf(taskId));
                taskTracker.taskKeys.remove(Integer.valueOf(taskId));

            } else if (ACTION_START_CREATE_TASK_INFO.equals(action)){
                //开始 上报
                TaskTracker.getInstance(getApplicationContext()).startTask(taskId);
                int msg = 0x8000 | taskId ;
                handler.removeMessages(msg);
                handler.sendEmptyMessage(msg);
            } else if (ACTION_START_RESUME_TASK_INFO.equals(action)){
                //暂停 失败后启动
                TaskTracker.getInstance(getApplicationContext()).startTask(taskId);
                int msg = 0x4000 | taskId ;
                handler.removeMessages(msg);
                handler.sendEmptyMessage(msg);
            }
        }

        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }

}
