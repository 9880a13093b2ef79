/*
 * Receives group and peer broadcasts for the scan test activity and updates its UI according to
 * the intent action. Success is reported from one of two actions, chosen by the cbOnlyConnect
 * check box, each toasting connectState with the time since startTime and appending that time to
 * connect-log.txt. Peer-list changes rebuild the activity's devices rows and member views, and add
 * failures and refusals open dialogs. A discovery timeout stops the scan animation, resumes group
 * tasks and schedules DiscoverTimeoutTask 2.5 s later on the activity's handler. Other actions are
 * ignored.
 */
package com.dradanex.group.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradanex.R;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.GroupClient;
import com.dradanex.group.GroupDevice;
import com.dradanex.group.GroupManager2;
import com.dradanex.util.StorageUtil;
import com.dradanex.widget.ScanView;

import java.util.HashMap;

final class ScanStateReceiver
  extends BroadcastReceiver
{
  final ScanTestActivity activity;
  
  ScanStateReceiver(ScanTestActivity paramScanTestActivity)
  {
    this.activity = paramScanTestActivity;
  }
  
  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    String str2;
    long l;
    if ("com.idope.group.ACTION_P2P_CONNECTED_DEVICE".equals(str1))
    {
      // Handled only when the only-connect box is checked, so a P2P connection alone counts as
      // success; GROUP_ADDED covers the unchecked case, and the two branches never both report
      // under the same box state.
      if (this.activity.cbOnlyConnect.isChecked())
      {
        this.activity.hideConnecting();
        ScanTestActivity.toPeer((GroupDevice)paramIntent.getParcelableExtra("device"));
        // E.g. a startTime set 3,250 ms earlier gives l = 3250, shown as 3.25s.
        l = System.currentTimeMillis() - this.activity.startTime;
        Toast.makeText(this.activity, String.format("%d  耗时: %.02fs", new Object[] { Integer.valueOf(this.activity.connectState), Float.valueOf((float)l / 1000.0F) }), 1).show();
        ScanTestActivity.logElapsed(StorageUtil.getExternalStoragePath() + "/connect-log.txt", l);
      }
    }
    else if ("com.idope.group.GROUP_ADDED".equals(str1))
    {
      // Handled only with the only-connect box unchecked, so success here means the group was
      // added, not just the P2P link.
      if (!this.activity.cbOnlyConnect.isChecked())
      {
        this.activity.hideConnecting();
        paramIntent.getParcelableExtra("peer");
        l = System.currentTimeMillis() - this.activity.startTime;
        Toast.makeText(this.activity, String.format("%d  耗时: %.02fs", new Object[] { Integer.valueOf(this.activity.connectState), Float.valueOf((float)l / 1000.0F) }), 1).show();
        ScanTestActivity.logElapsed(StorageUtil.getExternalStoragePath() + "/connect-log.txt", l);
      }
    }
    else if ("com.idope.group.PEERS_CHANGED".equals(str1))
    {
      Parcelable[] arrayOfParcelable = paramIntent.getParcelableArrayExtra("devices");
      GroupDevice[] arrayOfGroupDevice = new GroupDevice[arrayOfParcelable.length];
      // The rows are cleared before refilling, so the list shows only the devices in this
      // broadcast.
      this.activity.devices.clear();
      for (int i = 0; i < arrayOfGroupDevice.length; i++)
      {
        arrayOfGroupDevice[i] = ((GroupDevice)arrayOfParcelable[i]);
        str2 = "-";
        // Maps p2pStatus codes 0 to 4 to labels; any other value keeps "-".
        switch (arrayOfGroupDevice[i].p2pStatus)
        {
        case 0: 
          str2 = "Connected";
          break;
        case 1: 
          str2 = "Invited";
          break;
        case 2: 
          str2 = "Failed";
          break;
        case 3: 
          str2 = "Available";
          break;
        case 4: 
          str2 = "Unavailable";
        }
        // Each row map is keyed name, p2p_status, address, ip and port for the adapter, with an
        // empty ip or a port of zero or less shown as "-".
        HashMap localHashMap = new HashMap();
        localHashMap.put("name", arrayOfGroupDevice[i].deviceName);
        localHashMap.put("p2p_status", str2);
        localHashMap.put("address", arrayOfGroupDevice[i].deviceAddress);
        localHashMap.put("ip", !TextUtils.isEmpty(arrayOfGroupDevice[i].ip) ? arrayOfGroupDevice[i].ip : "-");
        localHashMap.put("port", arrayOfGroupDevice[i].connPort > 0 ? String.valueOf(arrayOfGroupDevice[i].connPort) : "-");
        this.activity.devices.add(localHashMap);
      }
      // The adapter is notified only after the whole list is rebuilt, then updateMembers receives
      // the typed device array.
      this.activity.devicesAdapter.notifyDataSetChanged();
      this.activity.updateMembers(arrayOfGroupDevice);
    }
    else if ("com.idope.group.ACTION_ADD_GROUP_FAILED".equals(str1))
    {
      this.activity.hideConnecting();
      GroupDevice localGroupDevice = (GroupDevice)paramIntent.getParcelableExtra("device");
      // A missing extra defaults to the CONNECT_FAILED ordinal; the ordinal indexes values(), so
      // the sender must use the same enum order, and an out-of-range value throws.
      int j = paramIntent.getIntExtra("add_failed_reason", GroupManager2.AddFailedReason.CONNECT_FAILED.ordinal());
      // P2P_CONNECTED_ONE gets a plain message dialog with only a confirm button, and every other
      // reason offers a retry for the device.
      if (GroupManager2.AddFailedReason.values()[j] == GroupManager2.AddFailedReason.P2P_CONNECTED_ONE) {
        new AlertDialog.Builder(this.activity).setMessage(R.string.scan_member_connect_failed_p2p_client).setPositiveButton(R.string.sure, null).show();
      } else {
        this.activity.showConnectRetryDialog(localGroupDevice);
      }
    }
    else if ("com.idope.group.ACTION_ADD_GROUP_REFUSED".equals(str1))
    {
      this.activity.hideConnecting();
      GroupDevice localGroupDevice = (GroupDevice)paramIntent.getParcelableExtra("device");
      str2 = paramIntent.getStringExtra("add_refused_reason");
      GroupClient.DenyReason localDenyReason;
      try
      {
        // An unknown reason name makes valueOf throw, and the catch falls back to REFUSE.
        localDenyReason = GroupClient.DenyReason.valueOf(str2);
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
        localDenyReason = GroupClient.DenyReason.REFUSE;
      }
      this.activity.showConnectFailedDialog(localGroupDevice, localDenyReason);
    }
    else if ("com.idope.group.ACTION_DISCOVER_TIMEOUT".equals(str1))
    {
      ScanView localScanView = this.activity.scanView;
      // Stops the scan animation and redraws the scan view.
      localScanView.scanning = false;
      localScanView.postInvalidate();
      CooperationManager localCooperationManager = CooperationManager.getInstance(this.activity.getApplicationContext());
      // Group tasks run during the 2500 ms pause, after which DiscoverTimeoutTask starts discovery
      // and pauses them again, giving a discover, timeout, resume, discover cycle.
      localCooperationManager.resumeGroupTasks();
      this.activity.handler.postDelayed(new DiscoverTimeoutTask(this), 2500L);
    }
  }
}
