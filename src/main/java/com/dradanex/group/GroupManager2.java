/*
 * Coordinates the Wi-Fi P2P layer (GroupManager) with the native SHP group (ShpManager). It merges
 * Wi-Fi peers with SHP membership into the devices list and reports results through GroupListener.
 * A connection attempt is tracked by connectingPeer and pendingTaskHash; once the connection
 * callbacks fill in the peer's address, addPeerToGroup either starts an SHP join or, for an
 * already enabled peer, just sends the data. Handler messages carry the timed steps: 2 is a
 * debounced refresh, and 4 is posted for each queued removal. Messages 0 and 1 are cancelled by
 * resetConnecting and when a peer is already enabled.
 */
package com.dradanex.group;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.text.TextUtils;

import com.dradanex.AppState;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 组播核心管理类
 *
 *   - 组播节点发现与连接
 *   - SHP 组成员管理
 */
public class GroupManager2 {
    final static String TAG = GroupManager2.class.getSimpleName();
    static boolean busy;
    /**
     * A static did-to-name map shared by every instance; getCachedName returns null for a did it
     * does not hold.
     */
    static Map<String, String> nameCache = new HashMap<>();

    Context context;
    GroupManager wifiP2p;
    GroupClient p2pManager;
    GroupListener listener;
    GroupDevice localDevice;

    /**
     * Field initializers run before the constructor body, so both callbacks already exist, each
     * holding this manager, when the constructor attaches wifiCallback.
     */
    GroupClient.ClientCallback connectionCallback = new PeerConnectionListener(this);

    private GroupManager.GroupListener wifiCallback = new P2pEventListener(this);

    /**
     * These are the raw Wi-Fi P2P peers. refreshDevices rebuilds devices from this list, so a peer
     * absent here drops out of devices on the next refresh.
     */
    List<WifiP2pDevice> availableDevices;
    List<GroupDevice> devices;

    boolean temp;

    /**
     * The peer of the attempt in progress, or null when there is none. The connection callbacks
     * act only on events from this did, and resetConnecting clears it together with
     * pendingTaskHash.
     */
    ShpManager.Peer connectingPeer;

    String pendingTaskHash;

    /**
     * Holds the dids that refreshDevices queued while their Wi-Fi link was down; because it is a
     * set, queuing the same did twice keeps one entry.
     */
    Set<String> pendingRemovals;

    Handler handler;

    public interface GroupListener {
        void onGroupCreated();
        void onPeersChanged(List<GroupDevice> list);
        void onGroupPeerAdded(ShpManager.PeerInfo peerInfo);
        void onP2pDeviceRemoved(String str);
        void onP2pDeviceConnected(GroupDevice p2pDevice);
        void onAddGroupFailed(GroupDevice p2pDevice, AddFailedReason addFailedReason);
        void onAddGroupRefused(GroupDevice p2pDevice, GroupClient.DenyReason denyReason);
        void onCreateGroupFailed();
        void onP2pDeviceAdded(GroupDevice p2pDevice);
        void onDiscoverTimeout();
    }

    public enum GroupType {
        TASK,
        SHARE,
        GROUP;
    }

    public enum AddFailedReason {
        CONNECT_FAILED,
        CONNECT_TIMEOUT,
        P2P_CONNECTED_ONE;
    }

    static boolean clearBusy() {
        busy = false;
        return false;
    }

    static boolean clearTemp(GroupManager2 manager) {
        manager.temp = false;
        return false;
    }

    /**
     * 组空闲：未在发现/重连/连接中，没有待处理消息，组内无协作中的节点
     */
    static boolean isGroupIdle(GroupManager2 manager) {
        // The group is idle only when all of these hold: there is no discovery, reconnect or
        // connect in progress, no pending message 0, no group peer in an active cooperation, and
        // taskRegistry.sharingActive is false.
        boolean idle = false;
        if (!manager.wifiP2p.discovering && !manager.wifiP2p.discovery.reconnecting
                && !manager.wifiP2p.session.hasTarget() && !manager.handler.hasMessages(0)) {
            ShpManager.PeerInfo[] groupPeers = ShpManager.getGroupPeers();
            Set<String> cooperatingDids = manager.getCooperatingPeerDids();
            for (ShpManager.PeerInfo peerInfo : groupPeers) {
                if (cooperatingDids.contains(peerInfo.did)) {
                    return idle;
                }
            }
            if (!XApplication.getInstance().taskRegistry.sharingActive) {
                idle = true;
            }
            return idle;
        }
        return idle;
    }

    /**
     * This device owns the current group: the owner AppState keeps is this device itself.
     */
    static boolean isGroupOwnerMode() {
        AppState state = AppState.getInstance();
        // TextUtils.equals treats two null dids as equal, so two peers that both lack a did still
        // count as owner mode.
        return state.localPeer != null && state.remotePeer != null
                && TextUtils.equals(state.localPeer.did, state.remotePeer.did);
    }

    static boolean isHotspotActive() {
        WifiManager wifiManager = (WifiManager) XApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiApEnabled();
    }

    public static String getCachedName(String did) {
        return GroupManager2.nameCache.get(did);
    }

    public GroupManager2(Context context) {
        this.availableDevices = new ArrayList();
        this.devices = new ArrayList();
        this.connectingPeer = null;
        this.pendingTaskHash = null;
        this.pendingRemovals = new HashSet();
        this.handler = new PeerHandler(this);
        this.context = context;
        this.wifiP2p = new GroupManager(this.context);
        this.wifiP2p.listener = this.wifiCallback;
    }

    /**
     * Ends the current connection attempt by clearing its target and data and cancelling pending
     * messages 0 and 1. Removing message 0 also clears one of the conditions isGroupIdle checks.
     */
    final void resetConnecting() {
        this.connectingPeer = null;
        this.pendingTaskHash = null;
        this.handler.removeMessages(1);
        this.handler.removeMessages(0);
    }

    /**
     * Tears down in this order: connection state, the SHP group, the Wi-Fi P2P group, then any
     * pending Wi-Fi connect. Clearing AppState.localPeer makes isGroupOwnerMode return false
     * afterwards.
     */
    public final void leaveGroup() {
        resetConnecting();
        ShpManager.removeGroup();
        this.wifiP2p.removeGroup();
        this.wifiP2p.stopConnecting();
        AppState.getInstance().localPeer = null;
        if (this.p2pManager != null) {
            this.p2pManager.stop();
            this.p2pManager = null;
        }
    }

    /**
     * Builds a fresh Peer from the current Wi-Fi P2P device on each call. wifiP2p.device must be
     * non-null, otherwise the first field access throws NullPointerException.
     */
    public final ShpManager.Peer getLocalPeer() {
        ShpManager.Peer peer = new ShpManager.Peer();
        WifiP2pDevice wifiP2pDevice = this.wifiP2p.device;
        peer.name = wifiP2pDevice.deviceName;
        peer.did = wifiP2pDevice.deviceAddress;
        peer.connIp = NetUtils.getP2pAddress(wifiP2pDevice.deviceAddress);
        peer.connPort = ShpManager.getConnPort();
        return peer;
    }

    /**
     * Discovery is marked as running before ensureWifiAndDiscover is called, so isGroupIdle
     * reports false from the start. Listeners hear onGroupCreated only after discovery has been
     * requested.
     */
    final void startCooperation() {
        GroupManager wifiP2pManager = this.wifiP2p;
        wifiP2pManager.discovering = true;
        wifiP2pManager.discovery.suspended = true;
        wifiP2pManager.discovery.ensureWifiAndDiscover();
        if (this.listener != null) {
            this.listener.onGroupCreated();
        }
    }

    /**
     * Does a linear scan of the SHP group and returns the first peer with this did in ENABLE
     * state, or null. A member in any other state counts as absent.
     */
    static ShpManager.PeerInfo findEnabledPeer(String str) {
        for (ShpManager.PeerInfo peerInfo : ShpManager.getGroupPeers()) {
            if (peerInfo.did.equals(str) && peerInfo.state == ShpManager.PeerStat.ENABLE) {
                return peerInfo;
            }
        }
        return null;
    }

    static boolean hasEnabledPeer() {
        for (ShpManager.PeerInfo peerInfo : ShpManager.getGroupPeers()) {
            if (peerInfo.state == ShpManager.PeerStat.ENABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any task with a registry index above 0 has a cooperation peer in
     * state 0 or 1. Unlike getCooperatingPeerDids, it asks ShpManager by index rather than
     * TaskProvider by hash.
     */
    public static boolean hasActiveCooperation(Context context) {
        for (TaskInfo taskInfo : TaskProvider.getAllTasks(context)) {
            int cooperationId = XApplication.getInstance().taskRegistry.torrentIndexOf(taskInfo.getTaskHash());
            if (cooperationId > 0) {
                for (ShpManager.CooperatePeerInfo cooperatePeerInfo : ShpManager.getCooperationPeers(cooperationId)) {
                    if (cooperatePeerInfo.state == 0 || cooperatePeerInfo.state == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isAutoRemoveEnabled() {
        return XApplication.getInstance().taskRegistry.sharingActive;
    }

    /**
     * Replaces devices wholesale from availableDevices instead of updating entries in place. Only
     * addresses learned earlier survive, through the carry-over below.
     */
    final void refreshDevices() {
        ShpManager.PeerInfo[] groupPeers = ShpManager.getGroupPeers();
        Set shpPeerDids = new HashSet();
        for (ShpManager.PeerInfo peerInfo : groupPeers) {
            shpPeerDids.add(peerInfo.did);
        }
        Map cachedConnectionInfo = new HashMap();
        for (GroupDevice groupDevice : this.devices) {
            cachedConnectionInfo.put(groupDevice.deviceAddress, groupDevice);
        }
        this.devices.clear();
        for (WifiP2pDevice wifiP2pDevice : this.availableDevices) {
            GroupDevice newDevice = PeerDiscovery.toPeerInfo(wifiP2pDevice);
            // Only devices that are also SHP group members get a status here; the others keep
            // whatever toPeerInfo gave them.
            if (shpPeerDids.contains(wifiP2pDevice.deviceAddress)) {
                if (wifiP2pDevice.status == WifiP2pDevice.CONNECTED) {
                    newDevice.status = WifiP2pDevice.CONNECTED;
                } else {
                    newDevice.status = WifiP2pDevice.AVAILABLE;
                }
            }
            GroupDevice cachedDevice = (GroupDevice) cachedConnectionInfo.get(newDevice.deviceAddress);
            if (!(cachedDevice == null || cachedDevice.p2pStatus != 0 || newDevice.p2pStatus != 0)) {
                newDevice.ip = cachedDevice.ip;
                newDevice.connPort = cachedDevice.connPort;
            }
            this.devices.add(newDevice);
        }
        StringBuilder deviceList = new StringBuilder();
        for (GroupDevice groupDevice : this.devices) {
            if (deviceList.length() > 0) {
                deviceList.append("\n");
            }
            deviceList.append(groupDevice);
        }
        for (ShpManager.PeerInfo peerInfo : groupPeers) {
            // Each SHP member whose Wi-Fi link is down is queued for removal and posts its own
            // message 4 after 8000 ms, so three such members post three messages.
            if (!this.wifiP2p.isPeerConnected(peerInfo.did) && GroupSettings.getInstance(this.context).isAutoRemovePeer()) {
                this.pendingRemovals.add(peerInfo.did);
                this.handler.sendEmptyMessageDelayed(4, 8000);
            }
        }
        if (this.listener != null) {
            this.listener.onPeersChanged(this.devices);
        }
    }

    /**
     * Debounces refresh message 2: each call drops the pending message and restarts the 5000 ms
     * delay. Calls at 0 s and 3 s therefore yield a single message at 8 s.
     */
    final void scheduleRefresh() {
        this.handler.removeMessages(2);
        this.handler.sendEmptyMessageDelayed(2, 5000);
    }

    /**
     * Collects the dids of peers in state 0 or 1 across every task whose registry index is above
     * 0. Duplicates across tasks collapse in the set, and an empty set means there is no such
     * peer.
     */
    final Set<String> getCooperatingPeerDids() {
        int cooperationId;
        Set hashSet = new HashSet();
        for (TaskInfo taskInfo : TaskProvider.getAllTasks(this.context)) {
            cooperationId = XApplication.getInstance().taskRegistry.torrentIndexOf(taskInfo.getTaskHash());
            if (cooperationId > 0) {
                for (ShpManager.CooperatePeerInfo cooperatePeerInfo : TaskProvider.getTaskPeers(this.context, taskInfo.getTaskHash())) {
                    if (!(cooperatePeerInfo.state == 0 || cooperatePeerInfo.state == 1)) {
                        continue;
                    }
                    hashSet.add(cooperatePeerInfo.did);
                }
            }
        }
        return hashSet;
    }

    public final void release() {
        leaveGroup();
        if (this.p2pManager != null) {
            this.p2pManager.stop();
            this.p2pManager = null;
        }
    }

    /**
     * Builds a minimal device for a peer known only from SHP, with address, name and the GROUP
     * type. ip stays null and the int fields stay 0.
     */
    public static GroupDevice toGroupDevice(ShpManager.Peer peer) {
        GroupDevice groupDevice = new GroupDevice();
        groupDevice.deviceAddress = peer.did;
        groupDevice.deviceName = peer.name;
        groupDevice.groupType = GroupType.GROUP;
        return groupDevice;
    }

    /**
     * 对端未在组内时发起入组，否则直接发送数据并通知已入组
     */
    static void addPeerToGroup(GroupManager2 manager, ShpManager.Peer peer, String data) {
        ShpManager.PeerInfo peerInfo = findEnabledPeer(peer.did);
        if (peerInfo == null) {
            // A peer that is not yet enabled in the SHP group is asked to join with an empty task
            // hash in the accept info, while data goes as a separate argument.
            ShpManager.TaskAcceptInfo taskAcceptInfo = new ShpManager.TaskAcceptInfo();
            taskAcceptInfo.taskHash = "";
            ShpManager.addGroup(peer, taskAcceptInfo, data);
        } else {
            ShpManager.sendDataToPeer(peer.did, data);
            // These calls cancel messages 0 and 1 but, unlike resetConnecting, leave
            // connectingPeer and pendingTaskHash set.
            manager.handler.removeMessages(1);
            manager.handler.removeMessages(0);
            if (manager.listener != null) {
                manager.listener.onGroupPeerAdded(peerInfo);
            }
        }
    }
}
