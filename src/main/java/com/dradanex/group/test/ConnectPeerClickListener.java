/*
 * Dialog button handler that calls the scan activity's tick hook, converts the captured device
 * into a native peer record, and asks the application-wide task manager to add a group with it,
 * whichever button index is passed.
 */
package com.dradanex.group.test;

import android.content.DialogInterface;

import com.dradanex.XApplication;
import com.dradanex.group.GroupDevice;
import com.dradanex.group.jni.ShpManager;

final class ConnectPeerClickListener
  implements DialogInterface.OnClickListener
{
  final ScanTestActivity activity;
  final GroupDevice peer;
  
  ConnectPeerClickListener(ScanTestActivity paramScanTestActivity, GroupDevice paramGroupDevice)
  {
    this.activity = paramScanTestActivity;
    this.peer = paramGroupDevice;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.onTick();
    ShpManager.Peer localPeer = ScanTestActivity.toPeer(this.peer);
    XApplication.getInstance().taskManager.addGroup(localPeer, "");
  }
}
