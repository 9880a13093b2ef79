/*
 * Runs the Wi-Fi P2P group cooperation layer as a started, unbound service, and turns peer
 * requests into download or share tasks. onCreate builds a GroupManager2 and its P2P parts
 * (discovery, connector and session on one channel), registers their broadcast receiver, then
 * starts a background handler thread and registers an engine callback with ShpManager.
 * onStartCommand reads an integer command from each intent built by the static factories or by
 * notification delete intents, and mostly changes state held on groupManager, such as
 * connectingPeer and pendingTaskHash. The static handleMessage acts on message codes, accepting
 * passive tasks through handlePassiveTask, which records them in TaskProvider and AppState.
 * onDestroy tears this down, so the group and P2P objects exist only between onCreate and
 * onDestroy.
 */
package com.dradanex.group;

import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.TaskTimerManager;
import com.dradanex.XApplication;
import com.dradanex.analytics.EventStore;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.holder.PeerInfoHolder;
import com.dradanex.holder.TaskParcel;
import com.dradanex.holder.ToggleHolder;
import com.dradanex.model.CooperateParams;
import com.dradanex.model.PassiveRecvTask;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentTaskOtherInfo;
import com.dradanex.model.UserInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.service.TaskUpdateService;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.AvatarLoader;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.ConfirmPassiveTaskActivity;
import com.dradanex.views.home.MainActivity;
import com.dradanex.views.share.ConfirmPassiveShareActivity;
import com.dradanex.widget.NotificationToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a started service: onBind returns null, and every request arrives as an intent carrying
 * "extra.command".
 */
public class CooperationService extends Service {
    /**
     * Points at the live service from onCreate until onDestroy clears it, so other code sees null
     * whenever the service is not running.
     */
    public static CooperationService instance;
    /**
     * Both callback objects are built at field initialisation with this service, so they exist
     * before onCreate registers them.
     */
    private ShpManager.ShpCallback shpCallback = new ShpEventRelay(this);
    private GroupManager2.GroupListener groupCallback = new GroupEventBroadcaster(this);

    /**
     * Bound in onCreate to the looper of handlerThread, so work posted to it runs off the main
     * thread until onDestroy quits that thread.
     */
    Handler handler;
    private HandlerThread handlerThread;
    /**
     * Created in onCreate and used by nearly every command, so commands only work once onCreate
     * has run.
     */
    GroupManager2 groupManager;

    /**
     * Builds command 1. The group type travels as its ordinal and onStartCommand turns it back
     * with values()[ordinal], so ordinal 0 becomes the first constant; the enum order has to match
     * on both sides.
     */
    public static Intent newGroupIntent(Context context, GroupManager2.GroupType groupType) {
        Intent intent = new Intent(context, CooperationService.class);
        intent.putExtra("extra.command", 1);
        intent.putExtra("extra.group_type", groupType.ordinal());
        return intent;
    }

    /**
     * Builds command 2. The task string is later stored as pendingTaskHash while the connection to
     * the peer is in progress.
     */
    public static Intent newPeerIntent(Context context, ShpManager.Peer peerInfo, String task) {
        Intent intent = new Intent(context, CooperationService.class);
        intent.putExtra("extra.command", 2);
        intent.putExtra("peer", peerInfo);
        intent.putExtra("data", task);
        return intent;
    }

    /**
     * Builds a bare command intent, which suits commands without extras (3, 4, 6, 8). Commands
     * that read extras fall back to false or null if the caller adds none.
     */
    public static Intent newCommandIntent(Context context, int reqCode) {
        Intent intent = new Intent(context, CooperationService.class);
        intent.putExtra("extra.command", reqCode);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The EventBus subscription is registered before instance is published. The engine
        // callback is registered last, once the handler it posts to exists.
        EventBus.getDefault().register(this);

        instance = this;

        // The listener is attached before any P2P part is created, so group events raised during
        // setup already reach the broadcaster.
        groupManager = new GroupManager2(this);
        groupManager.listener = groupCallback;
        GroupManager2 manager = groupManager;
        GroupManager p2p = manager.wifiP2p;
        // The P2P controller reads both system services, so they must be set before the channel
        // and components below use them.
        p2p.wifiManager = (WifiManager) p2p.context.getSystemService(Context.WIFI_SERVICE);
        p2p.p2pManager = (WifiP2pManager) p2p.context.getSystemService(Context.WIFI_P2P_SERVICE);
        // The P2P channel delivers its callbacks on the main looper. Discovery, connector and
        // session share this channel and get their listeners before the receiver is registered.
        p2p.channel = p2p.p2pManager.initialize(p2p.context, p2p.context.getMainLooper(), null);
        // Discovery is built first because the connector and the session both take it as a
        // constructor argument.
        p2p.discovery = new PeerDiscovery(p2p.context, p2p, p2p.wifiManager, p2p.p2pManager, p2p.channel);
        p2p.discovery.listener = p2p.discoveryCallbacks;
        p2p.connector = new WifiConnector(p2p, p2p.wifiManager, p2p.p2pManager, p2p.channel, p2p.discovery);
        p2p.connector.callback = p2p.connectorCallbacks;
        p2p.session = new P2pController(p2p.wifiManager, p2p.p2pManager, p2p.channel, p2p.discovery);
        p2p.session.callback = p2p.sessionCallbacks;
        // The receiver gets the four P2P actions plus the Wi-Fi state change, so P2P and Wi-Fi
        // radio changes both reach the shared components.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE");
        filter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        filter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
        filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        filter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        p2p.context.registerReceiver(p2p.receiver, filter);
        // The stored user info is pushed to the P2P layer at start, and again in commands 1 and 2,
        // so the latest profile is in use.
        final UserInfo userInfo = AppPreferences.getInstance(manager.context).getUserInfo();
        manager.wifiP2p.setUserInfo(userInfo);

        // The thread is started before its looper is read; getLooper on an unstarted HandlerThread
        // would wait for a looper that never comes.
        handlerThread = new HandlerThread("cooperation");
        handlerThread.start();
        handler = new ServiceHandler(this, handlerThread.getLooper());
        ShpManager.registerCallback(shpCallback);
    }

    @Override
    public void onDestroy() {
        // Callbacks and EventBus are dropped first, before the P2P parts are stopped.
        // temp is cleared before resetConnecting, and messages 2 and 3 still queued on
        // the manager handler are removed.
        ShpManager.unregisterCallback(shpCallback);

        EventBus.getDefault().unregister(this);

        // quit() drops any messages still queued on this thread, so engine events posted after
        // this point are not processed.
        handlerThread.quit();
        instance = null;

        GroupManager2 manager = groupManager;
        GroupManager p2p = manager.wifiP2p;
        // Retries and session state are reset before the receiver is removed, so a late broadcast
        // cannot restart a connection after teardown.
        p2p.connector.resetRetries();
        p2p.session.resetState();
        // This pairs with registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        p2p.context.unregisterReceiver(p2p.receiver);
        p2p.removeGroup();
        p2p.stopConnecting();
        manager.temp = false;
        manager.resetConnecting();
        // Only messages 2 and 3 are removed from the manager handler; other codes already queued
        // there can still be delivered.
        manager.handler.removeMessages(2);
        manager.handler.removeMessages(3);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service through startService with one of the
        // command intents.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent gives command 0, which falls to the default case and does nothing.
        int command = intent != null ? intent.getIntExtra("extra.command", 0) : 0;

        switch (command) {
            case 1: {
                // A missing extra yields -1 and skips the whole command. An ordinal past the
                // enum's length would throw ArrayIndexOutOfBoundsException at values()[...].
                int groupTypeOrdinal = intent.getIntExtra("extra.group_type", -1);
                if (groupTypeOrdinal >= 0) {
                    final GroupManager2.GroupType groupType = GroupManager2.GroupType.values()[groupTypeOrdinal];
                    GroupManager2 manager = groupManager;
                    UserInfo userInfo = AppPreferences.getInstance(manager.context).getUserInfo();
                    manager.wifiP2p.setUserInfo(userInfo);
                    // The requested role is stored on discovery before any group is joined, reused
                    // or created.
                    manager.wifiP2p.discovery.role = groupType;
                    // An existing group is dropped and a fresh one created only when no other
                    // group and no hotspot is active. temp is set before waitForGroup in
                    // both creating branches.
                    if (manager.wifiP2p.isGroupFormed() && !GroupManager2.hasActiveCooperation(manager.context)
                            && !GroupManager2.isHotspotActive()) {
                        // leave the current group and create a new one
                        manager.wifiP2p.removeGroup();
                        manager.temp = true;
                        manager.wifiP2p.waitForGroup();
                    } else if (manager.wifiP2p.isGroupFormed()
                            && (!GroupSettings.getInstance(manager.context).isRecreateGroup()
                            || GroupManager2.isGroupOwnerMode())) {
                        // The group is reused here. The GroupClient is created lazily, only when
                        // none exists yet, and the same block appears in command 2.
                        manager.startCooperation();
                        if (manager.p2pManager == null) {
                            WifiP2pDevice device = manager.wifiP2p.device;
                            // The engine group is created first, so getConnPort can report the
                            // port the GroupClient needs.
                            ShpManager.createGroup(NetUtils.getP2pAddress(device.deviceAddress), 18582, 11834,
                                    device.deviceAddress, device.deviceName);
                            int connPort = ShpManager.getConnPort();
                            manager.p2pManager = new GroupClient(device.deviceAddress, connPort);
                            // The listener is set before the server thread starts, so the first
                            // connection event already has a receiver.
                            manager.p2pManager.listener = manager.connectionCallback;
                            manager.p2pManager.serverThread.start();
                        }
                    } else {
                        manager.temp = true;
                        manager.wifiP2p.waitForGroup();
                    }
                    // Runs after every branch, so the device list reflects the state just chosen.
                    manager.refreshDevices();
                }
                break;
            }

            case 2: {
                ShpManager.Peer peer = intent.getParcelableExtra("peer");
                String data = intent.getStringExtra("data");

                GroupManager2 manager = groupManager;
                UserInfo userInfo = AppPreferences.getInstance(manager.context).getUserInfo();
                manager.wifiP2p.setUserInfo(userInfo);
                // Any earlier connection attempt is cleared before the new peer is handled.
                manager.resetConnecting();
                String did = peer.did;
                // The peer did is matched against each known device's deviceAddress; the first
                // match wins, and groupPeer stays null when none matches.
                GroupDevice groupPeer = null;
                for (GroupDevice item : manager.devices) {
                    if (TextUtils.equals(item.deviceAddress, did)) {
                        groupPeer = item;
                        break;
                    }
                }
                // The direct path applies only to a known device with status 0. Any other status,
                // or an unknown device, goes to the group checks below.
                if (groupPeer != null && groupPeer.status == 0) {
                    // With an IP already known, the request goes straight to that address over the
                    // lazily created GroupClient.
                    if (groupPeer.ip != null) {
                        manager.connectingPeer = peer;
                        manager.pendingTaskHash = data;
                        if (manager.p2pManager == null) {
                            WifiP2pDevice device = manager.wifiP2p.device;
                            ShpManager.createGroup(NetUtils.getP2pAddress(device.deviceAddress), 18582, 11834,
                                    device.deviceAddress, device.deviceName);
                            int connPort = ShpManager.getConnPort();
                            manager.p2pManager = new GroupClient(device.deviceAddress, connPort);
                            manager.p2pManager.listener = manager.connectionCallback;
                            manager.p2pManager.serverThread.start();
                        }
                        manager.p2pManager.sendRequest(groupPeer.ip);
                    } else {
                        manager.connectingPeer = peer;
                        manager.pendingTaskHash = data;
                        // If the target is this device itself, the request goes to the group
                        // owner's address. Otherwise the current group is left and a P2P
                        // connection to the peer is made.
                        if (manager.localDevice != null && TextUtils.equals(groupPeer.deviceAddress, manager.localDevice.deviceAddress)) {
                            if (manager.p2pManager == null) {
                                WifiP2pDevice device = manager.wifiP2p.device;
                                ShpManager.createGroup(NetUtils.getP2pAddress(device.deviceAddress), 18582, 11834,
                                        device.deviceAddress, device.deviceName);
                                int connPort = ShpManager.getConnPort();
                                manager.p2pManager = new GroupClient(device.deviceAddress, connPort);
                                manager.p2pManager.listener = manager.connectionCallback;
                                manager.p2pManager.serverThread.start();
                            }
                            String address = manager.wifiP2p.getGroupOwnerAddress();
                            manager.p2pManager.sendRequest(address);
                        } else {
                            manager.wifiP2p.removeGroup();
                            manager.wifiP2p.connectToPeer(peer.did);
                        }
                    }
                } else if (manager.wifiP2p.isGroupFormed()) {
                    // While another cooperation or a hotspot is active, the listener gets
                    // P2P_CONNECTED_ONE. The early return skips the timers below and leaves
                    // connectingPeer unset.
                    if (GroupManager2.hasActiveCooperation(manager.context) || GroupManager2.isHotspotActive()) {
                        if (manager.listener != null) {
                            // An unknown peer is converted with toGroupDevice, so the failure
                            // callback always gets a device.
                            GroupDevice target = groupPeer == null ? GroupManager2.toGroupDevice(peer) : groupPeer;
                            manager.listener.onAddGroupFailed(target, GroupManager2.AddFailedReason.P2P_CONNECTED_ONE);
                        }
                        return START_REDELIVER_INTENT;
                    }
                    manager.connectingPeer = peer;
                    manager.pendingTaskHash = data;
                    manager.wifiP2p.removeGroup();
                    manager.wifiP2p.connectToPeer(peer.did);
                } else {
                    // Without a P2P group, a peer that is not connected is first removed from the
                    // engine group with LOCAL_LINK_FAIL, then the session connects to it.
                    if (!manager.wifiP2p.isPeerConnected(peer.did)) {
                        ShpManager.removeGroupPeer(peer.did, ShpManager.Reason.LOCAL_LINK_FAIL);
                    }
                    manager.connectingPeer = peer;
                    manager.pendingTaskHash = data;
                    manager.wifiP2p.session.connect(peer.did, false);
                }
                // Both delayed messages carry the peer did: what 1 after 30000 ms and what 0 after
                // 1000 ms. Every branch that reaches this point has set connectingPeer and
                // pendingTaskHash.
                manager.handler.sendMessageDelayed(manager.handler.obtainMessage(1, peer.did), 30000L);
                // The message 0 posted after 1000 ms is handled well before the message 1 posted
                // after 30000 ms; both go to the manager handler, not this service's handler.
                manager.handler.sendMessageDelayed(manager.handler.obtainMessage(0, peer.did), 1000L);
                manager.refreshDevices();
                break;
            }

            case 3: {
                GroupManager2 manager = groupManager;
                GroupManager p2p = manager.wifiP2p;
                // Both flags are set before ensureWifiAndDiscover is called, so discovery starts
                // from an unsuspended state.
                p2p.discovering = true;
                p2p.discovery.suspended = false;
                p2p.discovery.ensureWifiAndDiscover();
                manager.refreshDevices();
                break;
            }

            case 4:
                groupManager.wifiP2p.stopConnecting();
                break;

            case 5:
                intent.getStringExtra("extra.device_address");
                // The group is left without any check on the current connection state.
                groupManager.leaveGroup();
                break;

            case 6:
                // The P2P connect is cancelled first, then resetConnecting clears the manager's
                // record of the pending attempt.
                groupManager.wifiP2p.cancelConnect();
                groupManager.resetConnecting();
                break;

            case 7:
                boolean visibility = intent.getBooleanExtra("extra.visibility", false);
                // A missing extra reads as false, which turns visibility off.
                groupManager.wifiP2p.discovery.visible = visibility;
                break;

            case 8:
                groupManager.scheduleRefresh();
                break;

            // Sent by the delete intent of the passive-task confirmation notification built in
            // handleMessage. extra.my_name holds this device's nickname, or an empty string when
            // no user info is stored.
            case 9:
                String peerId = intent.getStringExtra("extra.remote_did");
                String remoteName = intent.getStringExtra("extra.my_name");
                PeerMessages.sendNicknameReply(peerId, remoteName);
                break;

            // Same as command 9, but sent by the delete intent of the passive-share confirmation
            // notification.
            case 10:
                peerId = intent.getStringExtra("extra.remote_did");
                remoteName = intent.getStringExtra("extra.my_name");
                PeerMessages.sendNicknameRequest(peerId, remoteName);
                break;

            case 11: {
                final String taskHash = intent.getStringExtra("extra.task_hash");
                AppState registry = XApplication.getInstance().taskRegistry;
                // A positive torrent index means the task is already running in the engine, so
                // nothing is done.
                if (registry.torrentIndexOf(taskHash) > 0) {
                    // ignore
                } else {
                    TaskTimerManager mTaskTimers = registry.timerManager;
                    long now = System.currentTimeMillis();
                    TaskTimerManager.TaskTimer timer = mTaskTimers.timers.get(taskHash);
                    // A missing timer counts as not timed out. For example, finishTime 1000 ms
                    // before now stops the task, while a finishTime still ahead lets it start or
                    // wait.
                    boolean isTimeOut = timer != null && timer.finishTime < now;

                    if (isTimeOut) {
                        // stop
                        stopTask(taskHash);
                    } else {
                        // When cooperation is full, the task is only marked WAITING and its timer
                        // is started, so it keeps its place without running.
                        if (CooperationManager.isCooperationFull()) {
                            // pause
                            registry.touchRecent(taskHash);
                            registry.timerManager.setTaskStarted(taskHash);
                            TaskProvider.updateTaskStatus(this, taskHash, TaskInfo.TaskStatus.WAITING);
                        } else {
                            TaskInfo task = TaskProvider.getTask(this, taskHash);
                            // A task missing from the provider is skipped. A task with metadata is
                            // started at once, and one without metadata is queued.
                            if (task != null)
                                if (task.isHaveMetadata()) {
                                    XApplication.getInstance().taskManager.startTask(task);
                                } else {
                                    XApplication.getInstance().taskManager.queueTask(task);
                                }
                        }

                        // Both non-timeout branches end here; the stop branch releases the wake
                        // lock inside stopTask.
                        XApplication.getInstance().releaseWakeLockIfIdle();
                    }
                }
                break;
            }

            case 12: {
                final String taskHash = intent.getStringExtra("extra.task_hash");
                stopTask(taskHash);
                break;
            }

            default:
                break;
        }

        // Always restart self
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Timers are saved when the app's task is removed, so finish times survive the process
        // being killed afterwards.
        XApplication.getInstance().taskRegistry.timerManager.saveTimers();
    }

    /**
     * Stops a task by hash. Its recent entry and timer are removed first, so case 11 later finds
     * no timer for it.
     */
    private void stopTask(String hash) {
        AppState registry = XApplication.getInstance().taskRegistry;
        registry.removeRecent(hash);
        registry.timerManager.removeTaskTimer(hash);

        // A positive index means the engine is running the task, so the task manager stops it.
        // Otherwise only the stored status is set to STOPED.
        if (registry.torrentIndexOf(hash) > 0) {
            // stop
            XApplication.getInstance().taskManager.stopTaskByHash(hash);
        } else {
            // mark a task that is not running as stopped
            TaskProvider.updateTaskStatus(this, hash, TaskInfo.TaskStatus.STOPED);
        }

        // The task's notification is cancelled by hash before the wake lock check, whichever
        // branch ran.
        XApplication.getInstance().cancelNotification(hash);
        XApplication.getInstance().releaseWakeLockIfIdle();
    }

    /**
     * Receives peer-disconnect events from EventBus on the main thread and does nothing when the
     * task is no longer in the provider.
     */
    public void onEventMainThread(PeerInfoHolder info) {
        String msg = getString(R.string.group_peer_disconnect_format, info.peerInfo.name);
        TaskInfo task = TaskProvider.getTask(getApplicationContext(), info.taskHash);
        if (task != null) {
            String peerAvatarPath = GroupManager2.getCachedName(info.peerInfo.did);
            Bitmap bm = AvatarLoader.loadAvatar(getApplicationContext(), peerAvatarPath);
            // When hasActiveTasks is true, an in-app toast is shown; otherwise a system
            // notification that opens the task tab.
            if (XApplication.getInstance().hasActiveTasks()) {
                NotificationToast.Builder toastBuilder = new NotificationToast.Builder(getApplicationContext());
                toastBuilder.icon = new BitmapDrawable(bm);
                toastBuilder.title = task.getName();
                toastBuilder.content = msg;
                toastBuilder.duration = 5000L;
                // The builder's fields are copied onto the toast, and each null field hides its
                // view instead of showing empty content.
                NotificationToast toast = new NotificationToast(toastBuilder.context);
                toast.icon = toastBuilder.icon;
                toast.title = toastBuilder.title;
                toast.content = toastBuilder.content;
                toast.duration = toastBuilder.duration;
                if (toast.icon != null) {
                    toast.iconView.setImageDrawable(toast.icon);
                } else {
                    toast.iconView.setVisibility(View.GONE);
                }
                if (toast.title != null) {
                    toast.titleView.setText(toast.title);
                } else {
                    toast.titleView.setVisibility(View.GONE);
                }
                if (toast.content != null) {
                    toast.contentView.setText(toast.content);
                } else {
                    toast.contentView.setVisibility(View.GONE);
                }
                // slide the toast in from the top
                ObjectAnimator animator = ObjectAnimator.ofFloat(toast.rootView, "translationY", -700.0F, 0.0F);
                animator.setDuration(600L);
                animator.start();
                // Message 0 goes to the toast's handler once the 5000 ms duration has passed.
                toast.handler.sendEmptyMessageDelayed(0, toast.duration);
            } else {
                Intent taskintent = MainActivity.createIntent(this, MainActivity.HomeTab.TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, taskintent, PendingIntent
                        .FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setLargeIcon(bm);
                NotificationCompat.Builder chain = builder
                        .setSmallIcon(XApplication.getNotificationIcon())
                        .setContentTitle(task.getName())
                        .setContentText(msg);
                chain.setContentIntent(contentIntent);
                chain.setOngoing(false);
                Notification notification = chain
                        .setAutoCancel(true)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService
                        (Context.NOTIFICATION_SERVICE);
                // Notification id 0 is also used for both confirmation notifications in
                // handleMessage, so each of them replaces the others.
                notificationManager.notify(0, notification);
            }
        }
    }

    /**
     * Accepts a task a peer sent. It returns false on a JSON syntax error, a null or NULL task
     * type, or a negative engine index, and true once the task is stored. When isAuto is false, a
     * sticky ToggleHolder reports the result.
     */
    public static boolean handlePassiveTask(Context context, String taskJson, boolean isAuto) {
        PassiveRecvTask o;
        try {
            o = XApplication.gson.fromJson(taskJson, PassiveRecvTask.class);
        } catch (JsonSyntaxException e) {
            return false;
        }

        ShpManager.TaskType taskType = o.getTaskType();
        if (taskType == null || taskType == ShpManager.TaskType.NULL)
            return false;

        // The data directory is ensured before the engine creates the task that writes into it.
        XApplication.ensureDataDir(context);

        int index = ShpManager.passiveCreateTask(taskJson);
        if (index < 0) {
            if (!isAuto)
                EventBus.getDefault().postSticky(new ToggleHolder(false));
            return false;
        }

        String taskHash = null;
        TaskInfo mTaskInfo = null;
        JsonObject percents = o.getPercents();
        // The percent map is built only when giveowner is positive. The key "giveowner" is renamed
        // to the remote peer's did: {"giveowner":30,"abc":70} with remote did x gives {x:30,
        // abc:70}.
        if (o.getGiveowner() > 0 && percents != null) {
            try {
                Map<String, Integer> percentMap = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : percents.entrySet()) {
                    String did = entry.getKey();
                    int percent = entry.getValue().getAsInt();
                    if (did.equals("giveowner") && o.getRemotePeer() != null) {
                        percentMap.put(o.getRemotePeer().did, percent);
                    } else {
                        percentMap.put(did, percent);
                    }
                }

                // The map is stored only if every entry converts; a RuntimeException, such as from
                // getAsInt on a non-number, drops the whole map.
                AppState.getInstance().putHashIndexMap(index, percentMap);
            } catch (RuntimeException ignored) {
            }
        }

        // A BT task is keyed by an info hash taken from the engine's task info; any other type is
        // keyed by its URL. In both cases the index-to-hash link is recorded before the TaskInfo
        // is built.
        if (taskType == ShpManager.TaskType.BT) {
            ShpManager.TorrentTaskInfo rawInfo = ShpManager.getBtTaskInfo(index);

            taskHash = TorrentTaskUtil.getInfoHash2(rawInfo);
            AppState.getInstance().putTorrentIndex(index, taskHash);
            XApplication.getInstance().acquireWakeLockIfNeeded();

            TaskInfo task = new TaskInfo();
            task.setUrl(o.getUrl());
            task.setFileIndexs(o.getFileIndexs());
            task.setName(rawInfo.fileName);
            task.setLength(rawInfo.fileSize);
            task.setSpeed(rawInfo.downloadSpeed);
            TorrentTaskOtherInfo otherInfo = XApplication.gson.fromJson(rawInfo.otherInfo, TorrentTaskOtherInfo.class);
            task.setInfoHash(otherInfo.getInfoHash());
            task.setTaskHash(taskHash);
            task.setSavePath(XApplication.getInstance().savePath);
            task.setTaskType(o.getTaskType());
            TaskInfo.TaskStatus status;
            // NO_METADATA and TASK_STATUS_NULL both become INVALID. Any unlisted status leaves the
            // TaskInfo's own default.
            switch (rawInfo.status) {
                case SEEDING:
                    status = TaskInfo.TaskStatus.SEEDING;
                    break;
                case DOWNLOADING:
                    status = TaskInfo.TaskStatus.DOWNLOADING;
                    break;
                case FINISHED:
                    status = TaskInfo.TaskStatus.FINISHED;
                    break;
                case ERROR:
                    status = TaskInfo.TaskStatus.ERROR;
                    break;
                case NO_METADATA:
                case TASK_STATUS_NULL:
                    status = TaskInfo.TaskStatus.INVALID;
                    break;
                default:
                    status = null;
                    break;
            }
            if (status != null) {
                task.setStatus(status);
            }
            // Progress uses the selected files' length and falls back to the full file size when
            // that is 0. For example, downloadSize 150 over length 100 gives 1.5, capped to 1.0; a
            // length of 0 gives 0.
            long length = task.selectedLength();
            if (length == 0) {
                length = rawInfo.fileSize;
            }
            float progress = length > 0 ? (float) rawInfo.downloadSize / (float) length : 0f;
            task.setProgress(Math.min(progress, 1.f));
            task.setCreateTime(System.currentTimeMillis());
            // Only BT tasks get a file list from the engine.
            task.setFileList(ShpManager.getBtFilelist(index));
            mTaskInfo = task;
        } else {
            ShpManager.HttpTaskInfo rawInfo = ShpManager.getHttpTaskInfo(index);

            String url = o.getUrl();
            taskHash = url;
            AppState.getInstance().putTorrentIndex(index, url);
            XApplication.getInstance().acquireWakeLockIfNeeded();

            TaskInfo task = new TaskInfo();
            task.setUrl(o.getUrl());
            task.setFileIndexs(o.getFileIndexs());
            task.setName(rawInfo.fileName);
            task.setLength(rawInfo.fileSize);
            task.setSpeed(rawInfo.downloadSpeed);
            task.setTaskHash(taskHash);
            task.setSavePath(XApplication.getInstance().savePath);
            task.setTaskType(o.getTaskType());
            TaskInfo.TaskStatus status;
            switch (rawInfo.status) {
                case SEEDING:
                    status = TaskInfo.TaskStatus.SEEDING;
                    break;
                case DOWNLOADING:
                    status = TaskInfo.TaskStatus.DOWNLOADING;
                    break;
                case FINISHED:
                    status = TaskInfo.TaskStatus.FINISHED;
                    break;
                case ERROR:
                    status = TaskInfo.TaskStatus.ERROR;
                    break;
                case NO_METADATA:
                case TASK_STATUS_NULL:
                    status = TaskInfo.TaskStatus.INVALID;
                    break;
                default:
                    status = null;
                    break;
            }
            if (status != null) {
                task.setStatus(status);
            }
            long length = task.selectedLength();
            if (length == 0) {
                length = rawInfo.fileSize;
            }
            float progress = length > 0 ? (float) rawInfo.downloadSize / (float) length : 0f;
            task.setProgress(Math.min(progress, 1.f));
            task.setCreateTime(System.currentTimeMillis());
            mTaskInfo = task;
        }

        // The passive coop type is set only when no stored task has this hash yet.
        if (TaskProvider.getTask(context, mTaskInfo.getTaskHash()) == null) {
            mTaskInfo.setPassiveCoopType(o.getCoopType());
        }
        TaskProvider.insertTask(context, mTaskInfo);

        // The update service is started with the engine index, not the hash.
        TaskUpdateService.startUpdate(context, index);

        CooperationManager tm = XApplication.getInstance().taskManager;
        final AppState registry = XApplication.getInstance().taskRegistry;
        // When the running count exceeds the maximum, only one task is paused. For example, with a
        // maximum of 3 and 4 running, the first index is paused and marked WAITING; with 5
        // running, one still stays over the limit.
        int runningCount = registry.torrentIndexByHash.size();
        if (runningCount > XApplication.getInstance().settings.getMaxRunningTask()) {
            // too many running tasks: pause the first one
            int taskIndex = registry.firstTorrentIndex();
            if (taskIndex > 0) {
                String pausedTaskHash = registry.torrentHashOf(taskIndex);
                tm.pauseTaskByHash(pausedTaskHash, true);
                TaskProvider.updateTaskStatus(tm.context, pausedTaskHash, TaskInfo.TaskStatus.WAITING);
                registry.touchRecent(pausedTaskHash);
            }
        }

        if (!isAuto)
            EventBus.getDefault().postSticky(new ToggleHolder(true));
        return true;
    }

    /**
     * Resolves base and base/name to canonical paths, then walks up from the target's parent. It
     * returns true only if some ancestor equals the base: "a/b.mp4" passes, while "../x", a name
     * resolving to the base itself, a null name or an IOException all give false.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(baseDir == null ? "" : baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Dispatches on message.what: 3 group created, 0 passive task offer, 1 peer data message, 2
     * event record, 4 connect result. Any other code is ignored.
     */
    static void handleMessage(CooperationService service, Message message) {
        if (message.what == 3) {
            if (service.groupManager != null) {
                GroupManager2 manager = service.groupManager;
                // busy is set before startCooperation runs, and the broadcast carries this
                // device as the self peer.
                GroupManager2.busy = true;
                manager.startCooperation();
            }
            // The GROUP_CREATED broadcast carries the local peer under "peer".
            Intent intent = new Intent("com.idope.group.GROUP_CREATED");
            intent.putExtra("peer", service.groupManager.getLocalPeer());
            service.sendBroadcast(intent);
        } else if (message.what == 0) {
            // obj is the passive task JSON. Its userData field is parsed again as CooperateParams.
            // A parse failure leaves params null, and the offer then goes straight to
            // handlePassiveTask, which returns false if the outer JSON is invalid.
            String obj = (String) message.obj;
            PassiveRecvTask task = null;
            CooperateParams params;
            try {
                task = XApplication.gson.fromJson(obj, PassiveRecvTask.class);
                params = XApplication.gson.fromJson(task.getUserData(), CooperateParams.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                params = null;
            }
            // With confirm requested, the user decides through ConfirmPassiveTaskActivity: it
            // opens at once when hasActiveTasks is true, and otherwise through a notification
            // whose dismissal sends command 9.
            if (task != null && params != null && params.isConfirm()) {
                Intent intent = new Intent(service.getApplicationContext(), ConfirmPassiveTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra.passive_task_info", obj);
                if (XApplication.getInstance().hasActiveTasks()) {
                    service.startActivity(intent);
                } else {
                    String did = task.getRemotePeer().did;
                    PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    UserInfo userInfo = XApplication.getInstance().settings.getUserInfo();
                    String myName = userInfo != null ? userInfo.getNickname() : "";
                    Intent cancelCommand = new Intent(service, CooperationService.class);
                    cancelCommand.putExtra("extra.command", 9);
                    cancelCommand.putExtra("extra.remote_did", did);
                    cancelCommand.putExtra("extra.my_name", myName);
                    PendingIntent cancelIntent = PendingIntent.getService(service, 0, cancelCommand,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    String peerAvatarPath = GroupManager2.getCachedName(did);
                    Bitmap bm = AvatarLoader.loadAvatar(service.getApplicationContext(), peerAvatarPath);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
                    builder.setLargeIcon(bm);
                    NotificationCompat.Builder chain = builder.setSmallIcon(XApplication.getNotificationIcon()).setContentTitle(service.getString(R.string.app_name))
                            .setContentText(service.getResources()
                            .getString(R.string.passive_task_confirm_title_format, params.getPeerName())).setAutoCancel(true)
                            .setDeleteIntent(cancelIntent);
                    chain.setContentIntent(contentIntent);
                    ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, chain.build());
                }
            } else {
                // Without a confirmation request, the task is accepted at once, and isAuto false
                // makes handlePassiveTask post a ToggleHolder.
                handlePassiveTask(service.getApplicationContext(), obj, false);
            }
        } else if (message.what == 1) {
            XApplication.ensureDataDir(service.getApplicationContext());
            Bundle data = message.getData();
            String did = data.getString("did");
            String json = data.getString("data");
            try {
                JSONObject object = new JSONObject(json);
                // Only codes 12 and 15 are handled. A missing key throws JSONException, which is
                // logged, and the message is dropped.
                int code = object.getInt("code");
                if (code == 12) {
                    boolean confirm = object.getBoolean("confirm");
                    String url = object.getString("url");
                    long length = object.getLong("length");
                    String name = object.getString("name");
                    String ownerName = object.getString("owner_name");
                    // A share whose name does not resolve under the save path is dropped silently,
                    // before any engine or UI work.
                    if (!isInsideDir(XApplication.getInstance().savePath, name)) {
                        return;
                    }
                    // Without confirmation, the engine share task is created at once, and a sticky
                    // TaskParcel carrying its index, name and length announces it.
                    if (!confirm) {
                        int shareIndex = ShpManager.createShareTask(url, XApplication.getInstance().savePath, name, length);
                        TaskParcel parcel = new TaskParcel(did, shareIndex, ownerName);
                        parcel.savePath = name;
                        parcel.downloaded = length;
                        EventBus.getDefault().postSticky(parcel);
                    } else {
                        // With confirmation, ConfirmPassiveShareActivity gets the raw JSON and the
                        // did under "extra.remove_did". It opens at once when hasActiveTasks is
                        // true, and otherwise through a notification whose dismissal sends command
                        // 10.
                        Intent intent = new Intent(service.getApplicationContext(), ConfirmPassiveShareActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra.remove_did", did);
                        intent.putExtra("extra.passive_task_info", json);
                        if (XApplication.getInstance().hasActiveTasks()) {
                            service.startActivity(intent);
                        } else {
                            PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            UserInfo userInfo = XApplication.getInstance().settings.getUserInfo();
                            String myName = userInfo != null ? userInfo.getNickname() : "";
                            Intent cancelCommand = new Intent(service, CooperationService.class);
                            cancelCommand.putExtra("extra.command", 10);
                            cancelCommand.putExtra("extra.remote_did", did);
                            cancelCommand.putExtra("extra.my_name", myName);
                            PendingIntent cancelIntent = PendingIntent.getService(service, 0, cancelCommand,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            String peerAvatarPath = GroupManager2.getCachedName(did);
                            Bitmap bm = AvatarLoader.loadAvatar(service.getApplicationContext(), peerAvatarPath);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
                            builder.setLargeIcon(bm);
                            NotificationCompat.Builder chain = builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(service.getString(R.string.app_name))
                                    .setContentText(service.getResources()
                                    .getString(R.string.passive_share_confirm_title_format, ownerName)).setAutoCancel(true)
                                    .setDeleteIntent(cancelIntent);
                            chain.setContentIntent(contentIntent);
                            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, chain.build());
                        }
                    }
                } else if (code == 15) {
                    // Code 15 removes the sender from a task with reason SHUTDOWN, but only if
                    // that task has a positive engine index.
                    String taskHash = object.getString("task_hash");
                    int index = XApplication.getInstance().taskRegistry.torrentIndexOf(taskHash);
                    if (index > 0) {
                        ShpManager.removeCooperatePeer(index, did, ShpManager.Reason.SHUTDOWN);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.what == 2) {
            String obj = (String) message.obj;
            // The string is written to the event store as record type 1.
            EventStore.getInstance(service.getApplicationContext()).writeRecord(1, obj);
        } else if (message.what == 4) {
            Bundle data = message.getData();
            String did = data.getString("did");
            int errCode = data.getInt("err_code");
            data.getString("err_desc");
            if (service.groupManager != null) {
                GroupManager2 manager = service.groupManager;
                // Only a zero error code for the peer currently being connected clears
                // connectingPeer and pendingTaskHash; any other result leaves the attempt
                // recorded.
                if (errCode == 0 && manager.connectingPeer != null && TextUtils.equals(did, manager.connectingPeer.did)) {
                    manager.connectingPeer = null;
                    manager.pendingTaskHash = null;
                }
            }
        }
    }
}
