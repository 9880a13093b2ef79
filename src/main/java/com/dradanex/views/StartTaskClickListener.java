/*
 * Dialog button handler that starts validating the activity's task-info JSON in a fresh
 * ValidateTaskTask, storing it in acceptTask so the dismiss listener can check its status.
 */
package com.dradanex.views;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class StartTaskClickListener implements DialogInterface.OnClickListener {

    final ConfirmPassiveTaskActivity activity;

    StartTaskClickListener(ConfirmPassiveTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int arg1) {
        // An unfinished earlier validation is cancelled with interruption before it is replaced.
        if (activity.acceptTask != null && activity.acceptTask.getStatus() != AsyncTask.Status.FINISHED) {
            activity.acceptTask.cancel(true);
        }
        // An AsyncTask instance can be executed only once, so each click builds a new one.
        activity.acceptTask = activity.new ValidateTaskTask(activity);
        activity.acceptTask.execute(activity.taskInfoJson);
    }

}
