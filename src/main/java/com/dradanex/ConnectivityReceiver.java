/*
 * Reacts to connectivity-change broadcasts by reading the current network type through
 * NetworkUtils and switching ShpManager's upload flag on or off to match.
 */
package com.dradanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dradanex.group.jni.ShpManager;
import com.dradanex.util.NetworkUtils;

final class ConnectivityReceiver extends BroadcastReceiver {

    final XApplication application;

    ConnectivityReceiver(XApplication application) {
        this.application = application;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int networkState = NetworkUtils.getNetworkType(application.getApplicationContext());
            // Types 0 and 1 enable the upload and 2 through 5 disable it. Any other value falls
            // through the switch and leaves the flag unchanged.
            switch (networkState) {
                case 0:
                case 1:
                    ShpManager.setBtUploadEnable(true);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    ShpManager.setBtUploadEnable(false);
                    break;
            }
        }
    }

}
