/*
 * Runs a batch loop over a copy of the subtitle tracks. translate() resets the state and calls
 * translateNext(), which gathers up to BATCH_SIZE texts from nextIndex and has the shared web view
 * load the configured page. The web view answers through onTranslated, which stores the lines,
 * moves nextIndex and loops, or through onTranslateFailed. The running flag gates both answers, so
 * each run reports to the owner's Callback at most once.
 */
package tv.danmaku.ijk.media.example.web;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.example.subtitleformat.SubtitleTrack;
import tv.danmaku.ijk.media.example.subtitleformat.SubtitleTrackSet;

/**
 * Translates subtitles batch by batch through the translation page in a SourceWebView: each
 * batch of caption texts is put into the page, translated by its script, and written back as the
 * captions' translated text, until the last caption or stop(). The page's address is the
 * "pref.translate_url" setting; the page needs a WebView that runs JavaScript.
 */
public final class SubtitleTranslator implements SourceWebView.TranslateCallback {

    /**
     * Texts per page load: 70 captions from index 0 go out as batches of 30, 30 and 10.
     */
    static final int BATCH_SIZE = 30;

    private final Context context;

    private final Callback callback;

    private SourceWebView webView;

    private List<SubtitleTrack> tracks;

    /**
     * Position in tracks of the first caption not yet translated; only onTranslated moves it
     * forward.
     */
    private int nextIndex;

    private String path;

    /**
     * True from translate() until the last batch is done, fails or stop() is called.
     */
    public boolean running = false;

    public SubtitleTranslator(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Translates the captions of the subtitle file at path, from the startIndex-th on, into lang
     * (a language code such as "de" or "zh-TW").
     */
    public final void translate(String path, SubtitleTrackSet subtitles, int startIndex, String lang) {
        stop();
        this.path = path;
        // Captions are addressed by their position in this list, which follows the iteration order
        // of the set's map.
        this.tracks = new ArrayList<>(subtitles.tracks.values());
        this.nextIndex = startIndex;
        // One web view is made on first use and reused by every later run.
        if (webView == null) webView = new SourceWebView(context, this);
        webView.targetLang = lang;
        running = true;
        translateNext();
    }

    public final void stop() {
        running = false;
        if (webView != null) webView.stop();
    }

    private void translateNext() {
        // The address is read again for every batch, so a changed setting applies from the next
        // batch on.
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("pref.translate_url", "");
        // A startIndex at or past the end finishes at once, without loading the page.
        if (nextIndex >= tracks.size()) {
            running = false;
            callback.onTranslateFinished(path);
            return;
        }
        List<String> lines = new ArrayList<>();
        for (int i = nextIndex; i < tracks.size() && lines.size() < BATCH_SIZE; i++) {
            lines.add(tracks.get(i).text);
        }
        webView.sourceLines = lines;
        // The batch is handed over before this check so the failure path sees the same lines.
        if (TextUtils.isEmpty(url)) {
            onTranslateFailed(lines);
            return;
        }
        webView.stopped = false;
        webView.loadUrl(url);
    }

    /**
     * The leading lines of the batch came back translated: store them and go on after them.
     */
    @Override
    public final void onTranslated(List<String> tranLines) {
        if (!running) return;
        // A partial answer is kept: 12 lines back for a batch of 30 move nextIndex by 12, and the
        // next batch starts with the 18 left over. Extra lines past the last caption are dropped.
        for (int i = 0; i < tranLines.size() && nextIndex < tracks.size(); i++) {
            tracks.get(nextIndex++).translated = tranLines.get(i);
        }
        // Without this an empty answer would reload the same batch forever, since nextIndex did
        // not move.
        if (tranLines.isEmpty()) {
            onTranslateFailed(webView.sourceLines);
            return;
        }
        translateNext();
    }

    @Override
    public final void onTranslateFailed(List<String> sourceLines) {
        // The guard keeps a second failure, or one after stop(), from reaching the callback.
        if (!running) return;
        running = false;
        callback.onTranslateFailed(path);
    }

    public interface Callback {

        void onTranslateFinished(String path);

        void onTranslateFailed(String path);
    }
}
