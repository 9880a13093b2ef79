package tv.danmaku.ijk.media.example.widget.media;

import java.util.Collection;

import tv.danmaku.ijk.media.example.subtitle.Caption;

/**
 * Runs every 100 ms on owner's handler and shows the caption whose start..end range contains the
 * playback position. It reschedules itself even when not playing, so stopping it means removing
 * the callback.
 */
final class ProgressUpdater implements Runnable {

    final IjkVideoView owner;

    ProgressUpdater(IjkVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.mediaPlayer != null && owner.mediaPlayer.isPlaying()) {
            long progress = owner.mediaPlayer.getCurrentPosition();
            Collection<Caption> values = owner.timedText.captions.values();
            for (Caption item : values) {
                if (progress >= item.start.millis && progress <= item.end.millis) {
                    owner.showCaption(item);
                    break;
                }
                if (progress > item.end.millis) {
                    // A caption that has already ended clears the display, and the loop keeps
                    // looking for one that covers the position.
                    owner.showCaption((Caption) null);
                }
            }
        }
        owner.handler.postDelayed(this, 100);
    }
}
