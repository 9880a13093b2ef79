/*
 * Clears the P2pController's enabled flag whenever connection info shows no formed group, so
 * ConnectionInfoHandler can report a later connection again; a formed group leaves the flag
 * unchanged.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

final class GroupFormedResetListener implements WifiP2pManager.ConnectionInfoListener {
    final P2pController group;

    GroupFormedResetListener(P2pController p2pController) {
        this.group = p2pController;
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        if (!wifiP2pInfo.groupFormed) {
            this.group.enabled = false;
        }
    }
}
