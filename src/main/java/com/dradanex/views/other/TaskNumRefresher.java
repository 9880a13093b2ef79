/*
 * On confirmation, rereads the stored maximum running task count from AppPreferences and shows it
 * as plain decimal text in the settings activity's tvTaskNum view.
 */
package com.dradanex.views.other;

import com.dradanex.ui.OnConfirmListener;
import com.dradanex.util.AppPreferences;

final class TaskNumRefresher implements OnConfirmListener {
    final SettingsActivity activity;

    TaskNumRefresher(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onConfirm() {
        this.activity.tvTaskNum.setText(String.valueOf(AppPreferences.getInstance(this.activity.getApplicationContext()).getMaxRunningTask()));
    }
}
