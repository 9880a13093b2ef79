/*
 * When its dialog is cancelled, restarts the scan animation at angle zero on the activity's scan
 * view and asks the task manager to discover again while pausing tasks.
 */
package com.dradanex.group.test;

import android.content.DialogInterface;

import com.dradanex.XApplication;
import com.dradanex.widget.ScanView;

final class ScanCancelListener
  implements DialogInterface.OnCancelListener
{
  final ScanTestActivity activity;
  
  ScanCancelListener(ScanTestActivity paramScanTestActivity)
  {
    this.activity = paramScanTestActivity;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    ScanView localScanView = this.activity.scanView;
    localScanView.scanning = true;
    localScanView.angle = 0.0F;
    localScanView.postInvalidate();
    XApplication.getInstance().taskManager.discoverAndPauseTasks();
  }
}
