/*
 * Runs PeerDiscovery's delayed work. Message 1 issues a discoverPeers request on the shared
 * channel. Message 2 ends the 60-second discovery window: it clears the pending state and queued
 * messages before telling the listener.
 */
package com.dradanex.group;

import android.os.Handler;
import android.os.Message;

final class DiscoveryHandler extends Handler {

    final PeerDiscovery discovery;

    DiscoveryHandler(PeerDiscovery discovery) {
        super();
        this.discovery = discovery;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // 1: start peer discovery, 2: discovery timed out
        if (1 == message.what) {
            discovery.p2pManager.discoverPeers(discovery.channel, new DiscoverListener(discovery));
        } else if (2 == message.what) {
            discovery.reset();
            if (discovery.listener != null) {
                discovery.listener.onDiscoveryTimeout();
            }
        }
    }
}
