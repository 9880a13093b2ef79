/*
 * Touch listener that returns true for every event, so the event counts as consumed. The view's
 * own onTouchEvent never runs and nothing behind the toolbar receives the touch.
 */
package tv.danmaku.ijk.media.example.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the toolbar stay there: they don't fall through to the video's gesture area.
 */
final class ToolbarTouchListener implements View.OnTouchListener {

    final VideoActivity activity;

    ToolbarTouchListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
