/*
 * Dialog button handler that answers a peer with the local user's nickname by reading the stored
 * user info and sending a nickname request to the device in the activity's removeDid.
 */
package com.dradanex.views.share;

import android.content.DialogInterface;

import com.dradanex.XApplication;
import com.dradanex.group.PeerMessages;
import com.dradanex.model.UserInfo;

final class ConfirmNicknameListener implements DialogInterface.OnClickListener
{
    final ConfirmPassiveShareActivity activity;

    ConfirmNicknameListener(ConfirmPassiveShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        UserInfo user = XApplication.getInstance().settings.getUserInfo();
        // Stays empty when no user info is stored, so the request is still sent, just without a
        // name.
        String nickname = "";
        if (user != null)
        {
            nickname = user.getNickname();
        }
        PeerMessages.sendNicknameRequest(activity.removeDid, nickname);
    }
}
