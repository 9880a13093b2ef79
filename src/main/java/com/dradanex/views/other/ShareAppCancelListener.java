/*
 * Runs ShareAppActivity's back-press handling when its dialog is cancelled, so dismissing the
 * dialog acts like pressing back.
 */
package com.dradanex.views.other;

import android.content.DialogInterface;

final class ShareAppCancelListener implements DialogInterface.OnCancelListener {
    final ShareAppActivity activity;
    ShareAppCancelListener(ShareAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        activity.onBackPressed();
    }
}
