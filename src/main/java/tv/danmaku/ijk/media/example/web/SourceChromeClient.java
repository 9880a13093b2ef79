/*
 * Chrome client for the source web view that keeps a reference to its owner and passes progress
 * updates straight to the default handling.
 */
package tv.danmaku.ijk.media.example.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SourceChromeClient extends WebChromeClient {

    final SourceWebView owner;

    SourceChromeClient(SourceWebView owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
