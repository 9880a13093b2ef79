/*
 * On dialog confirmation, returns the activity's task hash with start and finish times of 0 as an
 * OK result, then leaves the screen through onBackPressed.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;
import android.content.Intent;

final class TimerConfirmListener implements DialogInterface.OnClickListener {
   final TaskTimerActivity activity;

   TimerConfirmListener(TaskTimerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent();
      intent.putExtra("extra.task_hash", this.activity.taskHash);
      intent.putExtra("extra.start_time", 0);
      intent.putExtra("extra.finish_time", 0);
      // -1 is Activity.RESULT_OK.
      this.activity.setResult(-1, intent);
      this.activity.onBackPressed();
   }
}
