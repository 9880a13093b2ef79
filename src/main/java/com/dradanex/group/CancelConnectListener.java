/*
 * Receives the result of the cancel-connect request made by GroupManager.cancelConnect, and
 * ignores both success and failure.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pManager;

final class CancelConnectListener implements WifiP2pManager.ActionListener {

    final GroupManager group;

    CancelConnectListener(GroupManager group) {
        this.group = group;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(int reason) {
    }
}
