/*
 * Deferred task that adds a view for one group device to the member fragment, and skips the work
 * if the fragment has been detached by the time it runs.
 */
package com.dradanex.views.scan;

import com.dradanex.group.GroupDevice;

final class GroupAddRunnable implements Runnable {

    GroupAddRunnable(ScanMemberFragment fragment, GroupDevice groupDevice) {
        this.fragment = fragment;
        this.group = groupDevice;
    }

    public final void run() {
        // Only touch the fragment while it is still attached.
        if (this.fragment.isAdded()) {
            this.fragment.addPeerView(group);
        }
    }

    private final ScanMemberFragment fragment;
    private final GroupDevice group;
}
