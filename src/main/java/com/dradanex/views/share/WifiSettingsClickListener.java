/*
 * Dialog button handler that opens the system Wi-Fi settings screen from the share group activity.
 */
package com.dradanex.views.share;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsClickListener implements DialogInterface.OnClickListener
{
    final ShareGroupActivity activity;

    WifiSettingsClickListener(ShareGroupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // Starts the settings screen as a new task rather than stacking it onto the app's own
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
