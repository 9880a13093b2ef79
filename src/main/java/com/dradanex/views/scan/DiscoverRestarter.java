/*
 * Restarts peer discovery, pausing group tasks, when posted after a discovery timeout, but only
 * while the fragment is still attached to its activity.
 */
package com.dradanex.views.scan;

import com.dradanex.group.CooperationManager;

final class DiscoverRestarter implements Runnable {
    final ScanReceiver receiver;

    DiscoverRestarter(ScanReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {

        if (receiver.fragment.isAdded()) {
            CooperationManager cooperationManager = CooperationManager
                    .getInstance(receiver.fragment.getContext());
            cooperationManager.discoverAndPauseTasks();
        }
    }
}
