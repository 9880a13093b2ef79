/*
 * Draws a radar-style scanner: a filled disc with a border, a crosshair, three inner rings and a
 * centre dot. While scanning is true, a 90-degree wedge whose gradient fades from transparent to
 * opaque is drawn on top and turns 3 degrees each frame. onDraw advances angle and schedules its
 * own next frame 20 ms later, so setting scanning to false stops the animation after the next
 * draw. Because angle and scanning are public fields, changing scanning back to true needs an
 * invalidate from the caller to restart.
 */
package com.dradanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class ScanView extends View {
    private Paint paint;
    private Paint shaderPaint;
    // 旋转角度
    public float angle;
    /**
     * Read only in onDraw, so changing it takes effect on the next draw.
     */
    public boolean scanning;

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        angle = 0;
        scanning = true;
        // One RectF is reused for every oval and arc drawn in onDraw.
        bounds = new RectF();

        shaderPaint.setStrokeWidth(1);
        shaderPaint.setStrokeCap(Paint.Cap.SQUARE);
        // Filled with a SweepGradient shader to paint the wedge as a pie slice.
        shaderPaint.setStyle(Paint.Style.FILL);
    }

    public float getAngle() {
        return angle;
    }

    private RectF bounds;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 左上原点偏移2，右下偏移2
        bounds.set(2, 2, getWidth() - 2, getHeight() - 2);
        // 外环
        paint.setColor(Color.parseColor("#d9dde1"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.parseColor("#0b82f5"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawOval(bounds, paint);
        // 径向
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
        canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), paint);
        // 同心圆
        paint.setColor(Color.parseColor("#770b82f5"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // For a width of 240 the three rings have radii 60, 80 and 100, inside an outer disc of
        // radius 118.
        bounds.set(getWidth() / 4, getHeight() / 4, getWidth() * 3 / 4, getHeight() * 3 / 4);
        canvas.drawOval(bounds, paint);
        bounds.set(getWidth() / 4 - getWidth() / 12, getHeight() / 4 - getHeight() / 12, getWidth() * 3 / 4
            + getWidth() / 12, getHeight() * 3 / 4 + getHeight() / 12);
        canvas.drawOval(bounds, paint);
        bounds.set(getWidth() / 4 - getWidth() / 6, getHeight() / 4 - getHeight() / 6, getWidth() * 3 / 4
            + getWidth() / 6, getHeight() * 3 / 4 + getHeight() / 6);
        canvas.drawOval(bounds, paint);
        // 中心点
        paint.setColor(Color.parseColor("#0b82f5"));
        // A stroked dot of radius width/20 around a filled dot of radius width/40; for a width of
        // 240 that is 12 and 6 px.
        bounds.set(getWidth() / 2 - getWidth() / 20, getHeight() / 2 - getHeight() / 20, getWidth() / 2
            + getWidth() / 20, getHeight() / 2 + getHeight() / 20);
        canvas.drawOval(bounds, paint);
        paint.setStyle(Paint.Style.FILL);
        bounds.set(getWidth() / 2 - getWidth() / 40, getHeight() / 2 - getHeight() / 40, getWidth() / 2 + getWidth()
            / 40, getHeight() / 2 + getHeight() / 40);
        canvas.drawOval(bounds, paint);

        if (scanning) {
            // 旋转
            angle += 3;
            angle = angle % 360;

            bounds.set(0, 0, getWidth(), getHeight());

            // From 90 up, the wedge [angle - 90, angle] does not cross 0 degrees, so one arc and
            // one gradient suffice; at angle 120 the arc runs from 30 to 120 and the gradient from
            // 30/360 to 120/360.
            if (angle >= 90) {
                int colors[] = {Color.parseColor("#004e91fd"), Color.parseColor("#ff4e91fd")};
                float positions[] = {(angle - 90) / 360, angle / 360};
                SweepGradient sweepGradient = new SweepGradient(bounds.centerX(), bounds.centerY(), colors, positions);
                shaderPaint.setShader(sweepGradient);
                canvas.drawArc(bounds, angle - 90, 90, true, shaderPaint);
            } else {
                // Below 90 the wedge crosses 0 degrees and is drawn as two arcs; leftColor is the
                // alpha the gradient has at 0 degrees, so both halves join without a step. At
                // angle 30, rightDeg is 85 and leftColor's alpha is 170, two thirds of the way
                // from the wedge's start.
                int rightDeg = (int)(angle * 0xFF / 90);
                int leftColor = Color.argb(0xFF - rightDeg, 0x4e, 0x91, 0xfd);
                // At angle 0 the first half has no width and is skipped.
                if (angle > 0) {
                    int colors[] = {leftColor, Color.parseColor("#ff4e91fd")};
                    float positions[] = {0.0f, angle / 360};
                    SweepGradient sweepGradient =
                        new SweepGradient(bounds.centerX(), bounds.centerY(), colors, positions);
                    shaderPaint.setShader(sweepGradient);
                    canvas.drawArc(bounds, 0, angle, true, shaderPaint);
                }

                int colors[] = {Color.parseColor("#004e91fd"), leftColor};
                // The second half runs from the wedge's start up to 360; at angle 30 it starts at
                // 300 and sweeps 60 degrees.
                float start = 360 - (90 - angle);
                float positions[] = {start / 360, 1.0f};
                SweepGradient sweepGradient = new SweepGradient(bounds.centerX(), bounds.centerY(), colors, positions);
                shaderPaint.setShader(sweepGradient);
                canvas.drawArc(bounds, start, 90 - angle, true, shaderPaint);
            }

            // Schedules the next frame only while scanning, which keeps the rotation going.
            postInvalidateDelayed(20);
        }
    }
}
