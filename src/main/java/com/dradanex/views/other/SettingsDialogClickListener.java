/*
 * Dialog click handler that calls the settings activity's onTick for any button, since the which
 * argument is never checked.
 */
package com.dradanex.views.other;

import android.content.DialogInterface;

final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsDialogClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.onTick();
    }
}
