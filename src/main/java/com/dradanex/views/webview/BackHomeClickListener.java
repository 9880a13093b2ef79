/*
 * Click handler for the error overlay's back-home button. It sends the fragment's WebView to
 * homeUrl as it is when the button is clicked.
 */
package com.dradanex.views.webview;

import android.view.View;

final class BackHomeClickListener implements View.OnClickListener {
    final SearchTabFragment owner;

    BackHomeClickListener(SearchTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.webView.loadUrl(owner.homeUrl);
    }
}
