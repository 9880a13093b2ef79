/*
 * Sets the FileSendTask's cancelled flag when its progress dialog is cancelled, ending the copy
 * loop before its next read.
 */
package com.dradanex.group.test;

import android.content.DialogInterface;

final class SendCancelListener
  implements DialogInterface.OnCancelListener
{
  final FileSendTask task;
  
  SendCancelListener(FileSendTask paramFileSendTask)
  {
    this.task = paramFileSendTask;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.task.cancelled = true;
  }
}
