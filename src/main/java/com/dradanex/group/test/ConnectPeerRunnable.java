/*
 * Runnable that, each time it runs, adds a member view for the device captured at construction to
 * the scan activity captured with it.
 */
package com.dradanex.group.test;

import com.dradanex.group.GroupDevice;

final class ConnectPeerRunnable
  implements Runnable
{
  final ScanTestActivity activity;
  final GroupDevice peer;
  
  ConnectPeerRunnable(ScanTestActivity paramScanTestActivity, GroupDevice paramGroupDevice)
  {
    this.activity = paramScanTestActivity;
    this.peer = paramGroupDevice;
  }
  
  @Override
  public final void run()
  {
    this.activity.addMemberView(this.peer);
  }
}
