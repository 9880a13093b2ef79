/*
 * Stores the latest group in GroupManager.group, even when it is null. For a non-null group it
 * reports the owner to the listener and requests the peer list, which GroupPeersListener then
 * compares with the previous set of connected members.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

final class GroupInfoWatcher implements WifiP2pManager.GroupInfoListener {

    final GroupManager group;

    GroupInfoWatcher(GroupManager group) {
        this.group = group;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
        group.group = wifiP2pGroup;
        if (wifiP2pGroup == null) {
            return;
        }
        if (group.listener != null) {
            group.listener.onGroupOwnerChanged(wifiP2pGroup.getOwner());
        }
        group.p2pManager.requestPeers(group.channel, new GroupPeersListener(group));
    }
}
