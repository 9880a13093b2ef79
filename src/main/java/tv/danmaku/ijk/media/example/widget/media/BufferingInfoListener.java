/*
 * Listens for player info events. At the start of buffering it shows the loading view, and at the
 * end it hides the center views. Every event, handled or not, then goes on to the listener set on
 * the IjkVideoView.
 */
package tv.danmaku.ijk.media.example.widget.media;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows the loading view while the player buffers, then passes the event on to the view's info
 * listener.
 */
final class BufferingInfoListener implements IMediaPlayer.OnInfoListener {

    final IjkVideoView owner;

    BufferingInfoListener(IjkVideoView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (owner.mediaController != null) {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                owner.mediaController.showCenterView(R.id.loading_layout);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                owner.mediaController.finishLoading();
            }
        }
        if (owner.onInfoListener != null) {
            owner.onInfoListener.onInfo(mp, what, extra);
        }
        // Reports every event as handled, whatever the forwarded listener returns.
        return true;
    }
}
