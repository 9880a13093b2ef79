/*
 * Sets up the app once per process and then serves as a shared singleton through getInstance.
 * onCreate runs in a set order: identifiers and locale info, the search page assets, the save and
 * torrent folders, the native ShpManager engine, the default profile, task state, the cooperation
 * service and a connectivity receiver. The order matters, because initSearchPage writes to
 * settings, ShpManager.init reads savePath, and resetTasks reads taskRegistry. Later, other
 * components call in to refresh task notifications, which are kept in notificationMap by task
 * hash. They also call in to take or drop the single wake lock based on running torrents and
 * timers, and to restart tasks when the system proxy changes.
 */
package com.dradanex;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObservable;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradanex.analytics.EventStore;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.CooperationService;
import com.dradanex.group.GroupSettings;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.holder.TextHolder;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.UserInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.upgrade.VersionUtils;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.AssetCopier;
import com.dradanex.util.DeviceIdentifier;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.StorageUtil;
import com.dradanex.views.home.MainActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class XApplication extends Application {
    private static final String TAG = XApplication.class.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static XApplication instance;
    public static Gson gson;
    static {
        // Shared JSON mapper: Java camelCase fields map to lower_case_with_underscores keys, so
        // taskHash reads and writes as task_hash, and dates use the "yyyy-MM-dd HH:mm:ss" pattern.
        gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
    }

    /**
     * Null until onCreate assigns it; applyProxyIfChanged uses it to stop and resume tasks.
     */
    public CooperationManager taskManager;
    /**
     * Assigned in onCreate before resetTasks, which reads its timerManager; the wake lock methods
     * also read its torrent index and timers.
     */
    public AppState taskRegistry;
    public AppPreferences settings;
    /** notified by TaskUpdateService after each task update */
    public final DataSetObservable taskObserver = new DataSetObservable();

    /**
     * Absolute path of the DradaNex folder built by setSavePath; ShpManager.init receives it as
     * the download location.
     */
    public String savePath;
    /**
     * Absolute path of the "torrent" folder inside the app cache directory, created in onCreate.
     */
    public String torrentDir;

    /**
     * Non-null exactly while this class holds the lock; only the synchronized acquire and release
     * methods touch it.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Read by hasActiveTasks and sendFlushMessageIfBackground; nothing in this class changes it
     * from its initial zero.
     */
    int activeTaskCount = 0;
    /**
     * Registered for connectivity changes at the end of onCreate and unregistered in onTerminate.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    /**
     * Last proxy host and port passed to the engine. Null and -1 match what Proxy reports when no
     * proxy is set, so with no proxy the first check changes nothing.
     */
    String proxyHost = null;
    int proxyPort = -1;

    // restarts running tasks with the new system proxy when it has changed
    static void applyProxyIfChanged(XApplication application) {
        String defaultHost = Proxy.getDefaultHost();
        int defaultPort = Proxy.getDefaultPort();
        // TextUtils.equals treats two nulls as equal, so only a real change in host or port
        // restarts tasks.
        if(!TextUtils.equals(application.proxyHost, defaultHost) || application.proxyPort != defaultPort) {
            // The unfinished tasks are fetched once and stopped before the engine gets the new
            // proxy, then the same list is resumed. Tasks therefore reconnect through the new
            // setting.
            List<TaskInfo> taskInfoList = TaskProvider.getUnfinishedTasks(application);
            for(TaskInfo taskInfo : taskInfoList) {
                application.taskManager.stopTaskByHash(taskInfo.getTaskHash());
            }
            // A proxy is applied only with a non-empty host and a positive port. For example, host
            // "" with port 8080 takes the else branch with empty values.
            if(!TextUtils.isEmpty(defaultHost) && defaultPort > 0) {
                ShpManager.applyProxy(4, defaultHost, defaultPort, "", "");
            } else {
                ShpManager.applyProxy(0, "", 0, "", "");
            }
            // Stored before resuming, so the next connectivity event compares against the values
            // now in effect.
            application.proxyHost = defaultHost;
            application.proxyPort = defaultPort;
            for(TaskInfo taskInfo : taskInfoList) {
                application.taskManager.resumeTask(taskInfo);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler goes in first, so failures in the rest of onCreate reach it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Set early so code reached later in onCreate can already use getInstance.
        instance = this;

        // Loaded before initSearchPage, which writes the search tab URL and version into it.
        settings = AppPreferences.getInstance(getApplicationContext());

        AppInfo.timeZone = TimeZone.getDefault().getID();

        // Each ID is created on first launch and read back from its file on later launches.
        AppInfo.installationId = InstallationId.getInstallationId(getApplicationContext());
        AppInfo.installationUuid = InstallationId.getInstallationUuid(getApplicationContext());

        String strLanguage = getResources().getConfiguration().locale.getLanguage();
        String strCountry = getResources().getConfiguration().locale.getCountry();
        // A "zh" language becomes "zh-Hans" with country CN and "zh-Hant" with any other country,
        // such as TW. Other languages stay plain codes such as "en".
        if(Locale.CHINA.getLanguage().equals(strLanguage)) {
            if(Locale.CHINA.getCountry().equals(strCountry)) {
                strLanguage = "zh-Hans";
            } else {
                strLanguage = "zh-Hant";
            }
        }
        AppInfo.language = strLanguage;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Concatenating with "" turns a null versionName into the text "null".
            AppInfo.version = pi.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppInfo.country = strCountry;
        AppInfo.deviceId = DeviceIdentifier.getMacAddress(this);

        // check search file is new version?
        String curVersion = settings.getString2("install_version", null);
        String lastVersion = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            lastVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // On first launch the pending search assets are copied over any existing folder and the
        // check-pending flag is set. Otherwise the regular assets are copied only if the search
        // folder is missing.
        if(TextUtils.isEmpty(curVersion)) {
            settings.setCheckPending(true);
            initSearchPage(true, true);
        } else {
            initSearchPage(false, false);
        }
        if(TextUtils.isEmpty(curVersion) || TextUtils.isEmpty(lastVersion) || VersionUtils.compareVersions(lastVersion, curVersion) > 0) {
            if(curVersion != null) {
                new StringBuilder("upgrade from: ").append(curVersion).append(" to: ").append(lastVersion);
            }
        }
        // Written after the comparison so that the next launch compares against this version.
        settings.putString2("install_version", lastVersion);

        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        String curSaveStoragePath = StorageUtil.getExternalStoragePath();
        List<String> removableStoragePaths = StorageUtil.getRemovableStoragePaths(this);
        String origSaveStoragePath = prefs.getSaveStorage();
        // The stored storage is kept while it is the current external path or a still-listed
        // removable path. Otherwise the current path is stored, falling back to Environment's
        // external directory when StorageUtil returns null. getSaveStorage must not return null
        // here, or equals throws.
        if(origSaveStoragePath.equals(curSaveStoragePath) || removableStoragePaths.contains(origSaveStoragePath)) {
            curSaveStoragePath = origSaveStoragePath;
        } else {
            if(curSaveStoragePath == null) {
                curSaveStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            prefs.putString2("save_storage", curSaveStoragePath);
        }

        // Must run before ShpManager.init below, which receives savePath.
        setSavePath(curSaveStoragePath);

        File cache = new File(getCacheDir() + File.separator + "torrent");
        // mkdirs creates missing parents. The read and execute bits are then given to all users
        // because ownerOnly is false.
        if(!cache.exists() || !cache.isDirectory()) cache.mkdirs();
        cache.setReadable(true, false);
        cache.setExecutable(true, false);
        torrentDir = cache.getAbsolutePath();

        AppPreferences srcPrefs = AppPreferences.getInstance(getApplicationContext());
        long downLimit = srcPrefs.getDownloadLimit();
        long upLimit = srcPrefs.getUploadLimit();
        // The long limits are narrowed to int, keeping only their low 32 bits.
        ShpManager.init(12837, savePath, torrentDir, (int)downLimit, (int)upLimit);
        ShpManager.createVodServer("127.0.0.1", 8888);

        AppPreferences dstPrefs = AppPreferences.getInstance(getApplicationContext());
        // A default nickname and avatar are saved only when no profile is stored yet, so an
        // existing profile is never overwritten.
        if(dstPrefs.getUserInfo() == null) {
            UserInfo userInfo = new UserInfo();
            userInfo.setNickname(getString(R.string.my_default_nickname));
            userInfo.setAvatar("avatar://0");
            dstPrefs.saveUserInfo(userInfo);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

        taskManager = CooperationManager.getInstance(getApplicationContext());
        // Peers are cleared and unfinished tasks reset before the service starts, so the service
        // sees a clean starting state.
        taskRegistry = AppState.getInstance();
        taskRegistry.localPeer = null;
        taskRegistry.remotePeer = null;
        resetTasks();

        // start cooperation service
        Intent it = new Intent(getApplicationContext(), CooperationService.class);
        // Started without extras, unlike the command intents sent by TaskTimerReceiver.
        startService(it);

        IntentFilter connReceiverFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connReceiverFilter);

    }

    @Override
    public void onTerminate() {
        ShpManager.destoryVodServer();
        ShpManager.uninit();
        // Iterates over a copy because entries are removed from notificationMap inside the loop.
        for(Map.Entry<Integer, NotificationCompat.Builder> entry : new HashMap<>(notificationMap).entrySet()) {
            int id = entry.getKey();
            notificationMap.remove(id);
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }

        unregisterReceiver(connectivityReceiver);
        super.onTerminate();
    }

    /**
     * Synchronized so callers on other threads see the instance written in onCreate.
     */
    public synchronized static XApplication getInstance() {
        return instance;
    }

    /**
     * The primary external path gets "<path>/DradaNex"; any other path gets the app folder under
     * Android/data. mkdir creates only the last folder, so its parents must already exist.
     * savePath is set and stored as save_path even when mkdir fails.
     */
    public final void setSavePath(String path) {
        String strDradaNexPath = path + File.separator + "DradaNex";
        if(!path.equals(StorageUtil.getExternalStoragePath())) {
            strDradaNexPath = path + "/Android/data/com.dradanex/"+File.separator+"DradaNex";
        }
        // "/mnt/sd" + "/Android/data/com.dradanex/" + "/" + "DradaNex" contains a double slash.
        // It collapses to "/mnt/sd/Android/data/com.dradanex/DradaNex".
        strDradaNexPath = strDradaNexPath.replaceAll("//", "/");
        File tempDirectory = new File(strDradaNexPath);
        if(!tempDirectory.exists() || !tempDirectory.isDirectory()) {
            tempDirectory.mkdir();
        }
        savePath = strDradaNexPath;
        AppPreferences.getInstance(getApplicationContext()).putString2("save_path", savePath);
    }

    /**
     * Checks the stored save_path rather than the savePath field. It returns mkdir's result when
     * the folder is missing, so it is false when a parent is missing or creation fails.
     */
    public static boolean ensureDataDir(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);

        File tempDirectory = new File(prefs.getSavePath());
        if(!tempDirectory.exists() || !tempDirectory.isDirectory()) {
            return tempDirectory.mkdir();
        }
        return true;
    }

    public final void initSearchPage(boolean bPending, boolean isUpgrade) {
        String strWebPluginDirPath = getFilesDir().getAbsolutePath() + File.separator + "web";
        File pDir = new File(strWebPluginDirPath);
        if(!pDir.exists())
            pDir.mkdir();
        File searchDir = new File(strWebPluginDirPath + File.separator + "search");
        if(!searchDir.exists() || isUpgrade) {
            if(searchDir.exists()) {
                deleteChildFiles(searchDir);
            }
            if(bPending) AssetCopier.copyAsset(this, "search_pending", searchDir.getAbsolutePath());
            else AssetCopier.copyAsset(this, "search", searchDir.getAbsolutePath());
            String strTabId = null;
            if(bPending) {
                strTabId = SearchPageLoader.findIndexHtml(searchDir);
                if(strTabId != null) {
                    strTabId = "file://" + strTabId;
                    settings.putString2("tab_search_url", strTabId);
                    settings.putInt2("tab_search_version", -2);
                    EventBus.getDefault().postSticky(new TextHolder(strTabId));
                }
            } else {
                strTabId = SearchPageLoader.findIndexHtml(searchDir);
                if(strTabId != null) {
                    strTabId = "file://" + strTabId;
                    settings.putString2("tab_search_url", strTabId);
                    settings.putInt2("tab_search_version", -1);
                    EventBus.getDefault().postSticky(new TextHolder(strTabId));
                }
            }
        }
    }

    /**
     * Removes the folder's contents but keeps the folder itself. An IOException on one entry is
     * ignored, so the remaining entries are still deleted.
     */
    private static void deleteChildFiles(File file) {
        StringBuilder strBuff = new StringBuilder();
        strBuff.append("deleteChildFiles: ").append(file.getAbsolutePath());
        File[] files = file.listFiles();
        for(File f : files) {
            try {
                if (f.isDirectory()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(f);
                } else if (f.isFile()) {
                    org.apache.commons.io.FileUtils.forceDelete(f);
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Called off the main thread at every activity start: while no activity is started, the
     * statistics written so far are archived for upload.
     */
    final void sendFlushMessageIfBackground() {
        // "<= 0" also covers a negative count.
        if(activeTaskCount <= 0) {
            EventStore.getInstance(this).archive();
        }
    }

    /**
     * True only for a positive activeTaskCount.
     */
    public final boolean hasActiveTasks() {
        return activeTaskCount > 0;
    }

    /**
     * Runs once from onCreate. Every unfinished task is marked stopped with all three speeds
     * zeroed, except a waiting task whose timer has not finished yet. The peer states of tasks and
     * history are reset afterwards.
     */
    private void resetTasks() {
        List<TaskInfo> taskInfoList = TaskProvider.getUnfinishedTasks(getApplicationContext());
        for(TaskInfo taskInfo : taskInfoList) {
            // A WAITING task whose timer finish time is still ahead is left as it is. One whose timer
            // has passed loses its timer and is stopped like every other unfinished task.
            if(taskInfo.getStatus() == TaskInfo.TaskStatus.WAITING) {
                TaskTimerManager.TaskTimer timer = taskRegistry.timerManager.getTaskTimer(taskInfo.getTaskHash());
                if(timer != null) {
                    if (timer.finishTime > System.currentTimeMillis()) {
                        continue;
                    } else {
                        taskRegistry.timerManager.removeTaskTimer(taskInfo.getTaskHash());
                    }
                }
            }
            taskInfo.setStatus(TaskInfo.TaskStatus.STOPED);
            taskInfo.setSpeed(0L);
            taskInfo.setCoopSpeed(0L);
            taskInfo.setUploadSpeed(0L);
            TaskProvider.updateTask(getApplicationContext(), taskInfo);
        }
        TaskProvider.resetTaskPeerStates(getApplicationContext());
        TaskProvider.resetHistoryPeerStates(getApplicationContext());
    }

    /**
     * Builders keyed by the hash code of the task hash, so repeated updates reuse one builder and
     * replace one notification. Two hashes with the same hashCode share an entry.
     */
    private Map<Integer, NotificationCompat.Builder> notificationMap = new HashMap<>();

    public final void updateNotification(TaskInfo taskInfo) {
        int notificationId = taskInfo.getTaskHash().hashCode();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent targetIntent = MainActivity.createIntent(this, MainActivity.HomeTab.TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every task notification shares one
        // PendingIntent that opens the task tab.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The progress is scaled by 100 and truncated, so 0.456 shows as 45 out of a maximum of
        // 100.
        int current = (int)(100*taskInfo.getProgress());
        int maximum = 100;

        boolean isPrivate = (taskInfo.getPassiveCoopType() == ShpManager.CooperationType.PRIVATE);

        NotificationCompat.Builder notifyBuilder;
        // A reused builder keeps its content intent; only the title is refreshed, because the task
        // name or privacy can change.
        if(notificationMap.containsKey(notificationId)) {
            NotificationCompat.Builder builder = notificationMap.get(notificationId);
            builder.setContentTitle(isPrivate ? getString(R.string.task_info_private) : taskInfo.getName());
            notifyBuilder = builder;

        } else {
            notifyBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(isPrivate ? getString(R.string.task_info_private) : taskInfo.getName())
                    .setOnlyAlertOnce(true);
            notifyBuilder.setContentIntent(pendingIntent);
            notificationMap.put(notificationId, notifyBuilder);
        }

        // create or modify notification
        if(taskInfo.getStatus() == TaskInfo.TaskStatus.CHECKING) {
            NotificationCompat.Builder builder = notifyBuilder
                    .setProgress(maximum, current, false)
                    .setContentText(getString(R.string.task_speed_checking))
                    .setContentInfo("")
                    .setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setOngoing(true);
            builder.setAutoCancel(false);

        } else if(taskInfo.getStatus() == TaskInfo.TaskStatus.DOWNLOADING) {
            // Plain and cooperative speeds are added. The zero check avoids dividing by zero and
            // shows the no-speed text instead.
            long downLength = taskInfo.getSpeed() + taskInfo.getCoopSpeed();
            String timeLeft;
            String speed;
            String summary;
            if(downLength > 0) {
                // Remaining selected bytes divided by speed, truncated. For example, 104,857,600
                // bytes left at 1,048,576 bytes/s gives 100 seconds.
                long timeSec = (taskInfo.selectedLength()-taskInfo.selectedDoneLength())/downLength;
                timeLeft = FormatUtil.formatTimeLeft(getApplicationContext(), timeSec);
                speed = FormatUtil.formatSpeed(downLength);
                summary = getString(R.string.notification_downloading_format, timeLeft, speed);
            } else {
                summary = getString(R.string.notification_downloading_no_speed);
            }

            NotificationCompat.Builder builder = notifyBuilder
                    .setProgress(maximum, current, false)
                    .setContentText(summary)
                    .setContentInfo(String.format("%d%%", current))
                    .setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setOngoing(true);
            builder.setAutoCancel(false);
        } else if(taskInfo.isDownloaded()) {
            // A downloaded task that is still cooperating stays ongoing with the sync icon.
            // Otherwise it becomes dismissible and cancels itself when tapped.
            if(CooperationManager.isTaskCooperating(taskInfo.getTaskId())) {
                NotificationCompat.Builder builder = notifyBuilder
                        .setProgress(0, 0, false)
                        .setContentText(getString(R.string.notification_syncing))
                        .setContentInfo("")
                        .setSmallIcon(android.R.drawable.stat_notify_sync_noanim);
                builder.setOngoing(true);
                builder.setAutoCancel(false);
            } else {
                NotificationCompat.Builder builder = notifyBuilder
                        .setProgress(0, 0, false)
                        .setContentText(getString(R.string.notification_download_complete))
                        .setContentInfo("")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done);
                builder.setOngoing(false);
                builder.setAutoCancel(true);
            }

        } else if(taskInfo.getStatus() == TaskInfo.TaskStatus.ERROR) {
            String msg;
            // Any error code other than the two named ones gets the common message.
            switch (taskInfo.getErrCode()) {
                case 13: // EACCES
                    msg = getString(R.string.task_error_permission_denied);
                    break;
                case 28: // ENOSPC
                    msg = getString(R.string.task_error_no_space);
                    break;
                default:
                    msg = getString(R.string.task_error_common);
                    break;
            }
            NotificationCompat.Builder builder = notifyBuilder
                    .setProgress(0, 0, false)
                    .setContentText(msg)
                    .setContentInfo("")
                    .setSmallIcon(android.R.drawable.stat_notify_error);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
        } else if(taskInfo.getStatus() == TaskInfo.TaskStatus.PAUSED) {
            if(CooperationManager.isTaskCooperating(taskInfo.getTaskId())) {
                NotificationCompat.Builder builder = notifyBuilder
                        .setProgress(0, 0, false)
                        .setContentText(getString(R.string.notification_syncing))
                        .setContentInfo("")
                        .setSmallIcon(android.R.drawable.stat_notify_sync_noanim);
                builder.setOngoing(true);
                builder.setAutoCancel(false);
            } else {
                NotificationCompat.Builder builder = notifyBuilder
                        .setProgress(0, 0, false)
                        .setContentText(getString(R.string.notification_paused))
                        .setContentInfo("")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done);
                builder.setOngoing(false);
                builder.setAutoCancel(true);
            }
        } else if(taskInfo.getStatus() == TaskInfo.TaskStatus.STOPED) {
            NotificationCompat.Builder builder = notifyBuilder
                    .setProgress(0, 0, false)
                    .setContentText(getString(R.string.notification_paused))
                    .setContentInfo("")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
        } else if (taskInfo.getStatus() == TaskInfo.TaskStatus.WAITING){
            String msg;
            TaskTimerManager.TaskTimer timer = taskRegistry.timerManager.getTaskTimer(taskInfo.getTaskHash());
            // With no timer, or one already started, plain waiting text is shown. Otherwise the
            // start and finish are shown as hour and minute in the device's time zone, so a timer
            // from 23:30 to 06:00 passes 23, 30, 6, 0.
            if(timer == null || timer.started) {
                msg = getString(R.string.task_speed_waiting);
            } else {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(timer.startTime);
                int startHour = start.get(Calendar.HOUR_OF_DAY);
                int startMinute = start.get(Calendar.MINUTE);
                Calendar finish = Calendar.getInstance();
                finish.setTimeInMillis(timer.finishTime);
                int finishHour = finish.get(Calendar.HOUR_OF_DAY);
                int finishMinute = finish.get(Calendar.MINUTE);
                msg = getString(R.string.task_speed_timer_format, startHour, startMinute, finishHour, finishMinute);
            }
            NotificationCompat.Builder builder = notifyBuilder
                    .setProgress(0, 0, false)
                    .setContentText(msg)
                    .setContentInfo("")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done);
            builder.setOngoing(true);
            builder.setAutoCancel(false);
        }
        // Posting with the same id replaces the earlier notification for this task.
        notificationManager.notify(notificationId, notifyBuilder.build());

    }

    public final void cancelNotification(String taskHash) {
        // Derives the id the same way updateNotification does, so the matching builder and
        // notification are removed.
        int notificationId = taskHash.hashCode();
        notificationMap.remove(notificationId);
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    public static int getNotificationIcon() {
        // From Lollipop on, the silhouette icon is returned; older versions get the regular one.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.mipmap.ic_notification_silhouette : R.mipmap.ic_notification;
    }

    public final synchronized void acquireWakeLock() {
        // Only one lock is created and acquired, so repeated calls do nothing and a single release
        // frees it.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Task WakeLock");
            wakeLock.acquire();
        }
    }

    private synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public final void acquireWakeLockIfNeeded() {
        // Holds the lock while any torrent is indexed, or while timers exist and the
        // wake-lock-timer setting is on.
        if(taskRegistry.torrentIndexByHash.size() > 0
                || (GroupSettings.getInstance(this).isWakeLockTimer() && taskRegistry.timerManager.timers.size() > 0))
            acquireWakeLock();
    }

    public final void releaseWakeLockIfIdle() {
        // The exact negation of the acquire condition in acquireWakeLockIfNeeded, so for any given
        // state only one of the two methods acts.
        if(taskRegistry.torrentIndexByHash.size() == 0
                && (!GroupSettings.getInstance(this).isWakeLockTimer() || taskRegistry.timerManager.timers.size() == 0))
            releaseWakeLock();
    }

}
