/*
 * Checks whether a P2P group with the known peer is in place and keeps retrying until one is.
 * requestConnectionInfo sends the query, and GroupConnectionListener acts on the reply.
 * ConnectHandler's message 0 repeats the query and message 1 limits how many times it repeats.
 * resetRetries ends the cycle on success or timeout.
 */
package com.dradanex.group;

import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

public class WifiConnector {

    static final String logTag = WifiConnector.class.getSimpleName();
    GroupManager groupManager;
    WifiP2pManager p2pManager;
    WifiP2pManager.Channel channel;
    WifiManager wifiManager;
    boolean wifiP2pEnabled = false;
    boolean connected = false;
    boolean searching = false;
    WifiP2pDevice peerDevice;
    /**
     * Counts watchdog rounds in ConnectHandler. Rounds with counts 0 to 2 schedule a query, and
     * the next round reports onRetryTimeout.
     */
    int retryCount = 0;
    ConnectorListener callback;
    private PeerDiscovery peerDiscovery;
    Handler handler = new ConnectHandler(this);

    public interface ConnectorListener {

        public void onGroupFormed();

        public void onRetryTimeout();
    }

    public WifiConnector(GroupManager groupManager, WifiManager wifiManager, WifiP2pManager p2pManager, WifiP2pManager.Channel channel, PeerDiscovery peerDiscovery) {
        this.groupManager = groupManager;
        this.wifiManager = wifiManager;
        this.p2pManager = p2pManager;
        this.channel = channel;
        this.peerDiscovery = peerDiscovery;
    }

    /**
     * The flag travels with the reply handler, which reboots Wi-Fi only when the flag is true,
     * Wi-Fi is on and no peer device is known.
     */
    public final void requestConnectionInfo(boolean rebootWifi) {
        p2pManager.requestConnectionInfo(channel, new GroupConnectionListener(this, rebootWifi));
    }

    /**
     * Cancels both pending messages so that no stale query or watchdog round fires after success
     * or timeout.
     */
    final void resetRetries() {
        searching = false;
        retryCount = 0;
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    /**
     * A connector still waiting for this device queries the connection info again now that it is
     * known.
     */
    final void updateDevice() {
        if (searching) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Starts discovery once P2P is enabled. Otherwise it only turns Wi-Fi on when it is off and
     * does nothing more.
     */
    final void discoverAndCreateGroup() {
        if (wifiP2pEnabled) {
            peerDiscovery.ensureWifiAndDiscover();
        } else if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
}
