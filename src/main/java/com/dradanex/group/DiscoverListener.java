/*
 * Receives the result of the discoverPeers request that DiscoveryHandler issues for message 1, and
 * ignores both success and failure.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pManager;

final class DiscoverListener implements WifiP2pManager.ActionListener {

    final PeerDiscovery discovery;

    DiscoverListener(PeerDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(int reason) {
    }
}
