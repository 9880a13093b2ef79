/*
 * Debounced click handler for the broadcast test screen: each accepted click calls the activity's
 * discover handler, and the debouncing base class drops extra clicks that arrive before it
 * re-enables.
 */
package com.dradanex.group.test;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class DiscoverClickAction
  extends DebouncingOnClickListener
{
  final BroadcastTestActivity_ViewBinding binding;
  final BroadcastTestActivity activity;
  
  DiscoverClickAction(BroadcastTestActivity_ViewBinding paramBroadcastTestActivity_ViewBinding, BroadcastTestActivity paramBroadcastTestActivity)
  {
    this.binding = paramBroadcastTestActivity_ViewBinding;
    this.activity = paramBroadcastTestActivity;
  }
  
  @Override
  public final void doClick(View v)
  {
    this.activity.onDiscoverClicked();
  }
}
