package tv.danmaku.ijk.media.example.web;

import android.os.Handler;
import android.os.Message;

final class SourceHandler extends Handler {

    final SourceWebView owner;

    SourceHandler(SourceWebView owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // SourceWebViewClient intercepts this navigation in shouldOverrideUrlLoading.
            String js = "javascript:" + "this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML);";
            owner.loadUrl(js);
        } else if (msg.what == 1) {
            owner.stopLoading();
            owner.listener.onTranslateFailed(owner.sourceLines);
        }
    }
}
