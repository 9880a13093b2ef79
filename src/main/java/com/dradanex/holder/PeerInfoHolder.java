/*
 * Pairs a task hash with one cooperating peer's info; both references are kept as passed in.
 */
package com.dradanex.holder;

import com.dradanex.group.jni.ShpManager;

public final class PeerInfoHolder {
    public final String taskHash;
    public final ShpManager.CooperatePeerInfo peerInfo;

    public PeerInfoHolder(String taskHash, ShpManager.CooperatePeerInfo peerInfo) {
        this.taskHash = taskHash;
        this.peerInfo = peerInfo;
    }
}
