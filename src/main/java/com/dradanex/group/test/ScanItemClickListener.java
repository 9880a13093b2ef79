/*
 * Click handler for a scanned-device view whose tag must hold its GroupDevice. It logs the attempt
 * to connect-log.txt on external storage, prepares the activity, records startTime for the later
 * elapsed-time toast, then requests that the device be added as a group.
 */
package com.dradanex.group.test;

import android.view.View;

import com.dradanex.XApplication;
import com.dradanex.group.GroupDevice;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.util.StorageUtil;

final class ScanItemClickListener
  implements View.OnClickListener
{
  final ScanTestActivity activity;
  
  ScanItemClickListener(ScanTestActivity paramScanTestActivity)
  {
    this.activity = paramScanTestActivity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.activity.onTick();
    ScanTestActivity.logNow(StorageUtil.getExternalStoragePath() + "/connect-log.txt");
    ScanTestActivity.prepareConnect(this.activity);
    this.activity.startTime = System.currentTimeMillis();
    ShpManager.Peer localPeer = ScanTestActivity.toPeer((GroupDevice)paramView.getTag());
    XApplication.getInstance().taskManager.addGroup(localPeer, "");
  }
}
