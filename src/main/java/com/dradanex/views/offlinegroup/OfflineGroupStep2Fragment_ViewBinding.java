/*
 * Binds the step-2 fragment's table layout and wires its back and finish buttons to debounced
 * listeners, which call onBackClicked and onFinishClicked. unbind clears the field and the click
 * listeners. It may run only once, and a second call throws IllegalStateException.
 */
package com.dradanex.views.offlinegroup;

import android.view.View;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class OfflineGroupStep2Fragment_ViewBinding<T extends OfflineGroupStep2Fragment> implements Unbinder {
  protected T target;

  private View backView;

  private View finishView;

  public OfflineGroupStep2Fragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw when the id is absent from the inflated layout, so the layout
    // must contain tablayout, btn_back and btn_finish.
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tableLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new Step2BackClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.btn_finish, "method 'onFinishClicked'");
    finishView = view;
    view.setOnClickListener(new Step2FinishClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.tableLayout = null;

    // Clearing the listeners drops the buttons' references to the listener objects, which hold the
    // fragment.
    backView.setOnClickListener(null);
    backView = null;
    finishView.setOnClickListener(null);
    finishView = null;

    this.target = null;
  }
}
