package tv.danmaku.ijk.media.example.web;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

final class SourceWebViewClient extends WebViewClient {

    final SourceWebView owner;

    SourceWebViewClient(SourceWebView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;
        if (url.startsWith("source://")) {
            try {
                // The whole URL is decoded, prefix included; the prefix has no escapes, so cutting
                // its fixed length afterwards leaves just the HTML.
                String source = URLDecoder.decode(url, "UTF-8");
                int length = "source://".length();
                String html = source.substring(length);
                if (!owner.stopped) {
                    // An unchanged first line means the translation hasn't appeared yet. A changed
                    // one ends polling either way, with the extracted lines or with a failure if
                    // the line count doesn't match.
                    if (owner.hasContentChanged(html)) {
                        owner.handler.removeMessages(0);
                        List<String> tranLines = owner.extractChangedLines(html);
                        if (tranLines != null) {
                            owner.listener.onTranslated(tranLines);
                            owner.handler.removeMessages(1);
                        } else {
                            owner.listener.onTranslateFailed(owner.sourceLines);
                            owner.handler.removeMessages(1);
                        }
                    } else {
                        owner.handler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("example", "failed to decode source", e);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        System.out.println("onPageStarted: " + url);
        // Each non-source page start arms another timeout; SourceHandler treats message 1 as
        // failure unless a result removes it first.
        if (!url.startsWith("source://")) {
            owner.handler.sendEmptyMessageDelayed(1, 12000);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        System.out.println("onPageFinished: " + url);
        super.onPageFinished(view, url);
        if (!url.startsWith("source://")) {
            StringBuilder sb = new StringBuilder();
            // Each line becomes its own div, so the page's children line up one-to-one with
            // sourceLines, which extractChangedLines relies on.
            for (String content : owner.sourceLines) {
                // Encode as HTML text, then escape for use inside a single-quoted JavaScript string
                String content2 = TextUtils.htmlEncode(content).replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                sb.append("<div>").append(content2).append("</div>");
            }
            // The two scripts are loaded in order: first fill 'content', then call translate on
            // it.
            String js0 = "javascript:" + "(function(){document.getElementById('content').innerHTML='" + sb.toString() + "'})()";
            owner.loadUrl(js0);

            String js = "javascript:" + "(function(){translate('" + owner.targetLang + "')})()";
            owner.loadUrl(js);
            // The first poll is sent immediately; if it sees unchanged text,
            // shouldOverrideUrlLoading reschedules it every 2 seconds.
            if (!owner.stopped) {
                owner.handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        System.out.println("onLoadResource:" + url);
    }
}
