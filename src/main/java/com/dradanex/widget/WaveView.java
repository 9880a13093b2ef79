/*
 * Draws ripple rings spreading out from a centre circle, which can also be filled. While running,
 * each onDraw draws rings from currentRadius outward in steps of interWidth up to endRadius, each
 * fading as it nears the view's half-width. It then grows both radii by step and schedules the
 * next frame itself. currentRadius wraps within one interWidth of centerRadius so the pattern
 * repeats seamlessly, and endRadius grows until it reaches half the width, so rings appear one by
 * one after start. init calls start, so the animation runs from construction until stop.
 */
package com.dradanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 颜色
    private int color = Color.parseColor("#aeaeae");
    // 水波圆环间距
    private int interWidth = 50;
    // 圆心半径
    private int centerRadius = 120;
    // 水波圆环环宽
    private int lineWidth = 50;
    // 当前半径
    private int currentRadius = centerRadius;
    /**
     * Exclusive upper limit on ring radius; it starts one spacing past the centre circle and grows
     * to half the view width.
     */
    private int endRadius = centerRadius + interWidth;
    // 完整的水波动画周期
    private int duration = 6000;

    /**
     * Replaced in init by 1 dp in pixels, so rings grow about 1 dp per frame.
     */
    private int step = 2;
    private boolean fillCenter = false;

    /**
     * Read only in onDraw; while false, no rings are drawn and no frames are scheduled.
     */
    private boolean running = false;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        step = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources()
            .getDisplayMetrics());
        
        start();
    }

    /**
     * These setters do not redraw and take effect on the next frame; setCenterRadius leaves
     * endRadius unchanged.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setCenterRadius(int radius) {
        this.centerRadius = radius;
        this.currentRadius = this.centerRadius;
    }

    public void setInterWidth(int interWidth) {
        this.interWidth = interWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setTime(int time) {
        this.duration = time;
    }

    public void setFillCenter(boolean fillCenter) {
        this.fillCenter = fillCenter;
        invalidate();
    }

    public final void start() {
        running = true;
        invalidate();
    }

    public final void stop() {
        running = false;
        // Resetting endRadius makes the rings appear one by one again after the next start.
        endRadius = centerRadius + interWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fillCenter) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            // The extra pixel covers the rings' inner edge, which lies exactly at centerRadius.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, centerRadius + 1, paint);
        }
        if (running) {
            paint.setStyle(Paint.Style.STROKE);
            for (int i = currentRadius; i < endRadius; i += interWidth) {
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Alpha falls linearly from 255 at centerRadius to 0 at half the width; with width
                // 480 and centerRadius 120, a ring at 180 gets (1 - 60 / 120) * 255, or 127.
                int a = (int)((1.0f - (i - centerRadius) / (float)(getWidth() / 2 - centerRadius)) * 255);
                paint.setColor(Color.argb(a, r, g, b));
                // A ring still closer than lineWidth to the centre circle gets a stroke equal to
                // that distance, so it spans from centerRadius to i; at i 140 it is 20 px wide,
                // drawn at radius 130. Other rings are lineWidth wide with their outer edge at i.
                if (i - centerRadius < lineWidth) {
                    int lw = i - centerRadius;
                    paint.setStrokeWidth(lw);
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, i - lw / 2, paint);
                } else {
                    paint.setStrokeWidth(lineWidth);
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, i - lineWidth / 2, paint);
                }
            }

            currentRadius += step;
            // Wraps after one spacing, e.g. from above 170 back to 120 with the defaults, so the
            // innermost ring repeats every interWidth / step frames.
            if (currentRadius > centerRadius + interWidth) {
                currentRadius = centerRadius;
            }

            endRadius += step;
            // Clamped so no ring is drawn past the view's half-width.
            if (endRadius > getWidth() / 2) {
                endRadius = getWidth() / 2;
            }
            // Spreads duration over the frames a ring needs to reach the edge: 6000 ms over 120 px
            // at step 3 gives 40 frames of 150 ms each. At least one frame is counted, so a view
            // narrower than centerRadius plus step redraws once per duration.
            postInvalidateDelayed(duration / Math.max(1, (getWidth() / 2 - centerRadius) / step));
        }
    }
}
