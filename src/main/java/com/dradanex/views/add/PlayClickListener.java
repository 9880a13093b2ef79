/*
 * Forwards play button clicks to the current presenter's playStream.
 */
package com.dradanex.views.add;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {

  final AddTaskActivity activity;

  PlayClickListener(AddTaskActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    ((AddTaskPresenter)activity.presenter).playStream();
  }

}
