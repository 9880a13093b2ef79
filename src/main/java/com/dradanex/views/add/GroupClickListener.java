/*
 * Opens OfflineGroupActivity for a result with request code 100; AddTaskActivity.onActivityResult
 * matches that code to read the picked links and update the badge.
 */
package com.dradanex.views.add;

import android.content.Intent;
import android.view.View;

import com.dradanex.views.offlinegroup.OfflineGroupActivity;

final class GroupClickListener implements View.OnClickListener {

  final AddTaskActivity activity;

  GroupClickListener(AddTaskActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    Intent intent = new Intent(activity.getApplicationContext(), OfflineGroupActivity.class);
    activity.startActivityForResult(intent, 100);
  }

}
