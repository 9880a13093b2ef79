package com.dradanex.views.other;

/**
 * Dispatches to SettingsActivity.onDownloadLimitClicked with no arguments and no checks before the
 * call.
 */
final class DownloadLimitClickAction extends butterknife.a.a_2 {
    final SettingsActivity_ViewBinding binding;
    final SettingsActivity target;

    DownloadLimitClickAction(SettingsActivity_ViewBinding settingsActivity_ViewBinding, SettingsActivity settingsActivity) {
        this.binding = settingsActivity_ViewBinding;
        this.target = settingsActivity;
    }

    @Override
    public final void a() {
        this.target.onDownloadLimitClicked();
    }
}
