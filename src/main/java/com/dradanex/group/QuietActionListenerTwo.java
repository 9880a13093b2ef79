/*
 * Action listener that ignores both outcomes; a P2pController request passed this listener gets no
 * reaction to success or to any failure code.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pManager;

final class QuietActionListenerTwo implements WifiP2pManager.ActionListener {
    final P2pController group;

    QuietActionListenerTwo(P2pController p2pController) {
        this.group = p2pController;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(int i) {
    }
}
