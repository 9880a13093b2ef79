/*
 * Forwards every check change of the bound compound button to the settings activity's
 * onPlayLastPosChanged handler.
 */
package com.dradanex.views.other;

import android.widget.CompoundButton;

final class PlayLastPosListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity_ViewBinding binding;
    final SettingsActivity target;

    PlayLastPosListener(SettingsActivity_ViewBinding settingsActivity_ViewBinding, SettingsActivity settingsActivity) {
        this.binding = settingsActivity_ViewBinding;
        this.target = settingsActivity;
    }

    /**
     * Only the new checked state is forwarded; the button argument is dropped, so the activity
     * alone handles the setting.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.target.onPlayLastPosChanged(z);
    }
}
