/*
 * Fragment-owned handler that relays queued data to a peer. A message whose what equals
 * fragment.messageWhat carries the device id and the payload in its Bundle under "did" and "data";
 * both go to CooperationManager.sendDataToPeer.
 */
package com.dradanex.views.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradanex.group.CooperationManager;

final class PeerHandler extends Handler {
    final ScanMemberFragment fragment;

    PeerHandler(ScanMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Messages with any other code are ignored; onStop removes pending ones with this code.
        if (message.what == fragment.messageWhat) {
            Bundle b = message.getData();
            String did = b.getString("did");
            String data = b.getString("data");
            CooperationManager manager = CooperationManager.getInstance(fragment.getContext());
            manager.sendDataToPeer(did, data);
        }
    }
}
