/*
 * Dialog button handler that runs the share group activity's onBackPressed, so choosing the button
 * acts like pressing the back key.
 */
package com.dradanex.views.share;

import android.content.DialogInterface;

final class ShareBackClickListener implements DialogInterface.OnClickListener
{
    final ShareGroupActivity activity;

    ShareBackClickListener(ShareGroupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.onBackPressed();
    }
}
