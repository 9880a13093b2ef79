/*
 * Click listener that opens ShareAppActivity from the member fragment, using the fragment's
 * context to build the explicit intent.
 */
package com.dradanex.views.scan;

import android.content.Intent;
import android.view.View;

import com.dradanex.views.other.ShareAppActivity;

final class ShareAppClickListener implements View.OnClickListener {

    ShareAppClickListener(ScanMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.startActivity(new Intent(this.fragment.getContext(), ShareAppActivity.class));
    }

    private final ScanMemberFragment fragment;
}
