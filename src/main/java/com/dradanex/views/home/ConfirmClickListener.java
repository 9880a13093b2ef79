/*
 * Dialog button handler that passes its MainActivity to MainActivity.deleteAllTasks; it does not
 * look at the dialog or the pressed button.
 */
package com.dradanex.views.home;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.deleteAllTasks(activity);
    }
}
