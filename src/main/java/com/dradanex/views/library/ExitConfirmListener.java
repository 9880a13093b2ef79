/*
 * Dialog button listener that calls the activity's onBackPressed, closing the screen for any
 * button index passed in.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final TaskGroupActivity activity;

    ExitConfirmListener(TaskGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onBackPressed();
    }
}
