/*
 * Executor that hands every command to AsyncTask's shared thread pool, so tasks started through it
 * run concurrently rather than waiting on AsyncTask's default one-at-a-time queue.
 */
package com.dradanex.views.group;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

final class AsyncTaskExecutor implements Executor {
    final LocalLibraryFragment fragment;

    AsyncTaskExecutor(LocalLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void execute(Runnable command) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(command);
    }
}
