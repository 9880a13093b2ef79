/*
 * Action listener whose success and failure callbacks are both empty, so a P2pController request
 * that uses it goes on without acting on its outcome.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pManager;

final class QuietActionListener implements WifiP2pManager.ActionListener {
    final P2pController group;

    QuietActionListener(P2pController p2pController) {
        this.group = p2pController;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(int i) {
    }
}
