/*
 * Handles the download button: asks the current presenter to resume the task, then opens the main
 * screen on the task tab with an "online" extra set to true and closes the add screen.
 */
package com.dradanex.views.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradanex.views.home.MainActivity;

final class DownloadClickListener implements View.OnClickListener {

  final AddTaskActivity activity;

  DownloadClickListener(AddTaskActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    ((AddTaskPresenter)activity.presenter).resumeTask();

    Intent intent = MainActivity.createIntent(activity.getContext(),
        MainActivity.HomeTab.TASK);
    Bundle extras = new Bundle();
    extras.putBoolean("online", true);
    intent.putExtras(extras);
    activity.startActivity(intent);
    activity.finish();
  }

}
