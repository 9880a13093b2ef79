package com.dradanex.group.test;

final class DisconnectClickAction
  extends butterknife.a.a_2
{
  final ScanTestActivity_ViewBinding binding;
  final ScanTestActivity activity;
  
  DisconnectClickAction(ScanTestActivity_ViewBinding paramScanTestActivity_ViewBinding, ScanTestActivity paramScanTestActivity)
  {
    this.binding = paramScanTestActivity_ViewBinding;
    this.activity = paramScanTestActivity;
  }
  
  @Override
  public final void a()
  {
    // The a() callback only calls the activity's onDisconnectClicked; nothing else happens here.
    this.activity.onDisconnectClicked();
  }
}
