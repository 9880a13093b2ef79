/*
 * Runs each submitted Runnable on Android's shared AsyncTask.THREAD_POOL_EXECUTOR, so the work
 * goes to background pool threads rather than the caller's thread.
 */
package com.dradanex.service;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

final class AsyncTaskExecutor implements Executor {
    final TaskUpdateService service;

    AsyncTaskExecutor(TaskUpdateService service) {
        this.service = service;
    }

    @Override
    public final void execute(Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }
}
