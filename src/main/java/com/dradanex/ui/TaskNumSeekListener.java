/*
 * Keeps TaskNumDialog's count label matching its seek bar, showing the position plus one. Touch
 * start and stop need no action.
 */
package com.dradanex.ui;

import android.widget.SeekBar;

final class TaskNumSeekListener implements SeekBar.OnSeekBarChangeListener {
	final TaskNumDialog dialog;

	TaskNumSeekListener(TaskNumDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		dialog.numText.setText(String.valueOf(progress + 1));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
