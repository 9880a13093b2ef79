/*
 * On every picker value change, flags the activity as user-changed, then calls updateTimeLeft; the
 * old and new values are not used.
 */
package com.dradanex.views.library;

import net.simonvt.numberpicker.NumberPicker;

final class TimerPickerListener implements NumberPicker.OnValueChangeListener {
   final TaskTimerActivity activity;

   TimerPickerListener(TaskTimerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
      TaskTimerActivity.markUserChanged(this.activity);
      this.activity.updateTimeLeft();
   }
}
