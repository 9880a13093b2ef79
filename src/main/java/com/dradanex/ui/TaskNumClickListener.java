/*
 * Saves TaskNumDialog's chosen task count when its positive button is pressed. Seek positions 0..2
 * map to 1..3 and are stored as max_running_task. The dialog's listener is then notified, so it
 * must be set.
 */
package com.dradanex.ui;

import android.content.DialogInterface;

import com.dradanex.util.AppPreferences;

final class TaskNumClickListener implements DialogInterface.OnClickListener {
	final TaskNumDialog dialog;

	TaskNumClickListener(TaskNumDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
		int maxRunningTask = dialog.seekBar.getProgress()+1;
		AppPreferences settings = AppPreferences
				.getInstance(dialog.getActivity().getApplicationContext());
		settings.putInt2("max_running_task", maxRunningTask);

		dialog.listener.onConfirm();
	}
}
