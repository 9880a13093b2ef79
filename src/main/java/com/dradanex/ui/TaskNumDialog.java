/*
 * Dialog for how many tasks run at once, from 1 to 3, chosen on a seek bar with max 2. seekBar and
 * numText are package-visible so TaskNumSeekListener can update the label. TaskNumClickListener
 * reads the position on confirm. listener must be set before the user confirms.
 */
package com.dradanex.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.util.AppPreferences;

public final class TaskNumDialog extends DialogFragment {
	public OnConfirmListener listener;
	SeekBar seekBar;
	TextView numText;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_task_num, null);
		numText = (TextView) view.findViewById(R.id.tv_num);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		seekBar.setMax(2);
		seekBar.setOnSeekBarChangeListener(new TaskNumSeekListener(this));

		AppPreferences settings = AppPreferences
				.getInstance(getActivity().getApplicationContext());
		int maxRunningTask = settings.getMaxRunningTask();
		// Clamps the stored count to the bar. A stored 5 gives 4, above the max of 2, so the
		// position is 2 and the label shows 3. A stored 2 gives position 1.
		seekBar.setProgress(maxRunningTask - 1 > seekBar.getMax()?seekBar.getMax():maxRunningTask - 1);

		numText.setText(String.valueOf(seekBar.getProgress() + 1));
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.task_num_dialog_title).setView(view)
				.setPositiveButton(R.string.sure, new TaskNumClickListener(this))
				.setNegativeButton(R.string.cancel, null).create();
	}
}
