/*
 * Forwards every check change of the bound compound button to the settings activity's
 * onFilterHiddenChanged handler.
 */
package com.dradanex.views.other;

import android.widget.CompoundButton;

final class FilterHiddenListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity_ViewBinding binding;
    final SettingsActivity target;

    FilterHiddenListener(SettingsActivity_ViewBinding settingsActivity_ViewBinding, SettingsActivity settingsActivity) {
        this.binding = settingsActivity_ViewBinding;
        this.target = settingsActivity;
    }

    /**
     * Only the new checked state is passed on; the button argument is ignored, leaving the
     * activity to apply the setting.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.target.onFilterHiddenChanged(z);
    }
}
