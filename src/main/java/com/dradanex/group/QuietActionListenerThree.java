/*
 * Action listener with empty success and failure callbacks, given to P2pController requests whose
 * result needs no follow-up.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pManager;

final class QuietActionListenerThree implements WifiP2pManager.ActionListener {
    final P2pController group;

    QuietActionListenerThree(P2pController p2pController) {
        this.group = p2pController;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(int i) {
    }
}
