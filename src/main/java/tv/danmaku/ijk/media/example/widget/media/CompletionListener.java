/*
 * Player completion callback that marks the owning IjkVideoView as completed in both current and
 * target state, hides its media controller, then forwards the event and the view's player to any
 * user listener.
 */
package tv.danmaku.ijk.media.example.widget.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class CompletionListener implements IMediaPlayer.OnCompletionListener {

    final IjkVideoView owner;

    CompletionListener(IjkVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(IMediaPlayer mp) {
        // 5: playback completed
        owner.currentState = 5;
        owner.targetState = 5;
        if (owner.mediaController != null) {
            owner.mediaController.hide();
        }
        if (owner.onCompletionListener != null) {
            owner.onCompletionListener.onCompletion(owner.mediaPlayer);
        }
    }
}
