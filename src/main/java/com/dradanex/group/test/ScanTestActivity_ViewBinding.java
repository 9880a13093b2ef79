/*
 * Connects the annotated fields and handler of a ScanTestActivity to its layout. The constructor
 * finds the checkbox and list view, casts them to their types and stores them in the target. It
 * sets a click listener on the disconnect button that forwards to onDisconnectClicked. unbind
 * clears that listener and drops the target, so it may run only once.
 */
package com.dradanex.group.test;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class ScanTestActivity_ViewBinding<T extends ScanTestActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View disconnectButtonView;

  public ScanTestActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.cbOnlyConnect = Utils.findRequiredViewAsType(source,
        R.id.cb_only_connect,
        "field 'cbOnlyConnect'",
        CheckBox.class);

    target.lvDevices = Utils.findRequiredViewAsType(source,
        R.id.lv_devices,
        "field 'lvDevices'",
        ListView.class);

    view = Utils.findRequiredView(source,
        R.id.btn_disconnect,
        "method 'onDisconnectClicked'");
    this.disconnectButtonView = view;
    view.setOnClickListener(new DisconnectClickAction(target));
  }

  @Override
  public void unbind() {
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    disconnectButtonView.setOnClickListener(null);
    this.target = null;
  }

  /**
   * A static class that holds the activity explicitly, so the listener keeps no reference to the
   * binding object.
   */
  private static class DisconnectClickAction implements View.OnClickListener {
    private final ScanTestActivity target;

    DisconnectClickAction(ScanTestActivity target) {
      this.target = target;
    }

    @Override
    public void onClick(View view) {
      target.onDisconnectClicked();
    }
  }
}
