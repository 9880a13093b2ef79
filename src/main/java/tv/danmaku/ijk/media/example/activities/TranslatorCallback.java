package tv.danmaku.ijk.media.example.activities;

import android.widget.Toast;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.example.web.SubtitleTranslator;

/**
 * Ends the "translating" prompt; a failure says so.
 */
final class TranslatorCallback implements SubtitleTranslator.Callback {

    /**
     * Held so that both results can check destroyed and hide the prompt.
     */
    final VideoActivity activity;

    TranslatorCallback(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTranslateFinished(String path) {
        // A result can arrive after the activity is destroyed. This check then drops it, so
        // neither outcome touches its views.
        if (activity.destroyed) return;
        activity.hidePrompt();
    }

    @Override
    public void onTranslateFailed(String path) {
        if (activity.destroyed) return;
        activity.hidePrompt();
        // The path argument is unused in both outcomes; only the failure adds a short toast after
        // the prompt is hidden.
        Toast.makeText(activity, R.string.player_translate_failed, Toast.LENGTH_SHORT).show();
    }
}
