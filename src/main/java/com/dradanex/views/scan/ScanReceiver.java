/*
 * Receives the group and Wi-Fi broadcasts that ScanMemberFragment registers for while resumed, and
 * updates that fragment. A peer-list change reconciles the bubbles with the new list. Add failures
 * and refusals post a failed, non-connecting ConnectEvent and explain the cause in a dialog. A
 * discovery timeout resumes group tasks and schedules a new discovery 2.5 s later, and a Wi-Fi
 * state change while on 5 GHz offers the Wi-Fi settings.
 */
package com.dradanex.views.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;

import com.dradanex.R;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.GroupClient;
import com.dradanex.group.GroupDevice;
import com.dradanex.group.GroupManager2;
import com.dradanex.views.group.ConnectEvent;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

final class ScanReceiver extends BroadcastReceiver {
    final ScanMemberFragment fragment;

    ScanReceiver(ScanMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.idope.group.GROUP_ADDED".equals(action)) {
            // 群组已建立，此处无需处理
        } else if ("com.idope.group.PEERS_CHANGED".equals(action)) {
            // The devices extra arrives as Parcelable[], so each element is cast into a typed
            // GroupDevice array.
            Parcelable[] ps = intent.getParcelableArrayExtra("devices");
            GroupDevice[] peerList = new GroupDevice[ps.length];
            for (int i = 0; i < peerList.length; ++i) {
                peerList[i] = (GroupDevice)ps[i];
            }

            // Addresses in the new list, used to find bubbles whose peer is gone.
            Set<String> ds = new HashSet<>();
            for (GroupDevice peer : peerList) {
                ds.add(peer.deviceAddress);
            }

            Set<String> ps1 = fragment.peerViews.keySet();
            // Iterates over a copied array of keys, because removing from peerViews while walking
            // its live keySet would throw ConcurrentModificationException.
            for (String d : ps1.toArray(new String[ps1.size()])) {
                if (!ds.contains(d)) {
                    fragment.membersContainer.removeView(fragment.peerViews.get(d));
                    fragment.peerViews.remove(d);
                }
            }

            // If {A,B} are shown and the new list is {B,C}, A's bubble is removed and C is
            // requested; addPeerView may defer C, so it can appear later.
            for (GroupDevice peer : peerList) {
                if (!fragment.peerViews.containsKey(peer.deviceAddress)) {
                    fragment.addPeerView(peer);
                }
            }
        } else if ("com.idope.group.ACTION_ADD_GROUP_FAILED".equals(action)) {
            // Clears the connecting state set by PeerClickListener and marks the attempt as
            // failed.
            ConnectEvent ce = new ConnectEvent();
            ce.connecting = false;
            ce.failed = true;
            EventBus.getDefault().post(ce);

            GroupDevice peer = intent.getParcelableExtra("device");
            // The reason travels as an enum ordinal, and CONNECT_FAILED is assumed when the extra
            // is absent.
            int reasonOridinal = intent.getIntExtra("add_failed_reason",
                    GroupManager2.AddFailedReason.CONNECT_FAILED.ordinal());
            GroupManager2.AddFailedReason reason = GroupManager2.AddFailedReason.values()[reasonOridinal];

            // P2P_CONNECTED_ONE gets a plain notice; every other reason gets a retry dialog whose
            // text depends on whether the Wi-Fi band is 5 GHz.
            if (reason == GroupManager2.AddFailedReason.P2P_CONNECTED_ONE) {
                new AlertDialog.Builder(fragment.getActivity())
                        .setMessage(R.string.scan_member_connect_failed_p2p_client)
                        .setPositiveButton(R.string.sure, null)
                        .show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity())
                        .setTitle(R.string.scan_member_connect_retry_title);

                // 检测当前网络环境是否为5G，如果是则推荐用户切换网络
                if (fragment.is5GhzConnected()) {
                    // On 5 GHz the positive button opens the Wi-Fi settings and the negative one
                    // only closes the dialog.
                    builder.setMessage(R.string.scan_member_connect_failed_5GHZ_message);
                    builder.setPositiveButton(R.string.group_5ghz_setting,
                            new WifiSettingsClickListener(fragment));
                    builder.setNegativeButton(R.string.ok, null);
                } else {
                    builder.setMessage(R.string.scan_member_connect_failed_message);
                    builder.setPositiveButton(R.string.ok, null);
                }

                builder.show();
            }
        } else if ("com.idope.group.ACTION_ADD_GROUP_REFUSED".equals(action)) {
            ConnectEvent ce = new ConnectEvent();
            ce.connecting = false;
            ce.failed = true;
            EventBus.getDefault().post(ce);

            GroupDevice peer = intent.getParcelableExtra("device");

            String reasonString = intent.getStringExtra("add_refused_reason");
            GroupClient.DenyReason reason;
            try {
                // The refusal reason travels by enum name, and a name that is not a DenyReason
                // constant falls back to REFUSE.
                reason = GroupClient.DenyReason.valueOf(reasonString);
            } catch(IllegalArgumentException e) {
                reason = GroupClient.DenyReason.REFUSE;
            }

            String message;
            // REFUSE and NOT_BROADCAST put the peer's name into the message; any other reason gets
            // the generic retry text.
            switch(reason) {
                case REFUSE:
                    message = fragment.getString(R.string.scan_member_connect_refused, peer.deviceName);
                    break;
                case NOT_BROADCAST:
                    message = fragment.getString(R.string.scan_member_connect_remote_not_broadcast, peer.deviceName);
                    break;
                default:
                    message = fragment.getString(R.string.scan_member_connect_retry_message);
                    break;
            }

            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(R.string.scan_member_connect_retry_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.sure, null)
                    .show();
        } else if ("com.idope.group.ACTION_DISCOVER_TIMEOUT".equals(action)) {
            CooperationManager cooperationManager = CooperationManager.getInstance(fragment.getContext());
            // Tasks paused by discovery run again during the gap before the restart.
            cooperationManager.resumeGroupTasks();

            // DiscoverRestarter runs 2500 ms later on the fragment's handler and does nothing if
            // the fragment has been detached by then.
            fragment.handler.postDelayed(new DiscoverRestarter(this), 2500);
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // The check runs on every Wi-Fi state change, so the notice can appear again each time
            // while the connection is on 5 GHz.
            if (fragment.is5GhzConnected()) {
                new AlertDialog.Builder(fragment.getActivity())
                        .setMessage(R.string.group_5ghz_notic)
                        .setPositiveButton(R.string.group_5ghz_setting, new WifiSettingsClickListener2(fragment))
                        .setNegativeButton(R.string.group_5ghz_continue, null)
                        .show();
            }
        }
    }
}
