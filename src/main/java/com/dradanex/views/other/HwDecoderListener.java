/*
 * Forwards every check change of the bound compound button to the settings activity's
 * onHwDecoderChanged handler.
 */
package com.dradanex.views.other;

import android.widget.CompoundButton;

final class HwDecoderListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity_ViewBinding binding;
    final SettingsActivity target;

    HwDecoderListener(SettingsActivity_ViewBinding settingsActivity_ViewBinding, SettingsActivity settingsActivity) {
        this.binding = settingsActivity_ViewBinding;
        this.target = settingsActivity;
    }

    /**
     * Only the boolean checked state is handed on; the button argument is ignored and the activity
     * applies the change.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.target.onHwDecoderChanged(z);
    }
}
