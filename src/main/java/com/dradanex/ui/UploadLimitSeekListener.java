/*
 * Refreshes UploadLimitDialog's speed label on every seek bar change by calling updateSpeedText.
 * Touch start and stop need nothing.
 */
package com.dradanex.ui;

import android.widget.SeekBar;

final class UploadLimitSeekListener implements SeekBar.OnSeekBarChangeListener {
	final UploadLimitDialog dialog;

	UploadLimitSeekListener(UploadLimitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		dialog.updateSpeedText();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
