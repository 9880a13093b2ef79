/*
 * Handles the connection info requested after the p2p link drops. It tells the group manager's
 * listener that there is no group owner, but only when no group remains.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

final class GroupLeftListener implements WifiP2pManager.ConnectionInfoListener {

    final P2pStateReceiver receiver;

    GroupLeftListener(P2pStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
        if (!p2pInfo.groupFormed) {
            if (receiver.controller.listener != null) {
                receiver.controller.listener.onGroupOwnerChanged(null);
            }
        }
    }
}
