package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Acts only while this device owns the group; otherwise peerAddresses keeps its last value.
 */
final class GroupPeersListener implements WifiP2pManager.PeerListListener {

    final GroupManager group;

    GroupPeersListener(GroupManager group) {
        this.group = group;
    }

    @Override
    public final void onPeersAvailable(WifiP2pDeviceList deviceList) {
        if (group.group != null && group.group.isGroupOwner()) {
            // A fresh set is swapped in so the old one stays intact for the diff. Only CONNECTED
            // devices go into it.
            Set<String> old = group.peerAddresses;
            group.peerAddresses = new HashSet<>();
            for (WifiP2pDevice peer : deviceList.getDeviceList()) {
                if (peer.status == WifiP2pDevice.CONNECTED) {
                    group.peerAddresses.add(peer.deviceAddress);
                    if (!old.contains(peer.deviceAddress) && group.listener != null) {
                        group.listener.onPeerJoined(peer);
                    }
                }
            }
            // Addresses left in the old set are no longer connected
            old.removeAll(group.peerAddresses);
            // Example: old {A, B} and now connected {B, C}. C goes through the per-peer call
            // above, and A is reported lost here.
            for (String deviceAddress : old) {
                if (group.listener != null) {
                    group.listener.onDeviceLost(deviceAddress);
                }
            }
        }
    }
}
