/*
 * Dialog button handler that deletes rows at the traffic-stats content URI through the
 * application's content resolver, whichever button triggered it.
 */
package com.dradanex.views.home;

import android.content.DialogInterface;

import com.dradanex.provider.TaskContract;

final class ClearTasksClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ClearTasksClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No selection or arguments are passed, so the delete is not narrowed to any subset of
        // that URI.
        this.activity.getApplication().getContentResolver().delete(TaskContract.TrafficStats.CONTENT_URI, null, null);
    }
}
