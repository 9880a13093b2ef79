/*
 * Gives one entry point to Android Wi-Fi P2P for the group feature, and holds the managers,
 * channel and latest group state that the helper classes read and write directly. PeerDiscovery,
 * WifiConnector and P2pController do the work, and the callback objects created here pass their
 * events to a single GroupListener. The constructor sets only the context, so discovery,
 * connector, session and the managers must be assigned before most public methods run, because
 * those methods dereference them.
 */
package com.dradanex.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.dradanex.XApplication;
import com.dradanex.model.UserInfo;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GroupManager {

    WifiManager wifiManager;
    WifiP2pManager p2pManager;
    WifiP2pManager.Channel channel;
    /**
     * Addresses of peers connected while this device owns the group. GroupPeersListener replaces
     * the set on each update and compares it with the old set to report joins and losses.
     */
    Set<String> peerAddresses = new HashSet<>();
    WifiP2pDevice device;
    /**
     * Latest connection info. isGroupFormed and getGroupOwnerAddress read it, and PeerDiscovery
     * checks it before deciding to reboot Wi-Fi.
     */
    WifiP2pInfo groupInfo;
    WifiP2pGroup group;
    PeerDiscovery discovery;
    WifiConnector connector;
    P2pController session;
    /**
     * SSID of the network Wi-Fi was connected to when rebootWifi turned it off, or null if there
     * was no connection info.
     */
    String ssid;
    GroupListener listener;
    Context context;
    boolean discovering = false;

    PeerDiscovery.DiscoveryListener discoveryCallbacks = new DiscoveryCallbacks(this);
    WifiConnector.ConnectorListener connectorCallbacks = new ConnectorCallbacks(this);
    P2pController.ControllerCallback sessionCallbacks = new SessionCallbacks(this);
    BroadcastReceiver receiver = new P2pStateReceiver(this);

    public interface GroupListener {

        public void onDeviceFound(WifiP2pDevice info);

        public void onDeviceLost(String peerAddress);

        public void onGroupOwnerChanged(WifiP2pDevice owner);

        public void onGroupReady();

        public void onConnectCancelled(WifiP2pDevice peer);

        public void onPeerJoined(WifiP2pDevice peer);

        public void onPeersChanged(List<WifiP2pDevice> peers);

        public void onMessageReceived(String peerAddress, String message);

        public void onGroupStateChanged(boolean formed);

        public void onConnectFailed();

        public void onDisconnected();

        public void onRetryNeeded();
    }

    public GroupManager(Context context) {
        this.context = context;
    }

    public final void setUserInfo(UserInfo userInfo) {
        discovery.userInfo = userInfo;
    }

    public final WifiP2pDevice findPeer(String peerAddress) {
        return discovery.findPeer(peerAddress);
    }

    /**
     * Suspends PeerDiscovery's timeout and reboot path, arms a 15-second watchdog on the
     * connector, and queries connection info immediately using the stored create-reboot setting.
     */
    public final void waitForGroup() {
        discovery.suspended = true;
        connector.handler.removeMessages(1);
        connector.handler.sendEmptyMessageDelayed(1, 15000L);
        GroupSettings settings = GroupSettings.getInstance(XApplication.getInstance());
        boolean rebootWifi = settings.isCreateRebootWifi();
        connector.requestConnectionInfo(rebootWifi);
    }

    public final void connectToPeer(String deviceAddress) {
        session.connect(deviceAddress, true);
    }

    /**
     * Only disables Wi-Fi. It is turned back on where Wi-Fi is found off, for example by
     * PeerDiscovery.scheduleDiscovery or WifiConnector.discoverAndCreateGroup.
     */
    public final void rebootWifi() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            ssid = info.getSSID();
        } else {
            ssid = null;
        }
        wifiManager.setWifiEnabled(false);
    }

    /**
     * Returns the owner's IP address as lowercased text, which changes only IPv6 hex digits, or
     * null while no owner address is known.
     */
    public final String getGroupOwnerAddress() {
        String address = null;
        if (groupInfo != null && groupInfo.groupOwnerAddress != null) {
            InetAddress ownerAddress = groupInfo.groupOwnerAddress;
            address = ownerAddress.getHostAddress().toLowerCase();
        }
        return address;
    }

    public final boolean isGroupFormed() {
        return groupInfo != null && groupInfo.groupFormed;
    }

    /**
     * Checks the last discovered peer list, not the group, and a peer counts only while its status
     * is CONNECTED.
     */
    public final boolean isPeerConnected(String deviceAddress) {
        for (WifiP2pDevice device : discovery.peers) {
            if (deviceAddress.equals(device.deviceAddress) && WifiP2pDevice.CONNECTED == device.status) {
                return true;
            }
        }
        return false;
    }

    public final void stopConnecting() {
        discovering = false;
        discovery.stopDiscovery();
    }

    /**
     * Disconnects the session first, then asks the framework to cancel any pending connect.
     */
    public final void cancelConnect() {
        session.disconnect();
        p2pManager.cancelConnect(channel, new CancelConnectListener(this));
    }

    public final void removeGroup() {
        p2pManager.removeGroup(channel, new LeaveGroupListener(this));
    }
}
