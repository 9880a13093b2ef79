/*
 * Relays P2pController events to GroupManager's listener. onConnected delivers its peer address
 * and message as onMessageReceived, and a cancelled connect is reported with the matching device
 * from the last peer list.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pDevice;

final class SessionCallbacks implements P2pController.ControllerCallback {

    final GroupManager group;

    SessionCallbacks(GroupManager group) {
        this.group = group;
    }

    @Override
    public final void onConnected(String peerAddress, String message) {
        if (group.listener != null) {
            group.listener.onMessageReceived(peerAddress, message);
        }
    }

    @Override
    public final void onConnectCancelled(String peerAddress) {
        if (group.listener != null) {
            WifiP2pDevice peer = group.findPeer(peerAddress);
            // A peer missing from the list is reported as a bare device that carries only the
            // address, so the listener never receives null.
            if (peer == null) {
                peer = new WifiP2pDevice();
                peer.deviceAddress = peerAddress;
            }
            group.listener.onConnectCancelled(peer);
        }
    }
}
