package tv.danmaku.ijk.media.example.widget.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * State 2 means prepared. Listeners are told before any seek or start.
 */
final class PreparedListener implements IMediaPlayer.OnPreparedListener {

    final IjkVideoView owner;

    PreparedListener(IjkVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(IMediaPlayer mp) {
        // prepared
        owner.currentState = 2;

        if (owner.onPreparedListener != null) {
            owner.onPreparedListener.onPrepared(owner.mediaPlayer);
        }
        if (owner.mediaController != null) {
            owner.mediaController.onMediaPrepared();
        }

        if (owner.mediaController != null) {
            owner.mediaController.setEnabled(true);
        }
        owner.videoWidth = mp.getVideoWidth();
        owner.videoHeight = mp.getVideoHeight();

        // A seek requested before preparation is applied now; 0 means there is none.
        long seekToPosition = owner.seekWhenPrepared;
        if (seekToPosition != 0) {
            owner.seekTo(seekToPosition);
        }

        if (owner.videoWidth != 0 && owner.videoHeight != 0) {
            if (owner.renderView != null) {
                owner.renderView.setVideoSize(owner.videoWidth, owner.videoHeight);
                owner.renderView.setVideoSampleAspectRatio(owner.videoSarNum, owner.videoSarDen);
                // Starts here only if the surface already matches the video size, or if
                // shouldWaitForResize is false; otherwise starting waits.
                if (!owner.renderView.shouldWaitForResize() || (owner.surfaceWidth == owner.videoWidth && owner.surfaceHeight == owner.videoHeight)) {
                    // 3: target state is playing
                    if (owner.targetState == 3) {
                        owner.start();
                    } else if (!owner.isPlaying()
                            && seekToPosition == 0 && owner.getCurrentPosition() > 0) {
                    }
                }
            }
        } else {
            // We don't know the video size yet, but should start anyway.
            // The video size might be reported to us later.
            if (owner.targetState == 3) {
                owner.start();
            }
        }
    }
}
