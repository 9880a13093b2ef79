/*
 * Routes PeerDiscovery events into GroupManager. Each new peer list goes to the listener, and a
 * discovery timeout starts the session's retry when a target exists, or otherwise calls
 * onRetryNeeded.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.List;

final class DiscoveryCallbacks implements PeerDiscovery.DiscoveryListener {

    final GroupManager group;

    DiscoveryCallbacks(GroupManager group) {
        this.group = group;
    }

    @Override
    public final void onPeersFound(List<WifiP2pDevice> list) {
        if (group.listener != null) {
            group.listener.onPeersChanged(list);
        }
        P2pController session = group.session;
        // If the pending target appears in the list and no cancel is pending, the session's
        // message 0 is rescheduled to run one second from now.
        if (session.targetAddress != null && !session.cancelPending) {
            for (WifiP2pDevice device : list) {
                if (device.deviceAddress.equals(session.targetAddress)) {
                    session.helper.reset();
                    session.handler.removeMessages(0);
                    session.handler.sendEmptyMessageDelayed(0, 1000L);
                }
            }
        }
    }

    @Override
    public final void onDiscoveryTimeout() {
        if (group.session.hasTarget()) {
            group.session.scheduleRetry();
        } else if (group.listener != null) {
            group.listener.onRetryNeeded();
        }
    }
}
