/*
 * Adds fragment updates to the base client. Each page start reveals the app bar and shows the url
 * in the browser bar, and finishing the home url drops history and cache.
 */
package com.dradanex.views.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

final class HomeWebViewClient extends BrowserWebViewClient {
    final SearchTabFragment owner;

    HomeWebViewClient(SearchTabFragment owner, Context context, PageStateListener listener) {
        super(context, listener);
        this.owner = owner;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Expanded with animation so the bar is visible while the new page loads.
        owner.appBar.setExpanded(true, true);
        owner.browserBar.setUrl(url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (TextUtils.equals(url, owner.homeUrl)) {
            // Clearing once home has finished makes home the earliest history entry, so back
            // navigation cannot go past it.
            view.clearHistory();
            view.clearCache(true);
        }
        super.onPageFinished(view, url);
    }
}
