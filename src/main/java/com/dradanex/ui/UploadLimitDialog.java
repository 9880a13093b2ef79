/*
 * Dialog for the upload speed limit. It reuses the download limit layout and
 * DownloadLimitDialog.speedLimits, with the seek position as an index into that table. On open it
 * selects the stored limit's index and updates the label through updateSpeedText. The seek
 * listener calls the same method on every change. UploadLimitClickListener saves the choice.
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

public final class UploadLimitDialog extends DialogFragment {
	public OnConfirmListener listener;
	SeekBar seekBar;
	private TextView speedText;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_download_limit, null);
		TextView msgText = (TextView) view.findViewById(R.id.tv_message);
		msgText.setText(R.string.upload_limit_dialog_message);
		speedText = (TextView) view.findViewById(R.id.tv_speed);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		// One seek position per entry of DownloadLimitDialog.speedLimits.
		seekBar.setMax(DownloadLimitDialog.speedLimits.length - 1);
		seekBar.setOnSeekBarChangeListener(new UploadLimitSeekListener(this));

		AppPreferences settings = AppPreferences
				.getInstance(getActivity().getApplicationContext());
		long uploadLimit = settings.getUploadLimit();
		// Fallback position when the stored limit matches no table entry.
		int progress = 5;
		for (int i = 0; i < DownloadLimitDialog.speedLimits.length; i++) {
			if (uploadLimit == DownloadLimitDialog.speedLimits[i]) {
				progress = i;
				break;
			}
		}
		seekBar.setProgress(progress);

		updateSpeedText();

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.upload_limit_dialog_title).setView(view)
				.setPositiveButton(R.string.sure, new UploadLimitClickListener(this))
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Reads the position from the bar itself, so it works for programmatic and user changes alike.
	 * Negative entries show the fixed "Max KB/s" text. Others are formatted as kilobytes per
	 * second.
	 */
	final void updateSpeedText() {
		int progress = seekBar.getProgress();
		long limit = DownloadLimitDialog.speedLimits[progress];
		if (limit >= 0) {
			String speedStr = DownloadLimitDialog.formatKilobytes(limit) + "/s";
			speedText.setText(speedStr);
		} else {
			speedText.setText("Max KB/s");
		}
	}
}
