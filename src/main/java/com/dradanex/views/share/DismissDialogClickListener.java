/*
 * View click handler that only dismisses the dialog it was constructed with; the click does
 * nothing with the activity reference.
 */
package com.dradanex.views.share;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener
{
    final ShareGroupActivity activity;
    final Dialog dialog;

    DismissDialogClickListener(ShareGroupActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
