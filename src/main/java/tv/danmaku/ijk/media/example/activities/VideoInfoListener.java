/*
 * Info listener that measures buffering on the wall clock and stores each interval in one of two
 * lists on the activity. It shares bufferStartTime and seekStartPosition with the activity, which
 * reads the same fields when the user goes back.
 */
package tv.danmaku.ijk.media.example.activities;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Records buffering intervals for the activity result: one starts at MEDIA_INFO_BUFFERING_START
 * and ends at MEDIA_INFO_BUFFERING_END. An interval counts as seek buffering when the seek
 * position is still the one recorded when it began (the rule onBackPressed applies too).
 */
final class VideoInfoListener implements IMediaPlayer.OnInfoListener {

    final VideoActivity activity;

    VideoInfoListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Both values are captured together; the END branch compares the seek position against
            // this snapshot.
            activity.bufferStartTime = System.currentTimeMillis();
            activity.seekStartPosition = activity.videoView.getSeekPosition();
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END && activity.bufferStartTime > 0) {
            // The guard bufferStartTime > 0 ignores an END with no recorded START. For example,
            // START at 10000 ms and END at 12500 ms give an interval of 2500.
            long bufferTime = System.currentTimeMillis() - activity.bufferStartTime;
            if (activity.seekStartPosition == activity.videoView.getSeekPosition()) {
                activity.seekBufferingTimes.add(bufferTime);
            } else {
                activity.bufferingTimes.add(bufferTime);
            }
            // Resetting to 0 means a repeated END without a new START is not counted twice.
            activity.bufferStartTime = 0;
        }
        return false;
    }
}
