/*
 * Repeating task that picks the subtitle caption for the current playback position, posting itself
 * on the video view's handler every 100 ms whether or not playback is active.
 */
package tv.danmaku.ijk.media.example.widget.media;

import java.util.Collection;

import tv.danmaku.ijk.media.example.subtitleformat.SubtitleTrack;

final class ProgressUpdater implements Runnable {

    final IjkVideoView owner;

    ProgressUpdater(IjkVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.mediaPlayer != null && owner.mediaPlayer.isPlaying()) {
            long progress = owner.mediaPlayer.getCurrentPosition();
            Collection<SubtitleTrack> values = owner.subtitles.tracks.values();
            for (SubtitleTrack item : values) {
                // Tracks are walked in the map's iteration order; the first whose start-to-end
                // range contains the position is shown, and the scan stops.
                if (progress >= item.timing.startTime && progress <= item.timing.endTime) {
                    owner.showCaption(item);
                    break;
                }
                // Passing a track's end clears the caption, but a later matching track in the same
                // scan still replaces it.
                if (progress > item.timing.endTime) {
                    owner.showCaption((SubtitleTrack) null);
                }
            }
        }
        // Reposting unconditionally keeps the loop alive until its callbacks are removed from the
        // handler.
        owner.handler.postDelayed(this, 100);
    }
}
