/*
 * Closes the confirm activity when its dialog is dismissed, unless an accept task is still pending
 * or running.
 */
package com.dradanex.views;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    final ConfirmPassiveTaskActivity activity;

    FinishOnDismissListener(ConfirmPassiveTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface arg0) {
        // A null task means none was started, so the activity finishes at once.
        if (activity.acceptTask == null || activity.acceptTask.getStatus() == AsyncTask.Status.FINISHED) {
            activity.finish();
        }
    }

}
