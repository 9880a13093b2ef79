/*
 * Retry button handler that clears the controller's loading state and asks the player control,
 * which must already be set, to start again.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final BaseMediaController owner;

    RetryClickListener(BaseMediaController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.finishLoading();
        owner.playerControl.start();
    }
}
