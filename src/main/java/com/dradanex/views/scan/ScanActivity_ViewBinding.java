/*
 * ButterKnife-style binding for ScanActivity. The constructor finds the member and QR-code radio
 * buttons, stores the member button in rbMember, and installs listeners that call the activity's
 * two check handlers. unbind reverses all of this and may be called only once.
 */
package com.dradanex.views.scan;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class ScanActivity_ViewBinding<T extends ScanActivity> implements Unbinder {
  protected T target;

  private View memberView;

  private View qrcodeView;

  public ScanActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent from the layout, so both
    // buttons must exist.
    view = Utils.findRequiredView(source, R.id.cb_member, "field 'rbMember' and method 'onMemberCheckedChanged'");
    target.rbMember = Utils.castView(view, R.id.cb_member, "field 'rbMember'", RadioButton.class);
    memberView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new MemberCheckListener(this, target));
    view = Utils.findRequiredView(source, R.id.cb_qrcode, "method 'onQrcodeCheckedChanged'");
    qrcodeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new QrcodeCheckListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rbMember = null;

    ((CompoundButton) memberView).setOnCheckedChangeListener(null);
    // Listeners are detached before the references are dropped, so the buttons stop calling into
    // the activity.
    memberView = null;
    ((CompoundButton) qrcodeView).setOnCheckedChangeListener(null);
    qrcodeView = null;

    this.target = null;
  }
}
