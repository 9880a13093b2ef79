/*
 * Turns group broadcasts into updates of a BroadcastTestActivity while it is registered. A created
 * group stores the peer, hides the progress bar and starts the wave animation. A change in peers
 * rebuilds the activity's list of device maps, one map for each GroupDevice with a readable P2P
 * status, and refreshes the adapter. Added or removed devices and peers only show a short toast.
 * Any other action is ignored.
 */
package com.dradanex.group.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dradanex.group.GroupDevice;
import com.dradanex.group.jni.ShpManager;

import java.util.HashMap;
import java.util.Map;

final class BroadcastTestReceiver extends BroadcastReceiver {

  final BroadcastTestActivity activity;

  BroadcastTestReceiver(BroadcastTestActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.idope.group.GROUP_CREATED".equals(action)) {
      // The extra is cast straight to ShpManager.Peer, so the sender must put that type under
      // "peer".
      this.activity.peer = (ShpManager.Peer) intent.getParcelableExtra("peer");
      BroadcastTestActivity ctx = this.activity;
      ctx.mCreateProgressBar.setVisibility(View.INVISIBLE);
      ctx.mWaveView.start();
    } else if ("com.idope.group.PEERS_CHANGED".equals(action)) {

      // The extra must be present and every element must be a GroupDevice; a missing array or
      // another element type throws here.
      Parcelable[] parcels = intent.getParcelableArrayExtra("devices");
      GroupDevice[] devices = new GroupDevice[parcels.length];
      for (int i = 0; i < devices.length; i ++) {
        devices[i] = (GroupDevice) parcels[i];
      }

      // Clearing before refilling makes the list match exactly the devices in this one broadcast,
      // so devices that are no longer reported drop out.
      activity.devices.clear();
      String status;
      for (int i = 0; i < devices.length; i ++) {
        devices[i] = (GroupDevice) parcels[i];
        // Maps the WifiP2pDevice status constants to labels; any other value is shown as "-".
        switch (devices[i].p2pStatus) {
          case WifiP2pDevice.CONNECTED:
            status = "Connected";
            break;
          case WifiP2pDevice.AVAILABLE:
            status = "Available";
            break;
          case WifiP2pDevice.FAILED:
            status = "Failed";
            break;
          case WifiP2pDevice.INVITED:
            status = "Invited";
            break;
          case WifiP2pDevice.UNAVAILABLE:
            status = "Unavailable";
            break;
          default:
            status = "-";
            break;
        }

        Map data = new HashMap();
        data.put("name", devices[i].deviceName);
        data.put("p2p_status", status);
        data.put("address", devices[i].deviceAddress);
        // Placeholders keep every column filled: an empty or null ip shows "-", and a port of 0 or
        // below shows "-", for example connPort 0 gives "-" and 6881 gives "6881".
        data.put("ip", !TextUtils.isEmpty(devices[i].ip) ? devices[i].ip : "-");
        data.put("port", devices[i].connPort > 0 ? String.valueOf(devices[i].connPort) : "-");
        activity.devices.add(data);
      }

      // The adapter holds the same list object, so this call alone is enough to redraw the rows.
      activity.devicesAdapter.notifyDataSetChanged();

    } else if ("com.idope.group.ACTION_P2P_DEVICE_ADDED".equals(action)) {
      // The last three branches only show a short toast; nothing in the activity changes.
      Toast.makeText(activity, "设备已加入", Toast.LENGTH_SHORT).show();
    } else if ("com.idope.group.ACTION_P2P_DEVICE_REMOVED".equals(action)) {
      Toast.makeText(activity, "设备已离开", Toast.LENGTH_SHORT).show();
    } else if ("com.idope.group.ACTION_PEER_ADDED_TO_GROUP".equals(action)) {
      Toast.makeText(activity, "Peer已加入", Toast.LENGTH_SHORT).show();
    }
  }
}
