/*
 * Forwards every check change of the bound compound button to the group config activity's
 * onCreateRebootWifiChanged handler.
 */
package com.dradanex.views.other;

import android.widget.CompoundButton;

final class CreateRebootWifiListener implements CompoundButton.OnCheckedChangeListener {
    final GroupConfigActivity_ViewBinding binding;
    final GroupConfigActivity target;

    CreateRebootWifiListener(GroupConfigActivity_ViewBinding groupConfigActivity_ViewBinding, GroupConfigActivity groupConfigActivity) {
        this.binding = groupConfigActivity_ViewBinding;
        this.target = groupConfigActivity;
    }

    /**
     * Only the new checked state is passed on; the button argument is ignored, so the activity
     * decides how to apply it.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.target.onCreateRebootWifiChanged(z);
    }
}
