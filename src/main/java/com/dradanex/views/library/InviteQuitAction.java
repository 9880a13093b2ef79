/*
 * Routes a debounced click on its bound view to the activity's invite-quit handler; the base class
 * ignores rapid repeat clicks.
 */
package com.dradanex.views.library;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class InviteQuitAction extends DebouncingOnClickListener {
    final MembersActivity_ViewBinding binding;
    final MembersActivity activity;

    InviteQuitAction(MembersActivity_ViewBinding binding, MembersActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }


    @Override
    public final void doClick(View v) {
        activity.onInviteQuitClicked();
    }
}
