/*
 * Dialog button that withdraws the local peer from every stored task. For each task with a
 * registry index of 0 or more, it looks for a cooperation peer whose did equals the local peer's
 * did. It sends that did the task hash and removes the peer with reason SHUTDOWN. Nothing happens
 * when no local peer is known, and the member list is not refreshed here.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dradanex.AppState;
import com.dradanex.XApplication;
import com.dradanex.group.PeerMessages;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.group.jni.ShpManager.CooperatePeerInfo;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;

import java.util.List;

final class QuitAllTasksClickListener implements DialogInterface.OnClickListener {
    final MembersActivity activity;

    QuitAllTasksClickListener(MembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MembersPresenter presenter = (MembersPresenter) activity.presenter;
        ShpManager.PeerInfo localPeer = AppState.getInstance().localPeer;
        if (localPeer != null) {
            List<TaskInfo> taskList = TaskProvider.getAllTasks(presenter.getView().getContext());
            for (TaskInfo task : taskList) {
                // Unlike getTasksSharedWith, index 0 is included here.
                int index = XApplication.getInstance().taskRegistry.torrentIndexOf(task.getTaskHash());
                if (index >= 0) {
                    for (CooperatePeerInfo peer : ShpManager.getCooperationPeers(index)) {
                        if (TextUtils.equals(peer.did, localPeer.did)) {
                            PeerMessages.sendTaskHash(peer.did, task.getTaskHash());
                            ShpManager.removeCooperatePeer(index, peer.did, ShpManager.Reason.SHUTDOWN);
                            // Only the first matching peer entry per task is handled.
                            break;
                        }
                    }
                }
            }
        }
    }
}
