package com.dradanex.group.test;

/**
 * When a() is invoked, the only effect is a call to the activity's onDiscoverClicked.
 */
final class DiscoverClickAction
  extends butterknife.a.a_2
{
  final BroadcastTestActivity_ViewBinding binding;
  final BroadcastTestActivity activity;
  
  DiscoverClickAction(BroadcastTestActivity_ViewBinding paramBroadcastTestActivity_ViewBinding, BroadcastTestActivity paramBroadcastTestActivity)
  {
    this.binding = paramBroadcastTestActivity_ViewBinding;
    this.activity = paramBroadcastTestActivity;
  }
  
  @Override
  public final void a()
  {
    this.activity.onDiscoverClicked();
  }
}
