/*
 * Serves as the positive button of the feedback success dialog; pressing it closes the feedback
 * activity through exitWithoutConfirm, skipping any exit prompt.
 */
package com.dradanex.views.other;

import android.content.DialogInterface;

final class RetryFeedbackListener implements DialogInterface.OnClickListener {
    final SendFeedbackTask task;

    RetryFeedbackListener(SendFeedbackTask sendFeedbackTask) {
        this.task = sendFeedbackTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.task.activity.exitWithoutConfirm();
    }
}
