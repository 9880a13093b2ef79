/*
 * Binding for TabGroupReceive: finds the cb_qrcode and cb_member views in the source view and
 * routes their checked-state changes to onQrcodeCheckedChanged and onMemberCheckedChanged. unbind
 * removes both listeners and drops the view and target references.
 */
package com.dradanex.views.group;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class TabGroupReceive_ViewBinding<T extends TabGroupReceive> implements Unbinder {
  protected T target;

  private View qrcodeView;

  private View memberView;

  public TabGroupReceive_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the string names the bound method in that
    // error; the cast requires the view to be a CompoundButton.
    view = Utils.findRequiredView(source, R.id.cb_qrcode, "method 'onQrcodeCheckedChanged'");
    qrcodeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onQrcodeCheckedChanged(isChecked);
        }
      });
    view = Utils.findRequiredView(source, R.id.cb_member, "method 'onMemberCheckedChanged'");
    memberView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onMemberCheckedChanged(isChecked);
        }
      });
  }

  @Override
  public void unbind() {
    ((CompoundButton) qrcodeView).setOnCheckedChangeListener(null);
    qrcodeView = null;
    ((CompoundButton) memberView).setOnCheckedChangeListener(null);
    memberView = null;
    this.target = null;
  }
}
