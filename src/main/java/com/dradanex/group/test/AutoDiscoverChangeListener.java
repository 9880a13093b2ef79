/*
 * Forwards each checked-state change of a compound button to the broadcast test activity's
 * auto-discover handler, passing only the new checked value and ignoring which button fired.
 */
package com.dradanex.group.test;

import android.widget.CompoundButton;

final class AutoDiscoverChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
  final BroadcastTestActivity_ViewBinding binding;
  final BroadcastTestActivity activity;
  
  AutoDiscoverChangeListener(BroadcastTestActivity_ViewBinding paramBroadcastTestActivity_ViewBinding, BroadcastTestActivity paramBroadcastTestActivity)
  {
    this.binding = paramBroadcastTestActivity_ViewBinding;
    this.activity = paramBroadcastTestActivity;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    this.activity.onAutoDisocverChanged(paramBoolean);
  }
}
