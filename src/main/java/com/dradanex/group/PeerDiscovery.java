/*
 * Runs Wi-Fi P2P peer discovery on a handler schedule. Message 1 starts a discoverPeers request,
 * and message 2, posted 60 seconds after a run begins, ends the run. As a PeerListListener it
 * keeps the latest peer list and hands it to its listener. Flags shared with GroupManager and the
 * handlers decide whether a run reboots Wi-Fi, only enables Wi-Fi, or schedules discovery
 * directly.
 */
package com.dradanex.group;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import com.dradanex.XApplication;
import com.dradanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public final class PeerDiscovery implements WifiP2pManager.PeerListListener {

    GroupManager2.GroupType role;
    UserInfo userInfo;
    Handler handler = new DiscoveryHandler(this);
    DiscoveryListener listener;
    boolean retrying = false;
    boolean connecting = false;
    Context context;
    List<WifiP2pDevice> peers = new ArrayList<>();
    WifiP2pManager p2pManager;
    WifiP2pManager.Channel channel;
    private WifiManager wifiManager;
    private GroupManager groupManager;
    boolean reconnecting = false;
    /**
     * Set by GroupManager.waitForGroup. While it is true, ensureWifiAndDiscover arms no timeout
     * and never reboots Wi-Fi.
     */
    boolean suspended = false;
    /**
     * Set when discovery is scheduled in retry mode. ConnectionInfoWatcher restarts discovery only
     * while it is true, and reset clears it.
     */
    boolean pendingRetry = false;
    /**
     * Whether the screen that shows this device to others is open (command 7).
     */
    boolean visible = false;

    public interface DiscoveryListener {

        public void onPeersFound(List<WifiP2pDevice> list);

        public void onDiscoveryTimeout();
    }

    public PeerDiscovery(Context context, GroupManager groupManager, WifiManager wifiManager, WifiP2pManager p2pManager, WifiP2pManager.Channel channel) {
        this.context = context;
        this.groupManager = groupManager;
        this.wifiManager = wifiManager;
        this.p2pManager = p2pManager;
        this.channel = channel;
    }

    /**
     * Clears the pending and connecting flags and drops queued start and timeout messages. Both
     * stopDiscovery and the timeout path rely on it.
     */
    public final void reset() {
        pendingRetry = false;
        connecting = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * Starts a run with an empty peer list. If discover-reboot is enabled and Wi-Fi is on, a
     * device that is neither in a formed group with a known owner nor pursuing a target reboots
     * Wi-Fi instead of discovering now.
     */
    public final void ensureWifiAndDiscover() {
        peers.clear();
        if (!suspended) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 60000L);
        }
        if (!suspended && wifiManager.isWifiEnabled() &&
                GroupSettings.getInstance(XApplication.getInstance()).isDiscoverRebootWifi()) {
            GroupManager manager = groupManager;
            // Connected means a formed group whose owner is known
            boolean connected = manager.groupInfo != null && manager.groupInfo.groupFormed
                    && manager.group != null && manager.group.getOwner() != null;
            if (!connected && !groupManager.session.hasTarget()) {
                connecting = true;
                groupManager.rebootWifi();
            } else {
                scheduleDiscovery();
            }
        } else {
            scheduleDiscovery();
        }
    }

    /**
     * In retry mode, discovery starts 500 ms later and pendingRetry is set. Otherwise it only
     * marks connecting and turns Wi-Fi on if it is off, without posting message 1.
     */
    final void scheduleDiscovery() {
        if (retrying) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 500L);
            pendingRetry = true;
        } else {
            connecting = true;
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    public final void stopDiscovery() {
        reset();
        p2pManager.stopPeerDiscovery(channel, new StopDiscoveryListener(this));
    }

    /**
     * peers is cleared and refilled in place, so the listener receives the same list object that
     * findPeer and isPeerConnected read.
     */
    @Override
    public final void onPeersAvailable(WifiP2pDeviceList deviceList) {
        peers.clear();
        peers.addAll(deviceList.getDeviceList());
        if (listener != null) {
            listener.onPeersFound(peers);
        }
    }

    /**
     * Copies the framework status into both status fields and always tags the result as the GROUP
     * type.
     */
    public static GroupDevice toPeerInfo(WifiP2pDevice device) {
        GroupDevice info = new GroupDevice();
        info.p2pStatus = device.status;
        info.status = device.status;
        info.deviceName = device.deviceName;
        info.deviceAddress = device.deviceAddress;
        info.groupType = GroupManager2.GroupType.GROUP;
        return info;
    }

    /**
     * Linear search of the last peer list, by exact address match. Returns null when no peer has
     * this address.
     */
    public final WifiP2pDevice findPeer(String deviceAddress) {
        WifiP2pDevice result = null;
        for (WifiP2pDevice peer : peers) {
            if (peer.deviceAddress.equals(deviceAddress)) {
                result = peer;
                break;
            }
        }
        return result;
    }
}
