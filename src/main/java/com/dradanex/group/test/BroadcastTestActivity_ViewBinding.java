/*
 * Connects the annotated fields and handlers of a BroadcastTestActivity to its layout. The
 * constructor looks up each required view in the source view, casts it and stores it in the
 * target's fields. It also installs a checked-change listener that forwards to
 * onAutoDisocverChanged and a click listener that forwards to onDiscoverClicked. unbind removes
 * both listeners and drops the target, so it may run only once after construction.
 */
package com.dradanex.group.test;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;
import com.dradanex.widget.PieChart;
import com.dradanex.widget.WaveView;

public class BroadcastTestActivity_ViewBinding<T extends BroadcastTestActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can clear the click listener it set.
   */
  private View discoverButtonView;

  private View cbAutoDiscoverView;

  public BroadcastTestActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.vScanContainer = Utils.findRequiredView(source,
        R.id.scan_container,
        "field 'vScanContainer'");

    target.mPieChart = Utils.findRequiredViewAsType(source,
        R.id.pie_chart,
        "field 'mPieChart'",
        PieChart.class);

    target.mWaveView = Utils.findRequiredViewAsType(source,
        R.id.wave_view,
        "field 'mWaveView'",
        WaveView.class);

    target.mCreateProgressBar = Utils.findRequiredViewAsType(source,
        R.id.progress_bar,
        "field 'mCreateProgressBar'",
        ProgressBar.class);

    // Looked up once and used both as the field value and as the source of the checked-change
    // callback, so the description names both uses.
    view = Utils.findRequiredView(source,
        R.id.cb_auto_discover,
        "field 'cbAutoDiscover' and method 'onAutoDisocverChanged'");
    target.cbAutoDiscover = Utils.castView(view,
        R.id.cb_auto_discover,
        "field 'cbAutoDiscover'",
        CheckBox.class);
    // Saved so unbind can remove the checked-change listener from the same view.
    cbAutoDiscoverView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onAutoDisocverChanged(isChecked);
      }
    });

    target.lvDevices = Utils.findRequiredViewAsType(source,
        R.id.lv_devices,
        "field 'lvDevices'",
        ListView.class);

    view = Utils.findRequiredView(source,
        R.id.btn_discover,
        "method 'onDiscoverClicked'");
    this.discoverButtonView = view;
    view.setOnClickListener(new DiscoverClickAction(target));
  }

  @Override
  public void unbind() {
    // A second call throws, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    ((CompoundButton) cbAutoDiscoverView).setOnCheckedChangeListener(null);
    discoverButtonView.setOnClickListener(null);
    this.target = null;
  }

  /**
   * A static class that holds the activity explicitly, so the listener keeps only the target and
   * no reference to the binding object.
   */
  private static class DiscoverClickAction implements View.OnClickListener {
    private final BroadcastTestActivity target;

    DiscoverClickAction(BroadcastTestActivity target) {
      this.target = target;
    }

    @Override
    public void onClick(View view) {
      target.onDiscoverClicked();
    }
  }
}
