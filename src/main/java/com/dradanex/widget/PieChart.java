/*
 * Draws a pie chart from an array of Piece values, turning each ratio into whole degrees. The last
 * piece takes whatever rounding leaves, and the first piece is centred at the top. An emptyColor
 * disc is drawn first, and each piece with an icon gets that icon near the rim with a percentage
 * label above it. A border ring is drawn last when boardWidth is positive.
 */
package com.dradanex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PieChart extends View {

    /**
     * Shared by every shape; init turns on bitmap filtering so scaled icons are smoothed.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF bounds;

    // 边框线的宽度，当为0时表示无边框
    private int boardWidth = 3;
    // 图标的大小
    private int iconSize;
    // 文字大小
    private int textSize;
    // 文字和其标签的padding
    private int labelPadding;

    // 池的边框颜色
    private int boardColor = Color.WHITE;
    // 标签背景的圆角半径
    private int cornerRadius;
    // 池为空时的池填充颜色
    private int emptyColor = Color.WHITE;

    /**
     * Starts empty, so until data is set only the background disc and the border are drawn.
     */
    private Piece[] pieces = new Piece[0];

    public void setPieceData(Piece[] pieces) {
        if (pieces == null) {
            throw new IllegalArgumentException("pieceDatas cant not be null");
        }
        this.pieces = pieces;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = dpToPx(getContext(), textSize);
        invalidate();
    }

    /**
     * Converts from dp. Until this is called, the field's default of 3 is used as pixels.
     */
    public void setBoardWidth(float boardWidth) {
        this.boardWidth = dpToPx(getContext(), boardWidth);
        invalidate();
    }

    public void setBoardColor(int boardColor) {
        this.boardColor = boardColor;
        invalidate();
    }

    public void setEmptyColor(int emptyColor) {
        this.emptyColor = emptyColor;
        invalidate();
    }

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textSize = dpToPx(getContext(), 13f);
        // 初始化为单位像素
        bounds = new RectF(0, 0, getWidth() - 1, getHeight() - 1);
        iconSize = dpToPx(getContext(), 40f);
        paint.setFilterBitmap(true);
        labelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources()
                .getDisplayMetrics());
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources()
                .getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 原始坐标原点在view左上角，坐标参考系的x轴是水平向右，y轴是竖直向下
        bounds.right = getWidth() - 1;
        bounds.bottom = getHeight() - 1;
        // 先填充整个圆圈的背景颜色
        paint.setColor(emptyColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(bounds, 0, 360, true, paint);
        // 绘制所有池
        if (pieces.length > 0) {
            paint.setStyle(Paint.Style.FILL);
            // 当前画笔绘制的起始角度
            int start = 0;
            // 根据所有比例，绘制每个扇形的角度
            int[] eachAngles = new int[pieces.length];
            int allAngle = 0;
            for (int i = 0; i < eachAngles.length; i++) {
                // The cast truncates: ratios 0.333, 0.333 and 0.334 give 119, 119 and 120, which
                // is 358 in total.
                eachAngles[i] = (int) (pieces[i].ratio * 360);
                allAngle += eachAngles[i];
            }
            // 由于比例求出来的数是整数，总和可能不能满足360度，则给最后一个加上
            if (eachAngles.length > 0) {
                // The last piece takes the difference, here 120 + 2 = 122, so the sweeps add up to
                // exactly 360 even when the ratios do not sum to 1.
                eachAngles[eachAngles.length - 1] = eachAngles[eachAngles.length - 1] + (360 - allAngle);
                // Centres the first piece at 270 degrees, the top of the circle. A first sweep of
                // 119 starts at 270 - 59 = 211.
                start = 270 - eachAngles[0] / 2;
            }
            // 开始绘制每个扇形
            for (int i = 0; i < eachAngles.length; i++) {
                int color = pieces[i].color;
                paint.setColor(color);
                canvas.drawArc(bounds, start, eachAngles[i], true, paint);
                // 绘制图标，如果有的话
                Bitmap icon = pieces[i].icon;
                if (icon != null) {
                    // The icon centre lies on the piece's bisector at width / 2 - iconSize / 3
                    // from the centre, so part of the icon reaches past the circle's edge.
                    int middleAngle = (eachAngles[i] / 2 + start) % 360;
                    int iconCenterXInBitmap = getWidth() / 2
                            + (int) (Math.cos(Math.toRadians(middleAngle)) * (getWidth() / 2 - iconSize / 3));
                    int iconCenterYInBitmap = getWidth() / 2
                            + (int) (Math.sin(Math.toRadians(middleAngle)) * (getWidth() / 2 - iconSize / 3));
                    // 这里要注意是按图片的中心点进行绘制的
                    RectF showingArea = new RectF(iconCenterXInBitmap - iconSize / 2, iconCenterYInBitmap
                            - iconSize / 2, iconCenterXInBitmap + iconSize / 2, iconCenterYInBitmap + iconSize / 2);
                    // The whole bitmap is scaled into an iconSize square centred on that point.
                    canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), showingArea, paint);
                    // 绘制标签，包含标签名和比例计算百分比去掉小数部分
                    int top = iconCenterYInBitmap - iconSize / 2;
                    // The percentage is truncated, so ratio 0.126 shows as 12%. When a label is
                    // set, it comes first, followed by a space.
                    String label = TextUtils.isEmpty(pieces[i].label) ? String.format("%d%%", (int) (pieces[i].ratio * 100))
                            : String.format("%s %d%%", pieces[i].label, (int) (pieces[i].ratio * 100));
                    paint.setTextSize(textSize);
                    // 计算文字宽度和基线
                    float textWidth = paint.measureText(label);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    float fontHeight = fontMetrics.bottom - fontMetrics.top;
                    // The baseline is derived from the icon's top edge and the font metrics, which
                    // puts the text above the icon.
                    float baseline = top - fontHeight / 2 + (fontMetrics.bottom);
                    // 先绘制一个半透明的圆角矩形作为标签背景，把文字包含到中间
                    paint.setColor(Color.parseColor("#7f000000"));
                    int borderSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this
                            .getResources().getDisplayMetrics());
                    // The background is the text width plus labelPadding on each side and
                    // fontHeight tall, and it ends 1dp above the icon's top edge.
                    canvas.drawRoundRect(new RectF(iconCenterXInBitmap - (textWidth / 2) - labelPadding, top
                            - fontHeight - borderSpace, iconCenterXInBitmap + (textWidth / 2) + labelPadding, top
                            - borderSpace), cornerRadius, cornerRadius, paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawText(label, iconCenterXInBitmap - (textWidth / 2), baseline, paint);
                }
                // Advancing by this piece's sweep starts the next piece directly after it,
                // clockwise.
                start += eachAngles[i];
            }
        }
        // 如果有边框，画边框
        if (boardWidth > 0) {
            paint.setColor(boardColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(boardWidth);
            // The radius is reduced by half the stroke width so the centred stroke stays inside
            // the view.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2 - boardWidth / 2), paint);
        }
    }

    /**
     * Plain data for one slice; PieChart reads ratio, icon, label and color.
     */
    public final static class Piece {

        public int index;
        // 这是比例，如0.12f，注意该值的和应该为1
        public float ratio;

        /**
         * Drawing the icon also draws the label, so a piece without an icon gets neither.
         */
        public Bitmap icon;
        // 如果有图标，显示时label显示在图标上方
        public String label;
        // 该池的颜色
        public int color;
    }
}
