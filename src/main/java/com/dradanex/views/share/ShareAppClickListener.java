/*
 * Plain view click handler that opens ShareAppActivity, building the intent from the share group
 * activity's context and starting it from that activity; unlike the ButterKnife listeners, it has
 * no debouncing.
 */
package com.dradanex.views.share;

import android.content.Intent;
import android.view.View;

import com.dradanex.views.other.ShareAppActivity;

final class ShareAppClickListener implements View.OnClickListener
{
    final ShareGroupActivity activity;

    ShareAppClickListener(ShareGroupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(activity.getContext(), ShareAppActivity.class);
        activity.startActivity(intent);
    }
}
