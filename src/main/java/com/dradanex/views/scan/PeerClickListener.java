/*
 * Handles a tap on a peer bubble: it reads the GroupDevice stored as the view's tag and shows a
 * toast for peers with an unknown group type. Otherwise it announces a connection attempt on the
 * EventBus and asks CooperationManager to join that peer's group with a one-field JSON request.
 */
package com.dradanex.views.scan;

import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.dradanex.R;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.GroupDevice;
import com.dradanex.group.GroupManager2;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.views.group.ConnectEvent;

import de.greenrobot.event.EventBus;

final class PeerClickListener implements View.OnClickListener {
    final ScanMemberFragment fragment;

    PeerClickListener(ScanMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The tag is set by addPeerView on the same view that gets this listener, so the tag holds
        // the peer's GroupDevice.
        GroupDevice peer = (GroupDevice)view.getTag();
        if (peer.groupType == null) {
            Toast.makeText(fragment.getContext(),
                    R.string.scan_member_unknow_group_type,
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Posted before addGroup so subscribers can show a connecting state; ScanReceiver
            // later posts connecting=false with failed=true on failure or refusal.
            ConnectEvent event = new ConnectEvent();
            event.connecting = true;
            EventBus.getDefault().post(event);

            // Device address, name and connection port are copied into the native peer record that
            // addGroup takes.
            ShpManager.Peer p = new ShpManager.Peer();
            p.did = peer.deviceAddress;
            p.name = peer.deviceName;
            p.connPort = peer.connPort;

            GroupManager2.GroupType groupType = peer.groupType;
            JsonObject json = new JsonObject();
            // The request code follows the group type: SHARE gives 11, TASK gives 10 and any other
            // type 9, so a TASK peer sends {"code":10}.
            switch (groupType) {
                case SHARE:
                    json.addProperty("code", 11);
                    break;
                case TASK:
                    json.addProperty("code", 10);
                    break;
                default:
                    json.addProperty("code", 9);
                    break;
            }

            CooperationManager manager = CooperationManager.getInstance(fragment.getContext());
            manager.addGroup(p, json.toString());
        }
    }
}
