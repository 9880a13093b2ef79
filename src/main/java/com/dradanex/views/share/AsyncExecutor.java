/*
 * Executor that hands every submitted command to the shared AsyncTask thread pool, so tasks
 * started with it can run in parallel rather than one after another.
 */
package com.dradanex.views.share;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

final class AsyncExecutor implements Executor {
    final ShareStatusHandler handler;

    AsyncExecutor(ShareStatusHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable command) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(command);
    }
}
