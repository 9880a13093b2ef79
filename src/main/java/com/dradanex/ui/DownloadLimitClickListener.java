/*
 * Confirm handler of DownloadLimitDialog: it maps the seek bar position to its entry in
 * speedLimits, saves that under "download_limit", then calls the dialog's listener, which must
 * already be set.
 */
package com.dradanex.ui;

import android.content.DialogInterface;

import com.dradanex.util.AppPreferences;

final class DownloadLimitClickListener implements DialogInterface.OnClickListener {
    final DownloadLimitDialog dialog;

    DownloadLimitClickListener(DownloadLimitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        long speedLimit = DownloadLimitDialog.speedLimits[dialog.seekBar.getProgress()];
        AppPreferences.getInstance(dialog.getActivity().getApplicationContext()).putLong2("download_limit", speedLimit);
        dialog.listener.onConfirm();
    }
}
