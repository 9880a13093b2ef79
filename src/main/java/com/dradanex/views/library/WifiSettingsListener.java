/*
 * Dialog button listener that opens the system Wi-Fi settings screen, whichever button was
 * pressed.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WifiSettingsListener implements DialogInterface.OnClickListener {

    final TaskGroupActivity activity;

    WifiSettingsListener(TaskGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // The settings screen is started with the new-task flag, so it opens in its own task
        // rather than on this activity's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
