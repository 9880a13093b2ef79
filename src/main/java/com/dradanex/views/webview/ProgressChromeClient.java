/*
 * Drives the fragment's progress bar and the browser bar's loading state from WebView progress.
 */
package com.dradanex.views.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    final SearchTabFragment owner;

    ProgressChromeClient(SearchTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        owner.progressBar.setProgress(newProgress);
        // Only 100 counts as done: the bar hides and reload replaces stop. Any lower value shows
        // progress and the stop button. Every call also hides the clear button through setLoading.
        if (newProgress == 100) {
            owner.progressBar.setVisibility(View.INVISIBLE);
            owner.browserBar.setLoading(false);
        } else {
            owner.progressBar.setVisibility(View.VISIBLE);
            owner.browserBar.setLoading(true);
        }
        super.onProgressChanged(view, newProgress);
    }
}
