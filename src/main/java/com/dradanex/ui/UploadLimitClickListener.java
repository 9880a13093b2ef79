/*
 * On confirm, takes the speed limit at UploadLimitDialog's seek position in
 * DownloadLimitDialog.speedLimits. It stores that limit as upload_limit, then notifies the
 * dialog's listener, which must be set.
 */
package com.dradanex.ui;

import android.content.DialogInterface;

import com.dradanex.util.AppPreferences;

final class UploadLimitClickListener implements DialogInterface.OnClickListener {
	final UploadLimitDialog dialog;

	UploadLimitClickListener(UploadLimitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
		int progress = dialog.seekBar.getProgress();
		long limit = DownloadLimitDialog.speedLimits[progress];
		AppPreferences settings;
		settings = AppPreferences.getInstance(dialog.getActivity()
				.getApplicationContext());
		settings.putLong2("upload_limit", Long.valueOf(limit));

		dialog.listener.onConfirm();
	}
}
