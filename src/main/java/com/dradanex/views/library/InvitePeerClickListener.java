/*
 * Dialog button that invites one specific peer, captured when the dialog was built, into the
 * current task. It calls the presenter's inviteMember with that peer's did.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;

import com.dradanex.group.jni.ShpManager;

final class InvitePeerClickListener implements DialogInterface.OnClickListener {
    final MembersActivity activity;
    final ShpManager.PeerInfo peer;

    InvitePeerClickListener(MembersActivity activity, ShpManager.PeerInfo peer) {
        this.activity = activity;
        this.peer = peer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MembersPresenter presenter = (MembersPresenter) activity.presenter;
        presenter.inviteMember(peer.did);
    }
}
