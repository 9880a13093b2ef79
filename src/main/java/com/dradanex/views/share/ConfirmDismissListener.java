/*
 * Finishes the owning confirmation activity whenever its dialog is dismissed, so the screen closes
 * however the dialog goes away.
 */
package com.dradanex.views.share;

import android.content.DialogInterface;

final class ConfirmDismissListener implements DialogInterface.OnDismissListener
{
    final ConfirmPassiveShareActivity activity;

    ConfirmDismissListener(ConfirmPassiveShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        activity.finish();
    }
}
