/*
 * Connects browser bar actions to the fragment's WebView. Home loads the fragment's homeUrl,
 * search loads the given url, and reload and stop act on the current page.
 */
package com.dradanex.views.webview;

final class BrowserBarActionListener implements BrowserBar.BrowserBarListener {
    final SearchTabFragment owner;

    BrowserBarActionListener(SearchTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onHomeClick() {
        owner.webView.loadUrl(owner.homeUrl);
    }

    @Override
    public final void onReloadClick() {
        owner.webView.reload();
    }

    @Override
    public final void onStopClick() {
        owner.webView.stopLoading();
    }

    @Override
    public final void onSearch(String key) {
        owner.webView.loadUrl(key);
    }
}
