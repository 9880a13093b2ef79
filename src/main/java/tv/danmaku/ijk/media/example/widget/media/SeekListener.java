package tv.danmaku.ijk.media.example.widget.media;

import android.widget.SeekBar;

/**
 * Holds the drag target until release, so the player seeks once per drag and not on every move.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    final BaseMediaController owner;

    int pendingProgress = 0;

    /**
     * False until the first user move; release seeks only after one.
     */
    boolean seeking = false;

    SeekListener(BaseMediaController owner) {
        this.owner = owner;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        if (owner.playerControl == null) {
            return;
        }

        // By removing these pending progress messages we make sure
        // that a) we won't update the progress while the user adjusts
        // the seekbar and b) once the user is done dragging the thumb
        // we will post one of these messages to the queue again and
        // this ensures that there will be exactly one message queued up.
        owner.showWithTimeout(3600000);

        owner.userSeeking = true;

        // Remove all pending progress update messages
        owner.handler.removeMessages(2);
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (owner.playerControl == null || !fromuser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        // The bar runs 0–1000. Widening to long prevents overflow: 7,200,000 ms at 500 is
        // 3,600,000,000 before dividing, which is past int range, and gives 3,600,000 ms.
        pendingProgress = (int) ((long) owner.playerControl.getDuration() * progress / 1000);
        seeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        if (owner.playerControl == null) {
            return;
        }

        if (seeking) {
            owner.playerControl.seekTo(pendingProgress);
            seeking = false;
            if (owner.currentTimeView != null) {
                owner.currentTimeView.setText(owner.stringForTime(pendingProgress));
            }
        }
        // Cleared before setProgress so the progress view updates. Message 2 then restarts the
        // periodic refresh.
        owner.userSeeking = false;
        owner.setProgress();

        owner.updatePausePlay();
        owner.showWithTimeout(3000);

        owner.onSeekFinished();
        owner.handler.sendEmptyMessage(2);
    }

}
