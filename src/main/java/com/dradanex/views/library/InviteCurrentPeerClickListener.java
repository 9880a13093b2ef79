/*
 * Dialog button that invites the local peer from AppState into the current task. It does this
 * through the presenter's inviteMember, passing that peer's did.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;

import com.dradanex.AppState;

final class InviteCurrentPeerClickListener implements DialogInterface.OnClickListener {
    final MembersActivity activity;

    InviteCurrentPeerClickListener(MembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MembersPresenter presenter = (MembersPresenter) activity.presenter;
        // localPeer must be set when this button is pressed; its did is dereferenced without a
        // null check.
        presenter.inviteMember(AppState.getInstance().localPeer.did);
    }
}
