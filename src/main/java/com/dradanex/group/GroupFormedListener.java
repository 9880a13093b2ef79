/*
 * Handles the connection info requested once the p2p link comes up. It stores the info on the
 * group manager and, when a group has formed, asks for the group details.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

final class GroupFormedListener implements WifiP2pManager.ConnectionInfoListener {

    final P2pStateReceiver receiver;

    GroupFormedListener(P2pStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
        // Stored even when no group formed, which replaces what was there before.
        receiver.controller.groupInfo = p2pInfo;
        if (p2pInfo.groupFormed) {
            GroupManager controller = receiver.controller;
            controller.p2pManager.requestGroupInfo(controller.channel, new GroupInfoWatcher(controller));
        }
    }
}
