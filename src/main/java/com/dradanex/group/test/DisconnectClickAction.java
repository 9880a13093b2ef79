/*
 * Debounced click handler that routes an accepted view click to the scan activity's disconnect
 * handler, while the debouncing base class drops rapid repeat clicks before doClick is reached.
 */
package com.dradanex.group.test;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class DisconnectClickAction
  extends DebouncingOnClickListener
{
  final ScanTestActivity_ViewBinding binding;
  final ScanTestActivity activity;
  
  DisconnectClickAction(ScanTestActivity_ViewBinding paramScanTestActivity_ViewBinding, ScanTestActivity paramScanTestActivity)
  {
    this.binding = paramScanTestActivity_ViewBinding;
    this.activity = paramScanTestActivity;
  }
  
  @Override
  public final void doClick(View v)
  {
    this.activity.onDisconnectClicked();
  }
}
