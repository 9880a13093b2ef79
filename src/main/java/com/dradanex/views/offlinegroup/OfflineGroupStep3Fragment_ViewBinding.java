/*
 * Binds the step-3 fragment's links container and wires its back button to a debounced listener
 * that calls onBackClicked. unbind clears the field and the listener, and throws
 * IllegalStateException if the bindings were already cleared.
 */
package com.dradanex.views.offlinegroup;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class OfflineGroupStep3Fragment_ViewBinding<T extends OfflineGroupStep3Fragment> implements Unbinder {
  protected T target;

  private View backView;

  public OfflineGroupStep3Fragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.linksContainer = Utils.findRequiredViewAsType(source, R.id.links_container, "field 'linksContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new Step3BackClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.linksContainer = null;

    // Removing the listener drops the button's reference to the listener, which holds the
    // fragment.
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
