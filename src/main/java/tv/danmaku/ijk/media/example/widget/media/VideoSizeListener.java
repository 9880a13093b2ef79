/*
 * Player callback that copies the new video dimensions and sample aspect ratio into the owning
 * IjkVideoView, forwards them to its render view and requests a layout pass.
 */
package tv.danmaku.ijk.media.example.widget.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class VideoSizeListener implements IMediaPlayer.OnVideoSizeChangedListener {

    final IjkVideoView owner;

    VideoSizeListener(IjkVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Values are read back from the player rather than taken from the callback arguments.
        owner.videoWidth = mp.getVideoWidth();
        owner.videoHeight = mp.getVideoHeight();
        owner.videoSarNum = mp.getVideoSarNum();
        owner.videoSarDen = mp.getVideoSarDen();
        // A zero width or height leaves the render view and layout untouched, though the owner's
        // fields are still updated.
        if (owner.videoWidth != 0 && owner.videoHeight != 0) {
            if (owner.renderView != null) {
                owner.renderView.setVideoSize(owner.videoWidth, owner.videoHeight);
                owner.renderView.setVideoSampleAspectRatio(owner.videoSarNum, owner.videoSarDen);
            }
            owner.requestLayout();
        }
    }
}
