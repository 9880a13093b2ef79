/*
 * Dialog button for row 0 that ends cooperation on the current task. It notifies every stored peer
 * in state 1 by sending it the task hash, removes it with reason SHUTDOWN, and then reloads the
 * member list.
 */
package com.dradanex.views.library;

import android.content.Context;
import android.content.DialogInterface;

import com.dradanex.AppState;
import com.dradanex.group.PeerMessages;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.group.jni.ShpManager.CooperatePeerInfo;
import com.dradanex.provider.TaskProvider;

import java.util.List;

final class QuitMembershipClickListener implements DialogInterface.OnClickListener {
    final MemberActionHandler handler;

    QuitMembershipClickListener(MemberActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MembersPresenter presenter = (MembersPresenter) handler.activity.presenter;
        int taskIndex = AppState.getInstance().torrentIndexOf(presenter.task.getTaskHash());
        // A task with no native index (negative) is left untouched, and no refresh happens either.
        if (taskIndex >= 0) {
            String taskHash = presenter.task.getTaskHash();
            Context context = presenter.getView().getContext();
            // Peers are read from TaskProvider rather than the presenter's peerList, so the sort
            // order plays no part here.
            List<CooperatePeerInfo> peers = TaskProvider.getTaskPeers(context, taskHash);
            for (CooperatePeerInfo peer : peers) {
                if (peer.state == 1) {
                    PeerMessages.sendTaskHash(peer.did, presenter.task.getTaskHash());
                    ShpManager.removeCooperatePeer(taskIndex, peer.did, ShpManager.Reason.SHUTDOWN);
                }
            }
            // Refreshes whether or not each native removal succeeded.
            presenter.refreshMembers();
        }
    }
}
