/*
 * Sends the result of a group-creation request back to the P2pController: success calls
 * onGroupCreated, and any failure code calls scheduleRetry.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pManager;

final class GroupCreateListener implements WifiP2pManager.ActionListener {
    final P2pController group;

    GroupCreateListener(P2pController p2pController) {
        this.group = p2pController;
    }

    @Override
    public final void onSuccess() {
        this.group.onGroupCreated();
    }

    @Override
    public final void onFailure(int i) {
        this.group.scheduleRetry();
    }
}
