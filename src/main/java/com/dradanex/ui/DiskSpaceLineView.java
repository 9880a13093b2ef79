/*
 * Shows storage usage for a path as a horizontal 0 to 100 bar filling the frame, with a centred
 * white label laid over it. updateUsage reads the file system through StatFs and sets both.
 */
package com.dradanex.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.StatFs;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.util.FormatUtil;

public class DiskSpaceLineView extends FrameLayout {

    private TextView label;
    private ProgressBar progressBar;

    public DiskSpaceLineView(Context context) {
        super(context);
        initViews();
    }

    public DiskSpaceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DiskSpaceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The horizontal style attribute is what makes this a determinate bar that setMax and
        // setProgress drive.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.disk_space_progress));

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(progressBar, progressParams);

        label = new TextView(getContext());
        label.setTextSize(13);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        // Because it is added after the bar, the label is drawn on top of it.
        addView(label, textParams);
    }

    public final void updateUsage(String location) {
        StatFs fs = new StatFs(location);
        // The block counts are cast to long before multiplying, so large volumes do not overflow
        // int; for example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes.
        long total = (long) fs.getBlockCount() * fs.getBlockSize();
        long available = (long) fs.getAvailableBlocks() * fs.getBlockSize();
        long used = total - available;

        String usedString = FormatUtil.formatSize(used);
        String availableString = FormatUtil.formatSize(available);

        label.setText(getContext().getString(R.string.disk_space_used_prefix, usedString, availableString));
        // With free space, the percent is used * 100 / total, and total is then nonzero; for
        // example, 48 of 64 GB gives 75. With no free space, the bar is shown full.
        if (available > 0) {
            progressBar.setProgress((int) (100 * used / total));
        } else {
            progressBar.setProgress(100);
        }
    }
}
