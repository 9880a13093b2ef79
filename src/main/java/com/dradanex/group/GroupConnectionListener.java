/*
 * Decides what to do with a connection-info reply for WifiConnector. If a peer device is known, it
 * either removes the group and re-queries after 2 seconds, or marks the connector connected,
 * reports onGroupFormed and clears retries. If no peer device is known, it marks the connector as
 * searching and then either reboots Wi-Fi or falls back to discovery.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.dradanex.XApplication;

final class GroupConnectionListener implements WifiP2pManager.ConnectionInfoListener {

    final WifiConnector group;
    final boolean retry;

    GroupConnectionListener(WifiConnector group, boolean retry) {
        this.group = group;
        this.retry = retry;
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (null != group.peerDevice) {
            GroupSettings settings = GroupSettings.getInstance(XApplication.getInstance());
            if (settings.isRecreateGroup()) {
                String tag = WifiConnector.logTag;
                group.p2pManager.removeGroup(group.channel, new RemoveGroupListener(this));
                group.handler.removeMessages(0);
                group.handler.sendEmptyMessageDelayed(0, 2000L);
            } else {
                String tag = WifiConnector.logTag;
                group.connected = true;
                if (group.callback != null) {
                    NetUtils.getP2pAddress(group.peerDevice.deviceAddress);
                    group.callback.onGroupFormed();
                }
                group.resetRetries();
            }
        } else {
            group.searching = true;
            // A reboot happens only when the caller asked for one and Wi-Fi is on, because
            // GroupManager.rebootWifi works by turning Wi-Fi off.
            if (group.wifiManager.isWifiEnabled() && retry) {
                String tag = WifiConnector.logTag;
                group.groupManager.rebootWifi();
            } else {
                group.discoverAndCreateGroup();
            }
        }
    }
}
