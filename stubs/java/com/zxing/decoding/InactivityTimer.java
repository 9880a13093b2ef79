package com.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the inactivity timer of the zxing camera client (com.zxing.decoding), which no
 * registry serves. Closes the scanning activity after five minutes without a scan, so the camera
 * is not left running; each onActivity starts the five minutes again.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final Activity activity;
    private final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private ScheduledFuture<?> future;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        // Once shutdown has run, no timer is set here, where the zxing timer has its executor
        // reject the task with RejectedExecutionException.
        if (!executor.isShutdown()) {
            future = executor.schedule(new FinishRunnable(activity), INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    public synchronized void shutdown() {
        cancel();
        executor.shutdownNow();
    }

    private void cancel() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    static final class FinishRunnable implements Runnable {
        private final Activity activity;

        FinishRunnable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // This stub finishes the activity through runOnUiThread, where the zxing
            // FinishListener calls finish() directly on the timer thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "InactivityTimer");
            thread.setDaemon(true);
            return thread;
        }
    }
}
