/*
 * Retry button on the error overlay: reloads the current WebView page, and the next page start
 * hides the overlay.
 */
package com.dradanex.views.webview;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final SearchTabFragment owner;

    RetryClickListener(SearchTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.webView.reload();
    }
}
