/*
 * Handles Wi-Fi P2P connection info for a P2pController. It stores the latest info on the
 * controller. When a group has formed while a target address is set, it reports one connection
 * through the controller's callback and then resets the controller's state.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

final class ConnectionInfoHandler implements WifiP2pManager.ConnectionInfoListener {
    final P2pController group;

    ConnectionInfoHandler(P2pController p2pController) {
        this.group = p2pController;
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        this.group.connectionInfo = wifiP2pInfo;
        if (wifiP2pInfo.groupFormed && this.group.targetAddress != null) {
            WifiP2pDevice findDevice = this.group.helper.findPeer(this.group.targetAddress);
            // status 0 is WifiP2pDevice.CONNECTED
            if (!(this.group.selfDevice == null || findDevice == null || findDevice.status != 0 || this.group.enabled)) {
                // After enabled is set, the check above fails on later info, so no second report
                // is made until something clears the flag, as GroupFormedResetListener does.
                this.group.enabled = true;
                if (this.group.callback != null) {
                    String p2pAddress = NetUtils.getP2pAddress(this.group.selfDevice.deviceAddress);
                    this.group.callback.onConnected(wifiP2pInfo.groupOwnerAddress.getHostAddress().toLowerCase(), p2pAddress);
                }
            }
            this.group.resetState();
        }
    }
}
