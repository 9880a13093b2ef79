/*
 * Handles a player error: it marks the view as failed, hides the controls and shows the error
 * view.
 */
package tv.danmaku.ijk.media.example.widget.media;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * State -1 means error: the controls hide and the error view (with its retry button) shows.
 */
final class ErrorListener implements IMediaPlayer.OnErrorListener {

    final IjkVideoView owner;

    ErrorListener(IjkVideoView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        owner.currentState = -1;
        // With currentState at -1, isInPlaybackState is false, and start() reopens the video
        // instead of calling the player.
        owner.targetState = -1;
        if (owner.mediaController != null) {
            owner.mediaController.hide();
            owner.mediaController.showCenterView(R.id.error_layout);
        }
        // Reports the error as handled.
        return true;
    }
}
