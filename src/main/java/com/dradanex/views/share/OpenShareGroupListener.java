/*
 * Handles the add-member click. In most cases it opens ShareGroupActivity for a result, passing
 * the share path and the dids of tasks whose state is 0 or 1. A second path applies when both
 * peers are known, their dids differ and at least one task is already shared with the local peer.
 * In that case a dialog offers to share to the local peer through ShareToOwnerClickListener.
 */
package com.dradanex.views.share;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.views.library.MembersPresenter;

final class OpenShareGroupListener implements View.OnClickListener {
    final ShareMembersActivity activity;

    OpenShareGroupListener(ShareMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ShareMembersActivity activity = this.activity;
        ShpManager.PeerInfo localPeer = AppState.getInstance().localPeer;
        ShpManager.PeerInfo remotePeer = AppState.getInstance().remotePeer;
        // Any one of these conditions selects the picker path. For example, a null remotePeer
        // short-circuits the rest, so the shared-task query runs only when both peers exist and
        // their dids differ.
        if (localPeer == null
                || remotePeer == null
                || TextUtils.equals(localPeer.did, remotePeer.did)
                || MembersPresenter.getTasksSharedWith(activity.getContext(), localPeer.did).size() <= 0) {
            Intent intent = new Intent(activity, ShareGroupActivity.class);
            intent.putExtra("extra.share_path", activity.sharePath);
            ShareMembersPresenter presenter = (ShareMembersPresenter) activity.presenter;
            intent.putExtra("extra.peer_dids", presenter.getActivePaths());
            activity.startActivityForResult(intent, 100);
        } else {
            String message = activity.getResources().getString(R.string.share_members_invite_owner_message, localPeer.name);
            new AlertDialog.Builder(activity).setTitle(message)
                .setPositiveButton(R.string.sure, new ShareToOwnerClickListener(activity, localPeer))
                .setNegativeButton(R.string.cancel, null).show();
        }
    }
}
