/*
 * Forwards check changes of the member radio button to the activity's onMemberCheckedChanged; the
 * stored binding is never used here.
 */
package com.dradanex.views.scan;

import android.widget.CompoundButton;

final class MemberCheckListener implements CompoundButton.OnCheckedChangeListener {
  final ScanActivity_ViewBinding binding;

  final ScanActivity activity;

  MemberCheckListener(ScanActivity_ViewBinding binding, ScanActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
    activity.onMemberCheckedChanged(isChecked);
  }
}
