/*
 * When its dialog is cancelled, tells the application-wide task manager to stop cooperation,
 * whichever dialog was cancelled.
 */
package com.dradanex.group.test;

import android.content.DialogInterface;

import com.dradanex.XApplication;

final class CancelDiscoverListener
  implements DialogInterface.OnCancelListener
{
  final ScanTestActivity activity;
  
  CancelDiscoverListener(ScanTestActivity paramScanTestActivity)
  {
    this.activity = paramScanTestActivity;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    XApplication.getInstance().taskManager.stopCooperation();
  }
}
