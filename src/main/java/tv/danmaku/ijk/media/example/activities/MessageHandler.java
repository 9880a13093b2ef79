/*
 * Handler that hides the activity's prompt on message what 0, and ignores every other code.
 */
package tv.danmaku.ijk.media.example.activities;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 hides the prompt line.
 */
final class MessageHandler extends Handler {

    final VideoActivity activity;

    MessageHandler(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The destroyed check stops a message that arrives after the activity is gone from
        // touching its views.
        if (msg.what == 0 && !activity.destroyed) {
            activity.hidePrompt();
        }
    }
}
