/*
 * Counts started activities on the shared application object and, on each activity start, runs a
 * background check through ForegroundCheckThread. Only the start and stop callbacks do any work;
 * the others are empty.
 */
package com.dradanex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    final XApplication application;

    ActivityLifecycleTracker(XApplication application) {
        this.application = application;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Incremented here and decremented in onActivityStopped, so the count is the number of
        // activities that are started but not yet stopped.
        application.activeTaskCount += 1;
        new ForegroundCheckThread(this).start();
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        application.activeTaskCount -= 1;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
