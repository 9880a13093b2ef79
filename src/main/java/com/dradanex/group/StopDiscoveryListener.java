/*
 * Receives the outcome of stopPeerDiscovery. stopDiscovery has already reset local state, so both
 * results are ignored.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pManager;

final class StopDiscoveryListener implements WifiP2pManager.ActionListener {

    final PeerDiscovery discovery;

    StopDiscoveryListener(PeerDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(int reason) {
    }
}
