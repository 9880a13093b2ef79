/*
 * Runs the application's sendFlushMessageIfBackground call on a separate thread, started on each
 * activity start.
 */
package com.dradanex;

final class ForegroundCheckThread extends Thread {

    final ActivityLifecycleTracker owner;

    ForegroundCheckThread(ActivityLifecycleTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.application.sendFlushMessageIfBackground();
    }
}
