/*
 * Binds BeginAddTaskActivity's views. The constructor looks up the URI field and the browse and
 * continue buttons in the source view, and attaches click listeners built with this binding and
 * the target. unbind detaches those listeners, clears the field and drops the target, so a second
 * call throws IllegalStateException.
 */
package com.dradanex.views.add;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.dradanex.R;

public class BeginAddTaskActivity_ViewBinding<T extends BeginAddTaskActivity> implements Unbinder {
  protected T target;

  /**
   * Both button references are kept so unbind can detach their listeners.
   */
  private View view2131361871;

  private View view2131361873;

  public BeginAddTaskActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.edtUri = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.edt_uri, "field \'edtUri\'", EditText.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_browse, "method \'onBrowseClicked\'");
    view2131361871 = view;
    view.setOnClickListener(new BrowseClickListener(this, target));
    view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_continue, "method \'onContinueClicked\'");
    view2131361873 = view;
    view.setOnClickListener(new ContinueClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.edtUri = null;
    view2131361871.setOnClickListener(null);
    view2131361871 = null;
    view2131361873.setOnClickListener(null);
    view2131361873 = null;
    this.target = null;
  }
}
