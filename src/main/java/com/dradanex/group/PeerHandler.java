/*
 * Runs GroupManager2's timed work by message code. Code 0 waits for a connecting peer to become
 * enabled, and 1 ends a connection attempt as timed out. Codes 2 and 3 form an idle check that
 * releases the group after TimeoutConfig.timeoutMillis of idleness. Code 4 removes group peers
 * whose link stays down across two checks. Each branch posts to group.handler again to continue
 * its cycle.
 */
package com.dradanex.group;

import android.os.Handler;
import android.os.Message;

import com.dradanex.TimeoutConfig;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.group.jni.ShpManager.PeerInfo;

final class PeerHandler extends Handler {

    final GroupManager2 group;

    PeerHandler(GroupManager2 gm2) {
        super();

        this.group = gm2;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            String remoteIp = (String) msg.obj;
            PeerInfo peer = GroupManager2.findEnabledPeer(remoteIp);
            if (null != peer) {
                if (group.connectingPeer != null) {
                    ShpManager.sendDataToPeer(remoteIp, group.pendingTaskHash);
                }
                if (null != group.listener) {
                    group.listener.onGroupPeerAdded(peer);
                }
                group.resetConnecting();
            } else {
                // The same address is tried again after 1000 ms, so the lookup repeats each second
                // until the peer is enabled.
                Message repMsg = group.handler.obtainMessage(0, remoteIp);
                group.handler.sendMessageDelayed(repMsg, 1000);
            }
        } else if (msg.what == 1) {
            if (null != group.connectingPeer && null != group.listener) {
                GroupDevice gDevice = GroupManager2.toGroupDevice(group.connectingPeer);
                group.wifiP2p.cancelConnect();
                group.listener.onAddGroupFailed(gDevice,
                        GroupManager2.AddFailedReason.CONNECT_TIMEOUT);
            }
            group.wifiP2p.cancelConnect();
            group.resetConnecting();
        } else if (msg.what == 2) {
            if (GroupManager2.isGroupIdle(group)) {
                group.handler.removeMessages(2);
                // A negative timeout leaves message 3 unposted, so idleness never releases the
                // group. For example, 30000 releases the group 30 s after an idle check if it is
                // still idle then.
                if (TimeoutConfig.timeoutMillis >= 0) {
                    group.handler.removeMessages(3);
                    group.handler.sendEmptyMessageDelayed(3, TimeoutConfig.timeoutMillis);
                }
            } else {
                // While the group is busy, a pending release is cancelled and idleness is checked
                // again in 5 s.
                group.handler.removeMessages(3);
                group.handler.sendEmptyMessageDelayed(2, 5000);
            }
        } else if (msg.what == 3) {
            if (GroupManager2.isGroupIdle(group)) {
                group.handler.removeMessages(3);
                group.release();
            } else {
                // Activity resumed during the wait, so this falls back to 5 s polling with message
                // 2.
                group.handler.sendEmptyMessageDelayed(2, 5000);
            }
        } else if (msg.what == 4) {
            // A peer whose p2p link is down is removed only if it is still down on the next check.
            for (PeerInfo peer : ShpManager.getGroupPeers()) {
                // Example: a peer found down on one pass is marked; if it is still down 8 s later
                // it is removed with LOCAL_LINK_FAIL, and either way its mark is cleared.
                if (group.pendingRemovals.contains(peer.did)) {
                    if (!group.wifiP2p.isPeerConnected(peer.did)) {
                        ShpManager.removeGroupPeer(peer.did, ShpManager.Reason.LOCAL_LINK_FAIL);
                    }
                    group.pendingRemovals.remove(peer.did);
                } else {
                    if (!group.wifiP2p.isPeerConnected(peer.did)) {
                        group.pendingRemovals.add(peer.did);
                    }
                }
            }
            // Polling continues only while marks remain.
            if (group.pendingRemovals.size() > 0) {
                group.handler.sendEmptyMessageDelayed(4, 8000);
            }
        }
    }
}
