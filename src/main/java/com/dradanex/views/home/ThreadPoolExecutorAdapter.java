/*
 * An Executor that passes each command to AsyncTask's shared thread pool, so submitted work can
 * run in parallel.
 */
package com.dradanex.views.home;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

final class ThreadPoolExecutorAdapter implements Executor {
    final LocalLibraryFragment fragment;

    ThreadPoolExecutorAdapter(LocalLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void execute(Runnable command) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(command);
    }
}
