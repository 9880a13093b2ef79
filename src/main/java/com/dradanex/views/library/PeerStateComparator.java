/*
 * Comparator used to sort a task's peers for display: peers in state 1 come first, and ties are
 * broken by name in natural String order.
 */
package com.dradanex.views.library;

import com.dradanex.group.jni.ShpManager.CooperatePeerInfo;

import java.util.Comparator;

final class PeerStateComparator implements Comparator<CooperatePeerInfo> {
    final MembersPresenter presenter;

    PeerStateComparator(MembersPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final int compare(CooperatePeerInfo peerOne, CooperatePeerInfo peerTwo) {
        int result;
        if (peerOne.state == 1 && peerTwo.state != 1) {
            result = -1;
        } else if (peerOne.state != 1 && peerTwo.state == 1) {
            result = 1;
        } else {
            // Both names must be non-null; a null name on the left side throws
            // NullPointerException. For example, two state-0 peers "b" and "a" sort as "a", "b".
            result = peerOne.name.compareTo(peerTwo.name);
        }
        return result;
    }
}
