/*
 * On any click, starts ShareAppActivity through an explicit intent built from the activity's
 * context.
 */
package com.dradanex.views.library;

import android.content.Intent;
import android.view.View;

import com.dradanex.views.other.ShareAppActivity;

final class ShareAppClickListener implements View.OnClickListener {

    final TaskGroupActivity activity;

    ShareAppClickListener(TaskGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity.getContext(), ShareAppActivity.class);
        activity.startActivity(intent);
    }
}
