/*
 * Deferred retry of addPeerView for one peer, skipped if the fragment has been detached while
 * waiting, since adding needs its views and resources.
 */
package com.dradanex.views.scan;

import com.dradanex.group.GroupDevice;

final class PeerAddRunnable implements Runnable {
    final ScanMemberFragment fragment;

    final GroupDevice peer;

    PeerAddRunnable(ScanMemberFragment fragment, GroupDevice peer) {
        this.fragment = fragment;
        this.peer = peer;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.addPeerView(peer);
        }
    }
}
