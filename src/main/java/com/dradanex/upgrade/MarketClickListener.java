/*
 * Opens the store page for the activity's own package through a market: URI when the store link is
 * tapped. If no installed app handles that URI, it shows a short toast instead.
 */
package com.dradanex.upgrade;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dradanex.R;

final class MarketClickListener implements View.OnClickListener {
    final NewVersionActivity activity;

    MarketClickListener(NewVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final String url = "market://details?id=" + activity.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no app is registered for market: URIs, so the toast
            // replaces a crash.
            Toast.makeText(activity, R.string.new_version_no_market, Toast.LENGTH_SHORT).show();
        }
    }
}
