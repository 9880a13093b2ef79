/*
 * Runnable that, whenever run, asks the application-wide task manager to discover again and pause
 * group tasks.
 */
package com.dradanex.group.test;

import com.dradanex.XApplication;

final class StopDiscoverTask
  implements Runnable
{
  final ScanTestActivity activity;
  
  StopDiscoverTask(ScanTestActivity paramScanTestActivity)
  {
    this.activity = paramScanTestActivity;
  }
  
  @Override
  public final void run()
  {
    XApplication.getInstance().taskManager.discoverAndPauseTasks();
  }
}
