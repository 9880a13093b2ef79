/*
 * Picks the screen to open from GroupSettings on each click: ScanTestActivity when group test mode
 * is set, GroupActivity otherwise. Both intents are built from the application context, and the
 * setting is read fresh every time, so a change applies on the next tap.
 */
package com.dradanex.views.home;

import android.content.Intent;
import android.view.View;

import com.dradanex.group.GroupSettings;
import com.dradanex.group.test.ScanTestActivity;
import com.dradanex.views.group.GroupActivity;

final class GroupEntryClickListener implements View.OnClickListener {
    final MainActivity activity;

    GroupEntryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (GroupSettings.getInstance(activity.getApplicationContext()).isGroupTest()) {
            activity.startActivity(new Intent(activity.getApplicationContext(), ScanTestActivity.class));
        } else {
            activity.startActivity(new Intent(activity.getApplicationContext(), GroupActivity.class));
        }
    }
}
