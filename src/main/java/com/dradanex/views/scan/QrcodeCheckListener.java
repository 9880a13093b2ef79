/*
 * Forwards check changes of the QR-code radio button to the activity's onQrcodeCheckedChanged; the
 * stored binding is never used here.
 */
package com.dradanex.views.scan;

import android.widget.CompoundButton;

final class QrcodeCheckListener implements CompoundButton.OnCheckedChangeListener {
  final ScanActivity_ViewBinding binding;

  final ScanActivity activity;

  QrcodeCheckListener(ScanActivity_ViewBinding binding, ScanActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
    activity.onQrcodeCheckedChanged(isChecked);
  }
}
