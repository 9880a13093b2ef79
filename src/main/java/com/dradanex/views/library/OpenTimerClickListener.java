/*
 * Opens the task timer screen for the detail activity's task hash with request code 1, so that the
 * detail activity receives the result.
 */
package com.dradanex.views.library;

import android.content.Intent;
import android.view.View;

final class OpenTimerClickListener implements View.OnClickListener {
    final TaskDetailActivity activity;

    OpenTimerClickListener(TaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = TaskTimerActivity.newIntent(activity.getContext(), activity.taskInfo.getTaskHash());
        activity.startActivityForResult(intent, 1);
    }
}
