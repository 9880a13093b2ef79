/*
 * On confirmation, reads the saved download limit from AppPreferences, shows it in tvDownloadLimit
 * as text built by DownloadLimitDialog.formatSpeed, and applies it to ShpManager.
 */
package com.dradanex.views.other;

import com.dradanex.group.jni.ShpManager;
import com.dradanex.ui.DownloadLimitDialog;
import com.dradanex.ui.OnConfirmListener;
import com.dradanex.util.AppPreferences;

final class DownloadLimitRefresher implements OnConfirmListener {
    final SettingsActivity activity;

    DownloadLimitRefresher(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onConfirm() {
        long settingDownloadLimit = AppPreferences.getInstance(this.activity.getApplicationContext()).getDownloadLimit();
        this.activity.tvDownloadLimit.setText(DownloadLimitDialog.formatSpeed(settingDownloadLimit));
        // The long preference is narrowed to int here, which keeps only its low 32 bits, so a
        // value above Integer.MAX_VALUE reaches ShpManager changed.
        ShpManager.setDownloadLimit((int) settingDownloadLimit);
    }
}
