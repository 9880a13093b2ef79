/*
 * One of the two constructors picks the target, and onReceive acts on whichever one is set. The
 * activity path calls MainActivity.showNetworkType; the fragment path refreshes the fragment's
 * adapter.
 */
package com.dradanex.views.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network changes: the main screen shows the new network type in its toolbar, the task list
 * redraws its rows (their Wi-Fi guide depends on the network).
 */
final class ConnectivityReceiver extends BroadcastReceiver {
    final MainActivity activity;
    final OnlineLibraryFragment fragment;

    ConnectivityReceiver(MainActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    ConnectivityReceiver(OnlineLibraryFragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (activity != null) {
            MainActivity.showNetworkType(activity);
        } else if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
