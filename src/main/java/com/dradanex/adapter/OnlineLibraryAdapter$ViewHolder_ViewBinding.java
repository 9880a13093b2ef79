/*
 * Looks up each view of an online library row and stores it in the matching field of an
 * OnlineLibraryAdapter.ViewHolder, then clears those fields again on unbind. The constructor must
 * run on the inflated row before the holder reads any field. unbind works once per binding: it
 * drops the target, so a second call throws.
 */
package com.dradanex.adapter;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;
import com.dradanex.widget.CircleProgressBar;

public class OnlineLibraryAdapter$ViewHolder_ViewBinding<T extends OnlineLibraryAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup fails at once if the id is missing from the row layout, and the quoted string
   * names the field in that error. The fields are filled here, so a holder can use them only after
   * this constructor returns.
   */
  public OnlineLibraryAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.vContent = Utils.findRequiredView(source, R.id.content, "field 'vContent'");
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.ivPrivate = Utils.findRequiredViewAsType(source, R.id.iv_private, "field 'ivPrivate'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.tvUploadSpeed = Utils.findRequiredViewAsType(source, R.id.tv_upload_speed, "field 'tvUploadSpeed'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.ivTimer = Utils.findRequiredViewAsType(source, R.id.iv_timer, "field 'ivTimer'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'btnPlay'", ImageView.class);
    target.btnOpen = Utils.findRequiredViewAsType(source, R.id.btn_open, "field 'btnOpen'", ImageView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'btnDownload'", ImageView.class);
    target.btnGroup = Utils.findRequiredViewAsType(source, R.id.btn_group, "field 'btnGroup'", ImageView.class);
    target.circleProgressBar = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'circleProgressBar'", CircleProgressBar.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'ivProgress'", ProgressBar.class);
    target.vCoopGuide = Utils.findRequiredView(source, R.id.coop_guide, "field 'vCoopGuide'");
  }

  /**
   * Subclasses that override unbind must call this version so these fields are still cleared.
   */
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran for this binding, so a repeated call is reported
    // instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every view field stops the holder from keeping the old row's views alive.
    target.vContent = null;
    target.ivCover = null;
    target.ivPrivate = null;
    target.progressBar = null;
    target.tvPercent = null;
    target.tvSpeed = null;
    target.tvUploadSpeed = null;
    target.tvTime = null;
    target.tvStatus = null;
    target.ivTimer = null;
    target.tvName = null;
    target.tvSize = null;
    target.btnPlay = null;
    target.btnOpen = null;
    target.btnDownload = null;
    target.btnGroup = null;
    target.circleProgressBar = null;
    target.ivProgress = null;
    target.vCoopGuide = null;

    // Clearing the target both releases the holder and makes any later unbind fail at the check
    // above.
    this.target = null;
  }
}
