/*
 * Forwards reload taps to the bar's listener, which reloads the WebView; with no listener the tap
 * is ignored.
 */
package com.dradanex.views.webview;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    final BrowserBar owner;

    ReloadClickListener(BrowserBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onReloadClick();
        }
    }
}
