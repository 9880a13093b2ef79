/*
 * On confirmation, shares the activity's file to the given peer by creating a task through
 * ShpManager. A task id above zero counts as success. On success it appends the id to the
 * presenter's taskIds, restarts message 0 and sends a file offer marked as an invite with the
 * stored nickname, or an empty one when no user exists. Then it shows a success toast; on failure
 * it shows only a failure toast.
 */
package com.dradanex.views.share;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.dradanex.R;
import com.dradanex.group.PeerMessages;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.UserInfo;
import com.dradanex.util.AppPreferences;

import java.io.File;

final class ShareToOwnerClickListener implements DialogInterface.OnClickListener {
    final ShareMembersActivity activity;
    final ShpManager.PeerInfo info;

    ShareToOwnerClickListener(ShareMembersActivity activity, ShpManager.PeerInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareMembersPresenter presenter = (ShareMembersPresenter) activity.presenter;
        String did = info.did;

        File file = new File(activity.sharePath);
        ShpManager.ShareTask task = ShpManager.shareFile2Peer(file.getAbsolutePath(), did);
        Resources res = presenter.getView().getContext().getResources();
        if (task.taskId > 0) {
            presenter.taskIds.add(task.taskId);
            // Removing message 0 before sending it restarts the refresh without queuing a
            // duplicate.
            presenter.handler.removeMessages(0);
            presenter.handler.sendEmptyMessage(0);
            UserInfo user = AppPreferences.getInstance(presenter.getView().getContext()).getUserInfo();
            String nickName = user != null ? user.getNickname() : "";
            PeerMessages.sendFileOffer(did, file.length(), file.getName(), task.url, true, nickName);
            presenter.getView().showToast(res.getString(R.string.share_members_invite_success));
        } else {
            presenter.getView().showToast(res.getString(R.string.share_members_invite_fail));
        }
    }
}
