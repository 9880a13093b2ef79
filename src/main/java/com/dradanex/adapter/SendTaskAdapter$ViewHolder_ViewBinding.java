/*
 * Binds the six annotated SendTaskAdapter.ViewHolder fields to their views in a row layout and
 * releases them on unbind.
 */
package com.dradanex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class SendTaskAdapter$ViewHolder_ViewBinding<T extends SendTaskAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public SendTaskAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;
    // Each lookup uses ButterKnife's required-view helpers, which throw if the id is missing from
    // source; the string names the field in that error.
    target.vContent = Utils.findRequiredView(source, R.id.content, "field 'vContent'");
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvLength = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'tvLength'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind returns early because target is cleared at the end.
    if (target == null) {
      return;
    }
    target.vContent = null;
    target.ivCover = null;
    target.tvPercent = null;
    target.tvStatus = null;
    target.tvLength = null;
    target.tvName = null;
    this.target = null;
  }

}
