/*
 * Dialog click handler that passes its activity to ShareMembersActivity.backWithoutConfirm on
 * whichever button it is attached to.
 */
package com.dradanex.views.share;

import android.content.DialogInterface;

final class StopShareClickListener implements DialogInterface.OnClickListener {
    final ShareMembersActivity activity;

    StopShareClickListener(ShareMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareMembersActivity.backWithoutConfirm(activity);
    }
}
