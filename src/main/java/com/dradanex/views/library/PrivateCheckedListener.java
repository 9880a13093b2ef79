/*
 * Forwards check changes of a bound compound button to the activity's private-mode handler. Every
 * toggle is passed on with its new checked state.
 */
package com.dradanex.views.library;

import android.widget.CompoundButton;

final class PrivateCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MembersActivity_ViewBinding binding;
    final MembersActivity activity;

    PrivateCheckedListener(MembersActivity_ViewBinding binding, MembersActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.onPrivateCheckedChanged(isChecked);
    }
}
