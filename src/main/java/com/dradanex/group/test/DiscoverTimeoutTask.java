/*
 * Delayed follow-up to a discovery timeout: if the scan activity has not been destroyed by the
 * time it runs, restarts discovery and pauses group tasks through the cooperation manager.
 */
package com.dradanex.group.test;

import com.dradanex.group.CooperationManager;

final class DiscoverTimeoutTask
  implements Runnable
{
  final ScanStateReceiver receiver;
  
  DiscoverTimeoutTask(ScanStateReceiver paramScanStateReceiver)
  {
    this.receiver = paramScanStateReceiver;
  }
  
  @Override
  public final void run()
  {
    if (!this.receiver.activity.destroyed)
    {
      CooperationManager localCooperationManager = CooperationManager.getInstance(this.receiver.activity.getApplicationContext());
      localCooperationManager.discoverAndPauseTasks();
    }
  }
}
