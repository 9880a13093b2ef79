package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * Both outcomes are ignored, and manager state is left unchanged either way.
 */
final class LeaveGroupListener implements WifiP2pManager.ActionListener {

    final GroupManager group;

    LeaveGroupListener(GroupManager group) {
        this.group = group;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(int reason) {
    }
}
