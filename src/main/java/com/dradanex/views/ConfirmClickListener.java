/*
 * Dialog button handler that sends the local nickname to the remote peer of the activity's passive
 * task as a reply, then posts a sticky ToggleHolder(false) event on the default EventBus.
 */
package com.dradanex.views;

import android.content.DialogInterface;

import com.dradanex.XApplication;
import com.dradanex.group.PeerMessages;
import com.dradanex.holder.ToggleHolder;
import com.dradanex.model.UserInfo;

import de.greenrobot.event.EventBus;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final ConfirmPassiveTaskActivity activity;

    ConfirmClickListener(ConfirmPassiveTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int arg1) {
        // send nickname
        UserInfo userInfo = XApplication.getInstance().settings.getUserInfo();
        // Without stored user info, an empty nickname is sent rather than null.
        String nickname = userInfo != null ? userInfo.getNickname() : "";
        PeerMessages.sendNicknameReply(activity.passiveTask.getRemotePeer().did, nickname);
        EventBus.getDefault().postSticky(new ToggleHolder(false));
    }

}
