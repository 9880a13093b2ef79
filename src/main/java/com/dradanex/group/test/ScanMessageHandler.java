/*
 * Handler that forwards data to a peer. It handles only messages whose what equals the activity's
 * pendingMessageId, reading the device id from "did" and the payload from "data" in the message
 * bundle and passing both to the static sendDataToPeer.
 */
package com.dradanex.group.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradanex.XApplication;
import com.dradanex.group.CooperationManager;

final class ScanMessageHandler
  extends Handler
{
  final ScanTestActivity activity;
  
  ScanMessageHandler(ScanTestActivity paramScanTestActivity)
  {
    this.activity = paramScanTestActivity;
  }
  
  @Override
  public final void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    if (paramMessage.what == this.activity.pendingMessageId)
    {
      Bundle localBundle = paramMessage.getData();
      String str1 = localBundle.getString("did");
      String str2 = localBundle.getString("data");
      CooperationManager localCooperationManager = XApplication.getInstance().taskManager;
      CooperationManager.sendDataToPeer(str1, str2);
    }
  }
}
