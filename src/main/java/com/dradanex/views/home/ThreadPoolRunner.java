/*
 * Executor that hands every runnable to AsyncTask's shared thread pool, so tasks run in parallel;
 * the fragment it holds is not read here.
 */
package com.dradanex.views.home;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

final class ThreadPoolRunner implements Executor {

    final LocalMediaFragment owner;

    ThreadPoolRunner(LocalMediaFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void execute(Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }
}
