/*
 * Forwards peer data. For a message whose what equals the fragment's peerMessage code, it reads
 * the "did" and "data" strings from the bundle and sends the data to that peer through
 * CooperationManager.
 */
package com.dradanex.views.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradanex.group.CooperationManager;

final class PeerDataHandler extends Handler {

    PeerDataHandler(ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == this.fragment.peerMessage) {
            Bundle bd = msg.getData();
            String did = bd.getString("did");
            String data = bd.getString("data");
            // Makes sure the manager singleton exists for this context before the static send call
            // below.
            CooperationManager.getInstance(this.fragment.getContext());
            CooperationManager.sendDataToPeer(did, data);
        }
    }

    private final ScanFragment fragment;
}
