/*
 * Seek preview widget showing a forward or backward icon, a progress bar scaled 0 to 100, and
 * position and duration text. The caller sets the duration, then feeds positions through
 * setProgress, which compares each with the last one to pick the icon. setPosition seeds that
 * baseline without redrawing.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.danmaku.ijk.media.example.R;

public final class ProgressIndicator extends LinearLayout {

    private ImageView icon;

    private ProgressBar progressBar;

    private TextView positionText;

    private TextView durationText;

    /**
     * Last position in milliseconds, used both as the direction baseline and as the value read
     * back for seeking.
     */
    private int position;

    private int duration;

    public ProgressIndicator(Context context) {
        super(context);
        initViews();
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_ctrl_progress, this);
        icon = (ImageView) findViewById(R.id.iv_indicator);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        positionText = (TextView) findViewById(R.id.tv_position);
        durationText = (TextView) findViewById(R.id.tv_duration);
        progressBar.setMax(100);
    }

    public final void setDuration(int duration) {
        this.duration = duration;
        durationText.setText(formatTime(duration));
    }

    public final void setProgress(int position) {
        // An unchanged position counts as backward, since only a strict increase picks the forward
        // icon.
        if (position > this.position) {
            icon.setImageResource(R.mipmap.ic_player_progress_froward);
        } else {
            icon.setImageResource(R.mipmap.ic_player_progress_backward);
        }
        // Integer percent of the duration, or 0 while the duration is unknown; for example, 90000
        // of 180000 ms gives 50. The product position * 100 is int math, so it only fits positions
        // up to 21474836 ms.
        progressBar.setProgress((duration > 0 ? (position * 100 / duration) : 0));
        positionText.setText(formatTime(position));
        this.position = position;
    }

    /**
     * Formats milliseconds as minutes:seconds with no hour part, so 3725000 becomes 62:05.
     */
    private static String formatTime(int msec) {
        int sec = (msec / 1000) % 60;
        int min = msec / 1000 / 60;
        return String.format("%d:%02d", min, sec);
    }

    /**
     * Only stores the baseline; the bar and texts keep the previous value until setProgress runs.
     */
    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }
}
