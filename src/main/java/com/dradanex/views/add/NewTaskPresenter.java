/*
 * Presenter for http or https sources. On a start with no task, it clears the view, then posts a
 * DemoTaskRunnable 2000 ms later that fills a task and shows it.
 */
package com.dradanex.views.add;

import android.os.Handler;

public final class NewTaskPresenter extends AddTaskPresenter {
  @Override
  public final void showEmptyState() {
    super.showEmptyState();

    // A handler created here uses the calling thread's looper, so the runnable later runs on that
    // same thread.
    Handler handler = new Handler();
    handler.postDelayed(new DemoTaskRunnable(this), 2000);
  }

  @Override
  public final void setSelectedFiles(int[] selectedIndices) {

  }

  @Override
  public final void resumeTask() {

  }

  @Override
  public final void playStream() {

  }
}
