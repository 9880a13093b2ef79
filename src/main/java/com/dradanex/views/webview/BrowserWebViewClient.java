/*
 * WebViewClient that keeps http and https navigation inside the WebView, hands other schemes to
 * outside activities, and reports page starts and load errors to a PageStateListener. After an
 * error it blanks the page body and remembers the failing url. When that page later becomes
 * visible, the body is blanked again, so the built-in error page does not cover the listener's own
 * error display.
 */
package com.dradanex.views.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradanex.common.IntentUtils;

public class BrowserWebViewClient extends WebViewClient {

    private Context context;
    private PageStateListener listener;
    private String failingUrl;

    public BrowserWebViewClient(Context context, PageStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the page itself; only the scheme prefix is
        // checked.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }

        // Other schemes first try a map intent. If none is built, a generic view intent is tried,
        // and a failure such as no matching activity is logged instead of crashing.
        Intent intent = IntentUtils.createMapIntent(context, url);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            try {
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent1);
            } catch (Exception e) {
                Log.e("LoginWebViewClient", "aycisowxd", e);
            }
        }
        // Returning true stops the WebView from trying to load the non-web url itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A new load forgets the last failure, so a later visible page with the same url is not
        // blanked.
        failingUrl = null;
        listener.onLoadStart();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        new StringBuilder("finish ").append(url).append(" ").append(view.getUrl());
    }

    @Override
    public void onReceivedError(WebView web, int errorCode, String description, String failingUrl) {
        this.failingUrl = failingUrl;
        listener.onLoadError();
        web.loadUrl("javascript:document.body.innerHTML=''");
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        // Blanks only when the visible page is the one that last failed.
        if (TextUtils.equals(url, failingUrl)) {
            view.loadUrl("javascript:document.body.innerHTML=''");
        }
    }

    public interface PageStateListener {

        void onLoadError();

        void onLoadStart();

    }
}
