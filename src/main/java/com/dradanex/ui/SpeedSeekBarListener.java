/*
 * Forwards every seek bar progress change, whether from touch or from setProgress, to
 * DownloadLimitDialog.updateSpeedText so the label follows the selected limit. Touch start and
 * stop need nothing.
 */
package com.dradanex.ui;

import android.widget.SeekBar;

final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final DownloadLimitDialog dialog;

    SpeedSeekBarListener(DownloadLimitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        dialog.updateSpeedText();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
