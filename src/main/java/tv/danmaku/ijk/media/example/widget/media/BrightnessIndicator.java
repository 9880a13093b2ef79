/*
 * Overlay widget with an icon and a progress bar scaled 0 to 100, inflated from a layout;
 * VideoControlOverlay uses it for both brightness and volume, swapping the icon for volume.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import tv.danmaku.ijk.media.example.R;

public final class BrightnessIndicator extends LinearLayout {

    private ImageView icon;

    private ProgressBar progressBar;

    public BrightnessIndicator(Context context) {
        super(context);
        initViews();
    }

    public BrightnessIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_ctrl_brightness, this);
        icon = (ImageView) findViewById(R.id.iv_icon);
        icon.setImageResource(R.mipmap.ic_player_bright);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // A max of 100 lets setProgress take a fraction, so 0.5 becomes 50.
        progressBar.setMax(100);
    }

    public final void setIconResource(int resId) {
        icon.setImageResource(resId);
    }

    /**
     * Fractions are truncated toward zero, so 0.999 shows 99.
     */
    public final void setProgress(float fraction) {
        progressBar.setProgress((int) (100 * fraction));
    }
}
