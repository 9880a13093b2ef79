package com.dradanex.adapter;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dradanex.R;
import com.dradanex.widget.CircleProgressBar;

public class OnlineLibraryAdapter$ViewHolder_ViewBinding<T extends OnlineLibraryAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public OnlineLibraryAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.vContent = butterknife.a.c.a(source, R.id.content, "field 'vContent'");
    target.ivCover = butterknife.a.c.a(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.ivPrivate = butterknife.a.c.a(source, R.id.iv_private, "field 'ivPrivate'", ImageView.class);
    target.progressBar = butterknife.a.c.a(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.tvPercent = butterknife.a.c.a(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
    target.tvSpeed = butterknife.a.c.a(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.tvUploadSpeed = butterknife.a.c.a(source, R.id.tv_upload_speed, "field 'tvUploadSpeed'", TextView.class);
    target.tvTime = butterknife.a.c.a(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvStatus = butterknife.a.c.a(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.ivTimer = butterknife.a.c.a(source, R.id.iv_timer, "field 'ivTimer'", ImageView.class);
    target.tvName = butterknife.a.c.a(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvSize = butterknife.a.c.a(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    target.btnPlay = butterknife.a.c.a(source, R.id.btn_play, "field 'btnPlay'", ImageView.class);
    target.btnOpen = butterknife.a.c.a(source, R.id.btn_open, "field 'btnOpen'", ImageView.class);
    target.btnDownload = butterknife.a.c.a(source, R.id.btn_download, "field 'btnDownload'", ImageView.class);
    target.btnGroup = butterknife.a.c.a(source, R.id.btn_group, "field 'btnGroup'", ImageView.class);
    target.circleProgressBar = butterknife.a.c.a(source, R.id.circle_progress, "field 'circleProgressBar'", CircleProgressBar.class);
    target.ivProgress = butterknife.a.c.a(source, R.id.iv_progress, "field 'ivProgress'", ProgressBar.class);
    target.vCoopGuide = butterknife.a.c.a(source, R.id.coop_guide, "field 'vCoopGuide'");
  }

  /**
   * Clears every view field and the target. A second call throws IllegalStateException, and
   * overrides must call super.
   */
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // Nulling target is what makes a repeated unbind fail at the check above.
    this.target = null;
  }
}
