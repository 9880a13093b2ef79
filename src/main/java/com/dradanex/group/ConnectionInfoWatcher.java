/*
 * Watches connection info for PeerDiscovery. It restarts discovery only when no group has formed,
 * a retry is pending and automatic peer discovery is enabled. It does this by posting message 1 to
 * the discovery handler 2 seconds later, in place of any start message already queued.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

final class ConnectionInfoWatcher implements WifiP2pManager.ConnectionInfoListener {

    final PeerDiscovery discovery;

    ConnectionInfoWatcher(PeerDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (!info.groupFormed && discovery.pendingRetry
                && GroupSettings.getInstance(discovery.context).isAutoDiscoverPeers()) {
            discovery.handler.removeMessages(1);
            discovery.handler.sendEmptyMessageDelayed(1, 2000L);
        }
    }
}
