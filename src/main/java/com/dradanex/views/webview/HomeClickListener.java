/*
 * Forwards home button taps to the bar's listener; taps do nothing before a listener is set.
 */
package com.dradanex.views.webview;

import android.view.View;

final class HomeClickListener implements View.OnClickListener {
    final BrowserBar owner;

    HomeClickListener(BrowserBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onHomeClick();
        }
    }
}
