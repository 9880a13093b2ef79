/*
 * Binds TaskGroupActivity to its inflated layout: each required id is found, cast and stored in
 * the matching activity field, and the four clickable views get listeners built with this binding
 * and the target. unbind clears every field and listener and then the target, so a second call
 * throws IllegalStateException.
 */
package com.dradanex.views.library;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;
import com.dradanex.widget.PieChart;
import com.dradanex.widget.WaveView;

public class TaskGroupActivity_ViewBinding<T extends TaskGroupActivity> implements Unbinder {
  protected T target;

  /**
   * Clickable views are kept here so unbind can detach their listeners.
   */
  private View pieChartView;

  private View qrcodeView;

  private View joinView;

  private View shareAppView;

  public TaskGroupActivity_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    target.tvTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_name, "field 'tvTaskName'", TextView.class);
    target.tvTaskSize = Utils.findRequiredViewAsType(source, R.id.tv_task_size, "field 'tvTaskSize'", TextView.class);
    target.vScanContainer = Utils.findRequiredView(source, R.id.scan_container, "field 'vScanContainer'");
    // One lookup serves both the field and the click handler; the description string names both
    // for lookup errors.
    view = Utils.findRequiredView(source, R.id.pie_chart, "field 'mPieChart' and method 'onAllocClicked'");
    target.mPieChart = Utils.castView(view, R.id.pie_chart, "field 'mPieChart'", PieChart.class);
    pieChartView = view;
    pieChartView.setOnClickListener(new AllocButtonAction(this, target));
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
    view = Utils.findRequiredView(source, R.id.iv_qrcode, "field 'ivQrcode' and method 'onQrcodeClicked'");
    target.ivQrcode = Utils.castView(view, R.id.iv_qrcode, "field 'ivQrcode'", ImageView.class);
    qrcodeView = view;
    qrcodeView.setOnClickListener(new QrcodeButtonAction(this, target));
    target.mListContainer = Utils.findRequiredViewAsType(source, R.id.list_container, "field 'mListContainer'", LinearLayout.class);
    target.vInviteView = Utils.findRequiredView(source, R.id.invite_view, "field 'vInviteView'");
    target.mOthersContainer = Utils.findRequiredViewAsType(source, R.id.others_container, "field 'mOthersContainer'", LinearLayout.class);
    target.mCreateProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mCreateProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_join, "field 'tvJoin' and method 'onJoinGuideClicked'");
    target.tvJoin = Utils.castView(view, R.id.tv_join, "field 'tvJoin'", TextView.class);
    joinView = view;
    joinView.setOnClickListener(new JoinGuideButtonAction(this, target));
    // The share button has no field, only a click listener.
    view = Utils.findRequiredView(source, R.id.btn_share_app, "method 'onShareAppClicked'");
    shareAppView = view;
    shareAppView.setOnClickListener(new ShareAppButtonAction(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTaskName = null;
    target.tvTaskSize = null;
    target.vScanContainer = null;
    target.mPieChart = null;
    target.mWaveView = null;
    target.ivQrcode = null;
    target.mListContainer = null;
    target.vInviteView = null;
    target.mOthersContainer = null;
    target.mCreateProgressBar = null;
    target.tvJoin = null;

    // Listeners are removed before the references are dropped, so the views no longer point at
    // this binding or the target.
    pieChartView.setOnClickListener(null);
    pieChartView = null;
    qrcodeView.setOnClickListener(null);
    qrcodeView = null;
    joinView.setOnClickListener(null);
    joinView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;

    this.target = null;
  }
}
