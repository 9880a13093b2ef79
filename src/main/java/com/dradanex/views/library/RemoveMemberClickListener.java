/*
 * Dialog button that removes one member from the current task. The peer is taken from the
 * presenter's sorted peerList by row position minus one, because row 0 is reserved for the quit
 * action. The peer is told the task hash and then removed with reason SHUTDOWN.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;

import com.dradanex.AppState;
import com.dradanex.group.PeerMessages;
import com.dradanex.group.jni.ShpManager;

final class RemoveMemberClickListener implements DialogInterface.OnClickListener {
    final MemberActionHandler handler;
    final int position;

    RemoveMemberClickListener(MemberActionHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MembersPresenter presenter = (MembersPresenter) handler.activity.presenter;
        // position must be between 1 and peerList.size(); row 1 maps to peerList index 0. The did
        // is taken from the list as it was at the last refresh.
        String peerDid = presenter.peerList.get(position - 1).did;
        int taskIndex = AppState.getInstance().torrentIndexOf(presenter.task.getTaskHash());
        if (taskIndex >= 0) {
            // The message goes out before the removal, so the peer is notified even if the native
            // call then fails.
            PeerMessages.sendTaskHash(peerDid, presenter.task.getTaskHash());
            int result = ShpManager.removeCooperatePeer(taskIndex, peerDid, ShpManager.Reason.SHUTDOWN);
            // A native result of 0 means success; only then is the list reloaded.
            if (result == 0) {
                presenter.refreshMembers();
            }
        }
    }
}
