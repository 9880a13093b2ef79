/*
 * Cancels the feedback activity's submit task when the progress dialog is cancelled, for example
 * with the back key, since that dialog is cancelable.
 */
package com.dradanex.views.other;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class CancelFeedbackListener implements DialogInterface.OnCancelListener {
    final SendFeedbackTask task;

    CancelFeedbackListener(SendFeedbackTask sendFeedbackTask) {
        this.task = sendFeedbackTask;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The null and FINISHED checks skip a task that was never set or has already completed;
        // cancel(true) may also interrupt the running request thread.
        if (this.task.activity.submitTask != null && this.task.activity.submitTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.task.activity.submitTask.cancel(true);
        }
    }
}
