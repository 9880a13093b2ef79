/*
 * Forwards a click to TaskTimerActivity.confirmTimer for the owning activity; the clicked view is
 * ignored.
 */
package com.dradanex.views.library;

import android.view.View;

final class TimerResetClickListener implements View.OnClickListener {
   final TaskTimerActivity activity;

   TimerResetClickListener(TaskTimerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      TaskTimerActivity.confirmTimer(this.activity);
   }
}
