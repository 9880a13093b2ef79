package com.dradanex.views.other;

/**
 * Dispatches to SettingsActivity.onUploadLimitClicked with no arguments and no checks before the
 * call.
 */
final class UploadLimitClickAction extends butterknife.a.a_2 {
    final SettingsActivity_ViewBinding binding;
    final SettingsActivity target;

    UploadLimitClickAction(SettingsActivity_ViewBinding settingsActivity_ViewBinding, SettingsActivity settingsActivity) {
        this.binding = settingsActivity_ViewBinding;
        this.target = settingsActivity;
    }

    @Override
    public final void a() {
        this.target.onUploadLimitClicked();
    }
}
