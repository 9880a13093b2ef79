/*
 * Dialog button handler that treats any button press as a back press, so the user-info activity's
 * back navigation runs.
 */
package com.dradanex.views;

import android.content.DialogInterface;

final class BackPressClickListener implements DialogInterface.OnClickListener {

    final UserInfoActivity activity;

    BackPressClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int arg1) {
        activity.onBackPressed();
    }

}
