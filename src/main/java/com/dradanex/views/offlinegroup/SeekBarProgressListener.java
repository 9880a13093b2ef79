/*
 * Keeps the step-2 bars summing to 100 whenever another member's bar moves. The user's bar takes
 * whatever the others leave, and each other bar's maximum is capped at its current value plus that
 * remainder. For example, others at 30 and 40 leave 30, so the user's bar shows 30 and the maxima
 * become 60 and 70.
 */
package com.dradanex.views.offlinegroup;

import com.dradanex.widget.TextSeekBar;

final class SeekBarProgressListener implements TextSeekBar.OnSeekBarChangeListener {
    final OfflineGroupStep2Fragment step2Fragment;

    SeekBarProgressListener(OfflineGroupStep2Fragment fragment) {
        this.step2Fragment = fragment;
    }

    @Override
    public final void onProgressChanged() {
        int otherProgress = 0;
        for (TextSeekBar seekBar : step2Fragment.seekBars) {
            otherProgress += seekBar.getProgress();
        }
        // A total above 100 leaves the user's bar unchanged.
        if (otherProgress <= 100) {
            step2Fragment.meSeekBar.setProgress(100 - otherProgress);
        }

        for (TextSeekBar seekBar : step2Fragment.seekBars) {
            seekBar.setMaxProgress(seekBar.getProgress() + (100 - otherProgress));
        }
    }
}
