/*
 * Closes the activity's add menu, then opens AddUrlActivity. It keeps the owning MainActivity so
 * it can reach both the menu and startActivity.
 */
package com.dradanex.views.home;

import android.content.Intent;
import android.view.View;

import com.dradanex.views.AddUrlActivity;

final class AddUrlClickListener implements View.OnClickListener {
    final MainActivity activity;

    AddUrlClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.addMenu.close(true);
        Intent intent = new Intent("android.intent.action.VIEW");
        // setClass makes the VIEW intent explicit, so it can only resolve to AddUrlActivity.
        intent.setClass(this.activity, AddUrlActivity.class);
        this.activity.startActivity(intent);
    }
}
