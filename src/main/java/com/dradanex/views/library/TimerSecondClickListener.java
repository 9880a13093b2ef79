/*
 * Forwards a click to TaskTimerActivity.showResetDialog for the owning activity, ignoring which
 * view was clicked.
 */
package com.dradanex.views.library;

import android.view.View;

final class TimerSecondClickListener implements View.OnClickListener {
   final TaskTimerActivity activity;

   TimerSecondClickListener(TaskTimerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      TaskTimerActivity.showResetDialog(this.activity);
   }
}
