/*
 * Turns a download started in the WebView into an AddUrlActivity request. The url goes in the
 * intent data, together with the headers needed to fetch it the way the page did.
 */
package com.dradanex.views.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.dradanex.views.AddUrlActivity;

import java.util.HashMap;

final class DownloadStartListener implements DownloadListener {
    final SearchTabFragment owner;

    DownloadStartListener(SearchTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
                                      String contentDisposition, String mimetype, long contentLength) {
        // The page currently shown is sent as the Referer.
        String referer = owner.webView.getUrl();
        String cookie = CookieManager.getInstance().getCookie(url);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        headers.put("Referer", referer);
        // A missing cookie becomes an empty string, so the headers map always carries all three
        // keys.
        if (cookie == null) {
            cookie = "";
        }
        headers.put("Cookie", cookie);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(owner.getContext(), AddUrlActivity.class);
        intent.setData(Uri.parse(url));
        // The HashMap travels as a Serializable extra under extra.headers, the same key
        // SaveLinkMenuListener uses.
        intent.putExtra("extra.headers", headers);
        owner.startActivity(intent);
    }
}
