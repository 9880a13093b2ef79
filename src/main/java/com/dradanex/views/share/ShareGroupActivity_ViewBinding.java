/*
 * Connects ShareGroupActivity's annotated fields and click methods to views found under a source
 * view, and undoes this on unbind. The constructor looks up each required view by id and casts it
 * into the matching field. For the three clickable views it also keeps the view so that unbind can
 * remove its listener. unbind may run only once; a second call throws.
 */
package com.dradanex.views.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradanex.R;
import com.dradanex.ui.CircleMembersView;
import com.dradanex.widget.PieChart;
import com.dradanex.widget.WaveView;

public class ShareGroupActivity_ViewBinding<T extends ShareGroupActivity> implements Unbinder {
  protected T target;

  /**
   * These views are held only so unbind can clear their listeners; the target's own fields are
   * nulled separately.
   */
  private View qrcodeView;

  private View joinView;

  private View shareAppView;

  public ShareGroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // A required lookup throws when the id is absent, and the error message includes the quoted
    // field name.
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'tvFileName'", TextView.class);
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'tvFileSize'", TextView.class);
    target.vScanContainer = Utils.findRequiredView(source, R.id.scan_container, "field 'vScanContainer'");
    target.mPieChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mPieChart'", PieChart.class);
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
    target.mCircleMembersView = Utils.findRequiredViewAsType(source, R.id.members_view, "field 'mCircleMembersView'", CircleMembersView.class);
    // The QR view is fetched once and used both as a field and as a click target.
    View view = Utils.findRequiredView(source, R.id.iv_qrcode, "field 'ivQrcode' and method 'onQrcodeClicked'");
    target.ivQrcode = Utils.castView(view, R.id.iv_qrcode, "field 'ivQrcode'", ImageView.class);
    qrcodeView = view;
    // The debouncing listener ignores a click that follows another too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQrcodeClicked();
      }
    });
    target.vInviteView = Utils.findRequiredView(source, R.id.invite_view, "field 'vInviteView'");
    target.mOthersContainer = Utils.findRequiredViewAsType(source, R.id.others_container, "field 'mOthersContainer'", LinearLayout.class);
    target.mCreateProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mCreateProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_join, "field 'tvJoin' and method 'onJoinGuideClicked'");
    target.tvJoin = Utils.castView(view, R.id.tv_join, "field 'tvJoin'", TextView.class);
    joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJoinGuideClicked();
      }
    });
    // This button is only a click target; no field holds it.
    view = Utils.findRequiredView(source, R.id.btn_share_app, "method 'onShareAppClicked'");
    shareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareAppClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFileName = null;
    target.tvFileSize = null;
    target.vScanContainer = null;
    target.mPieChart = null;
    target.mWaveView = null;
    target.mCircleMembersView = null;
    target.ivQrcode = null;
    target.vInviteView = null;
    target.mOthersContainer = null;
    target.mCreateProgressBar = null;
    target.tvJoin = null;

    // The listeners are cleared so these views no longer hold the activity through them.
    qrcodeView.setOnClickListener(null);
    qrcodeView = null;
    joinView.setOnClickListener(null);
    joinView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;

    this.target = null;
  }
}
