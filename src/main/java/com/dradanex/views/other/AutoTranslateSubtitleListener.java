/*
 * Forwards every check change of the bound compound button to the settings activity's
 * onAutoTranslateSubtitleChanged handler.
 */
package com.dradanex.views.other;

import android.widget.CompoundButton;

final class AutoTranslateSubtitleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity_ViewBinding binding;
    final SettingsActivity target;

    AutoTranslateSubtitleListener(SettingsActivity_ViewBinding settingsActivity_ViewBinding, SettingsActivity settingsActivity) {
        this.binding = settingsActivity_ViewBinding;
        this.target = settingsActivity;
    }

    /**
     * Only the boolean checked state is forwarded; the activity handler does the work, so this
     * listener keeps no state of its own.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.target.onAutoTranslateSubtitleChanged(z);
    }
}
