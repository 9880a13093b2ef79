package com.dradanex.views.other;

/**
 * Dispatches to SettingsActivity.onTaskNumClicked with no arguments and no checks first.
 */
final class TaskNumClickAction extends butterknife.a.a_2 {
    final SettingsActivity_ViewBinding binding;
    final SettingsActivity target;

    TaskNumClickAction(SettingsActivity_ViewBinding settingsActivity_ViewBinding, SettingsActivity settingsActivity) {
        this.binding = settingsActivity_ViewBinding;
        this.target = settingsActivity;
    }

    @Override
    public final void a() {
        this.target.onTaskNumClicked();
    }
}
