/*
 * Receives the outcome of the removeGroup call that GroupConnectionListener makes. Neither branch
 * changes state, so the 2-second re-query scheduled alongside it runs either way.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pManager;

final class RemoveGroupListener implements WifiP2pManager.ActionListener {

    final GroupConnectionListener parent;

    RemoveGroupListener(GroupConnectionListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess() {
        String tag = WifiConnector.logTag;
    }

    @Override
    public final void onFailure(int reason) {
        String tag = WifiConnector.logTag;
    }
}
