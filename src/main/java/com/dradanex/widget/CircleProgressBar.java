/*
 * Draws a ring-shaped progress indicator: a full background circle, a secondary arc, and then the
 * primary arc on top, with both arcs starting at 12 o'clock and running clockwise, plus a centred
 * label. Progress values are read as percentages, each percent being 3.6 degrees. Each setter
 * stores its value and invalidates, so the next onDraw uses it.
 */
package com.dradanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

public class CircleProgressBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF arcBounds;

    // 当前进度
    private int progress = 0;
    // 第二进度
    private int secondProgress = 0;

    // 进度条宽度
    private int strokeWidth;
    // 进度数字的大小
    private int textSize;
    // 进度数字颜色
    private int textColor = Color.BLACK;
    // 自定义文本，为空时显示进度百分比
    private String text;
    // 进度颜色
    private int progressColor = Color.parseColor("#ffd836");
    // 二级进度颜色
    private int secondProgressColor = Color.parseColor("#ffd836");
    // 进度条的背景颜色
    private int progressBackgroundColor = Color.parseColor("#9c9c9c");

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        arcBounds = new RectF();
        // Defaults are a 4dp stroke and 14sp text, both truncated to whole pixels.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources()
                .getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources()
                .getDisplayMetrics());
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * Takes pixels as given, whereas setTextSize takes sp and converts it.
     */
    public void setProgressWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
                .getDisplayMetrics());
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /**
     * Not clamped. onDraw turns it into a sweep of progress * 360 / 100, so 25 gives 90 degrees
     * and values over 100 give a sweep above 360.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSecondProgress(int secondProgress) {
        this.secondProgress = secondProgress;
        invalidate();
    }

    public void setSecondProgressColor(int secondProgressColor) {
        this.secondProgressColor = secondProgressColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 因为是从中间绘制圆圈，一半会在外框，所以要处理画笔宽度
        int boradWidth = strokeWidth / 2;
        // 绘制圆圈的框
        paint.setColor(progressBackgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        // The circle's radius is half the width less half the stroke and 1px, which keeps the
        // stroke inside the view horizontally; the height is not used for the radius.
        paint.setStrokeWidth(strokeWidth);
        // 按宽度计算半径
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - boradWidth - 1, paint);
        // 在宽度上进行修正
        arcBounds.set(boradWidth, boradWidth, getWidth() - boradWidth - 1, getHeight() - boradWidth - 1);
        // 绘制第二进度
        paint.setColor(secondProgressColor);
        // Integer math truncates, so secondProgress 33 gives 11880 / 100 = 118 degrees. -90 is 12
        // o'clock, and this arc is drawn before the primary one so the primary overlays it.
        canvas.drawArc(arcBounds, -90, secondProgress * 360 / 100, false, paint);
        // 绘制实际的进度
        paint.setColor(progressColor);
        int sweep = progress * 360 / 100;
        canvas.drawArc(arcBounds, -90, sweep, false, paint);
        // 绘制文字，居中绘制
        String text = this.text != null ? this.text : String.format(Locale.ENGLISH, "%d%%", progress);
        // The label chosen above is the custom text when set. Otherwise it is progress formatted
        // with Locale.ENGLISH, so 42 becomes 42% with ASCII digits in any locale.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // fontHeight / 2 - bottom is the baseline offset that centres the glyph box vertically; it
        // is added to half the height when drawing.
        float baseline = fontHeight / 2 - fontMetrics.bottom;
        canvas.drawText(text, (getWidth() - textWidth) / 2, baseline + getHeight() / 2, paint);
    }
}
