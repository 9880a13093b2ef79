package com.dradanex.views.scan;

import android.media.MediaPlayer;

/**
 * When the beep has finished playing, rewind to queue up another one.
 */
final class PlaybackCompletionListener implements
	    MediaPlayer.OnCompletionListener {

        PlaybackCompletionListener(ScanFragment fragment) {
            this.fragment = fragment;
        }

	@Override
	public final void onCompletion(MediaPlayer player) {
	    // Leaves the prepared player at position zero, so the next start() replays without
	    // preparing again.
	    player.seekTo(0);
	}

private final ScanFragment fragment;

}
