/*
 * Dialog button listener that leaves the screen by calling the activity's onBackPressed, whichever
 * button fired it.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {

    final TaskGroupActivity activity;

    ExitCancelListener(TaskGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onBackPressed();
    }
}
