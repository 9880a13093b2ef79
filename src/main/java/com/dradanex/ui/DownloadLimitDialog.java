/*
 * Dialog for picking a download speed limit with a seek bar whose positions index speedLimits.
 * SpeedSeekBarListener keeps the speed text current, DownloadLimitClickListener saves the pick on
 * confirm, and cancel leaves the setting unchanged.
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

public final class DownloadLimitDialog extends DialogFragment {
    public OnConfirmListener listener;
    /**
     * Values are bytes per second, since formatKilobytes divides by 1024 to show KB: 2L << 10 is
     * 2048 and shows as 2KB/s. The final -1 shows as Max KB/s.
     */
    public static final long[] speedLimits = {
            0, 2L << 10, 5L << 10, 10L << 10, 20L << 10, 50L << 10, 100L << 10,
            200L << 10, 500L << 10, 1000L << 10, 2000L << 10, 5000L << 10, -1,
    };
    SeekBar seekBar;
    private TextView speedText;

    public static String formatKilobytes(long kiloBytes) {
        // Integer division truncates, so 1536 shows as 1KB.
        return (kiloBytes / 1024) + "KB";
    }

    public static String formatSpeed(long speed) {
        if (speed >= 0) {
            return new StringBuilder(formatKilobytes(speed)).append("/s").toString();
        }
        return "Max KB/s";
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_limit, null);
        ((TextView) layout.findViewById(R.id.tv_message)).setText(R.string.download_limit_dialog_message);
        speedText = (TextView) layout.findViewById(R.id.tv_speed);
        seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
        // A maximum of length - 1, here 12, lets each seek bar position index speedLimits
        // directly.
        seekBar.setMax(speedLimits.length - 1);
        seekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));

        long currentSpeedLimit = AppPreferences.getInstance(getActivity().getApplicationContext()).getDownloadLimit();
        // A stored limit that matches no entry falls back to position 5, the 50 KB entry.
        int speedLimitIndex = 5;
        for (int i = 0; i < speedLimits.length; i++) {
            if (currentSpeedLimit == speedLimits[i]) {
                speedLimitIndex = i;
                break;
            }
        }
        seekBar.setProgress(speedLimitIndex);
        // setProgress reports no change when the position is already 0, so the text is refreshed
        // explicitly here.
        updateSpeedText();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.download_limit_dialog_title)
                .setView(layout)
                .setPositiveButton(R.string.sure, new DownloadLimitClickListener(this))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Uses the same formatting as formatSpeed, applied to the selected entry.
     */
    final void updateSpeedText() {
        long selectLimit = speedLimits[seekBar.getProgress()];
        if (selectLimit >= 0) {
            String speedString = new StringBuilder(formatKilobytes(selectLimit)).append("/s").toString();
            speedText.setText(speedString);
        } else {
            speedText.setText("Max KB/s");
        }
    }
}
