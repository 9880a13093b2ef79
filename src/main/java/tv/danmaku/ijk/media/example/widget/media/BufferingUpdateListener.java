/*
 * Stores each buffering percent in the view, where getBufferPercentage hands it to the
 * controller's secondary progress.
 */
package tv.danmaku.ijk.media.example.widget.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class BufferingUpdateListener implements IMediaPlayer.OnBufferingUpdateListener {

    final IjkVideoView owner;

    BufferingUpdateListener(IjkVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        owner.setBufferPercentage(percent);
    }
}
