/*
 * Receives the two group-add broadcasts that ScanFragment registers for in onResume and
 * unregisters in onPause. The success action needs no work here. The failure action posts a
 * ConnectEvent marked as neither connecting nor pending. It then shows a short failure toast
 * through the owning fragment's context.
 */
package com.dradanex.views.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dradanex.R;
import com.dradanex.views.group.ConnectEvent;

import de.greenrobot.event.EventBus;

final class GroupAddReceiver extends BroadcastReceiver {


    GroupAddReceiver(ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();

        if ("com.idope.group.GROUP_ADDED".equals(action)) {
            // Nothing to do once the group has been added.
        } else if ("com.idope.group.ACTION_ADD_GROUP_FAILED".equals(action)) {
            // Setting connecting false and failed true reports a finished, unsuccessful attempt.
            // It is the counterpart of the connecting-true event that handleDecode posts after a
            // scan.
            ConnectEvent connectEvent = new ConnectEvent();
            connectEvent.connecting = false;
            connectEvent.failed = true;
            EventBus.getDefault().post(connectEvent);
            Toast.makeText(this.fragment.getContext(), R.string.scan_member_connect_failed, Toast.LENGTH_SHORT).show();
        }

    }

    private final ScanFragment fragment;

}
