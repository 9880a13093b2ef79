/*
 * Dialog button listener that opens the system Wi-Fi settings screen through the member fragment;
 * it acts the same for whichever button index is passed.
 */
package com.dradanex.views.scan;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsClickListener2 implements DialogInterface.OnClickListener {

    WifiSettingsClickListener2(ScanMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        // NEW_TASK opens the settings screen in its own task instead of the fragment's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.fragment.startActivity(intent);
    }

    private final ScanMemberFragment fragment;
}
