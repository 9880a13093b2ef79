/*
 * Forwards stop taps to the bar's listener, which stops the WebView load; ignored while no
 * listener is set.
 */
package com.dradanex.views.webview;

import android.view.View;

final class StopClickListener implements View.OnClickListener {
    final BrowserBar owner;

    StopClickListener(BrowserBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onStopClick();
        }
    }
}
