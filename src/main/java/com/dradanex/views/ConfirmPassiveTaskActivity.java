/*
 * Parses the shared task from the intent. It closes at once if the JSON is unreadable or names no
 * remote peer; otherwise it shows a dialog that cannot be cancelled, titled with the peer's name
 * and showing the task url. ValidateTaskTask passes the JSON it is given to
 * CooperationService.handlePassiveTask with false, then finishes the activity once that call
 * returns.
 */
package com.dradanex.views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.group.CooperationService;
import com.dradanex.model.PassiveRecvTask;
import com.google.gson.JsonSyntaxException;

/**
 * Asks whether to join a task a group member shares (the JSON in "extra.passive_task_info"). Sure
 * creates the task in the background and closes the screen when done; cancel answers the peer.
 */
public class ConfirmPassiveTaskActivity extends Activity {
    String taskInfoJson;
    PassiveRecvTask passiveTask;
    AsyncTask<String, Void, Boolean> acceptTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskInfoJson = getIntent().getStringExtra("extra.passive_task_info");
        try {
            // Malformed JSON is caught and treated the same as absent data. Gson also yields null
            // for a null string.
            passiveTask = XApplication.gson.fromJson(taskInfoJson, PassiveRecvTask.class);
        } catch (JsonSyntaxException e) {
            passiveTask = null;
        }
        // Without a peer there is nothing to confirm, since the title needs the peer's name.
        if (passiveTask == null || passiveTask.getRemotePeer() == null) {
            finish();
            return;
        }
        String title = getString(R.string.passive_task_confirm_title_format, passiveTask.getRemotePeer().name);
        // setCancelable(false) means back and outside taps do not close the dialog; only the
        // buttons do. Any dismissal still reaches FinishOnDismissListener.
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(passiveTask.getUrl())
                .setCancelable(false)
                .setPositiveButton(R.string.sure, new StartTaskClickListener(this))
                .setNegativeButton(R.string.cancel, new ConfirmClickListener(this))
                .setOnDismissListener(new FinishOnDismissListener(this))
                .show();
    }

    final class ValidateTaskTask extends AsyncTask<String, Void, Boolean> {
        final ConfirmPassiveTaskActivity activity;

        ValidateTaskTask(ConfirmPassiveTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread. params[0] is the task JSON handed to execute.
            return CooperationService.handlePassiveTask(activity.getApplicationContext(), params[0], false);
        }

        @Override
        protected void onPostExecute(Boolean accepted) {
            // Runs on the main thread and finishes the screen whatever value handlePassiveTask
            // returned.
            activity.finish();
        }
    }
}
