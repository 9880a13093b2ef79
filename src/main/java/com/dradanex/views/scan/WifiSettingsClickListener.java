/*
 * Dialog button handler that opens the system Wi-Fi settings screen from the fragment, offered
 * when a failed connection happened on 5 GHz Wi-Fi.
 */
package com.dradanex.views.scan;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    final ScanMemberFragment fragment;

    WifiSettingsClickListener(ScanMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }
}
