/*
 * Routes clicks on the bound view to the settings activity's onUploadLimitClicked, taking no
 * arguments from the view.
 */
package com.dradanex.views.other;

import android.view.View;
import butterknife.internal.DebouncingOnClickListener;

final class UploadLimitClickAction extends DebouncingOnClickListener {
    final SettingsActivity_ViewBinding binding;
    final SettingsActivity target;

    UploadLimitClickAction(SettingsActivity_ViewBinding settingsActivity_ViewBinding, SettingsActivity settingsActivity) {
        this.binding = settingsActivity_ViewBinding;
        this.target = settingsActivity;
    }

    /**
     * The Butterknife base class filters rapid repeat clicks before this method runs, so one tap
     * normally triggers one call.
     */
    @Override
    public final void doClick(View v) {
        this.target.onUploadLimitClicked();
    }
}
