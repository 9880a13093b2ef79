/*
 * The which argument indexes targets, whose order matches the dialog labels. The new intent is
 * pinned to that app's activity by package and class name, so no chooser appears.
 */
package com.dradanex.views.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

/**
 * Sends the share message to the chosen app and closes the screen.
 */
final class ShareAppTargetListener implements DialogInterface.OnClickListener {
    final ShareAppActivity activity;

    ShareAppTargetListener(ShareAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityInfo info = activity.targets.get(which).activityInfo;
        Intent intent = activity.createShareIntent();
        intent.setClassName(info.packageName, info.name);
        activity.startActivity(intent);
        // The screen closes as soon as the chosen app has been started.
        activity.finish();
    }
}
