/*
 * Forwards every check change of the bound compound button to the group config activity's
 * onDiscoverPeersChanged handler.
 */
package com.dradanex.views.other;

import android.widget.CompoundButton;

final class DiscoverPeersListener implements CompoundButton.OnCheckedChangeListener {
    final GroupConfigActivity_ViewBinding binding;
    final GroupConfigActivity target;

    DiscoverPeersListener(GroupConfigActivity_ViewBinding groupConfigActivity_ViewBinding, GroupConfigActivity groupConfigActivity) {
        this.binding = groupConfigActivity_ViewBinding;
        this.target = groupConfigActivity;
    }

    /**
     * The button argument is dropped and only the checked state is forwarded; the activity handler
     * holds all logic for this switch.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.target.onDiscoverPeersChanged(z);
    }
}
