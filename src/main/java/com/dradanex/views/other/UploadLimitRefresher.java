/*
 * On confirmation, reads the saved upload limit from AppPreferences, shows it in tvUploadLimit
 * using DownloadLimitDialog.formatSpeed, and applies it to ShpManager.
 */
package com.dradanex.views.other;

import com.dradanex.group.jni.ShpManager;
import com.dradanex.ui.DownloadLimitDialog;
import com.dradanex.ui.OnConfirmListener;
import com.dradanex.util.AppPreferences;

final class UploadLimitRefresher implements OnConfirmListener {
    final SettingsActivity activity;

    UploadLimitRefresher(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onConfirm() {
        long settingUploadLimit = AppPreferences.getInstance(this.activity.getApplicationContext()).getUploadLimit();
        this.activity.tvUploadLimit.setText(DownloadLimitDialog.formatSpeed(settingUploadLimit));
        // The long preference is narrowed to int, keeping only its low 32 bits, so a value above
        // Integer.MAX_VALUE reaches ShpManager changed.
        ShpManager.setUploadLimit((int) settingUploadLimit);
    }
}
