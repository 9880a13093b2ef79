/*
 * Web view that loads a translation page, fills its 'content' element with source lines and reads
 * the translated result back. The web view client, chrome client and handler all share this view's
 * fields. sourceLines and targetLang must be set before a page finishes loading. The handler's
 * messages 0 and 1 run the poll and the timeout, and stopped halts further work. hasContentChanged
 * and extractChangedLines compare the children of 'content', parsed with Jsoup, against
 * sourceLines, and results go to the TranslateCallback.
 */
package tv.danmaku.ijk.media.example.web;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SourceWebView extends WebView {

    static final String TAG = SourceWebView.class.getSimpleName();

    private WebViewClient webViewClient;

    private WebChromeClient chromeClient;

    TranslateCallback listener;

    /**
     * Lines to translate: the client writes them into the page, and they are also the baseline for
     * detecting a change, so they must be set before a page finishes loading.
     */
    List<String> sourceLines;

    /**
     * Language code passed to the page's translate() function; it is inserted into the script
     * as-is.
     */
    String targetLang;

    Handler handler;

    boolean stopped = false;

    public SourceWebView(Context context, TranslateCallback listener) {
        super(context);
        this.webViewClient = new SourceWebViewClient(this);
        this.chromeClient = new SourceChromeClient(this);
        this.handler = new SourceHandler(this);
        this.listener = listener;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(false);
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
    }

    public final void stop() {
        stopped = true;
        // Both pending messages are cleared so neither a poll nor the timeout fires after
        // stopping.
        handler.removeMessages(0);
        handler.removeMessages(1);
        stopLoading();
    }

    /**
     * Returns true only when the 'content' element has children and its first child's text differs
     * from the first source line. A missing element or an empty sourceLines throws inside the try,
     * and the method returns false.
     */
    final boolean hasContentChanged(String data) {
        boolean contentChanged = false;
        try {
            Document doc = Jsoup.parse(data);
            Element body = doc.getElementById("content");
            if (body.childNodeSize() > 0) {
                String source0 = sourceLines.get(0);
                String trans0 = body.child(0).text();
                if (!TextUtils.equals(source0, trans0)) {
                    contentChanged = true;
                } else {
                    contentChanged = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentChanged;
    }

    /**
     * Collects translated texts in order, but only when 'content' has exactly as many child nodes
     * as there are source lines; otherwise, or on any parse error, it returns null. Lines are
     * taken from the start until one equals its source text, so the result can be shorter than
     * sourceLines: with three lines where the second is unchanged, it returns only the first.
     */
    final List<String> extractChangedLines(String html) {
        List<String> tranLines = null;
        try {
            Document doc = Jsoup.parse(html);
            Element body = doc.getElementById("content");
            if (body.childNodeSize() == sourceLines.size()) {
                tranLines = new ArrayList<>();
                for (int i = 0; i < body.childNodeSize() && i < sourceLines.size(); i++) {
                    String source = sourceLines.get(i);
                    String dest = body.child(i).text();
                    if (!TextUtils.equals(source, dest)) {
                        tranLines.add(dest);
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tranLines;
    }

    /**
     * Receives results: onTranslated gets the changed lines, and onTranslateFailed gets the
     * original source lines back.
     */
    public interface TranslateCallback {

        void onTranslated(List<String> tranLines);

        void onTranslateFailed(List<String> sourceLines);
    }
}
