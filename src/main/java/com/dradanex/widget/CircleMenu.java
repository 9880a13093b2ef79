/*
 * Draws a round menu split into equal sectors, one per text item, and rotates it so the tapped
 * sector ends up centred at the top. A tap is turned into an angle, then a sector, then a
 * targetAngle, and the listener is told which item was hit. onDraw then moves currentAngle toward
 * targetAngle by speed degrees per frame, reposting itself every frameDelay ms until they match.
 * currentAngle is the start angle of item 0, so it drives both the layout of the sectors and the
 * animation.
 */
package com.dradanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CircleMenu extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 菜单项文本
    private List<String> menus;

    // 文本的颜色
    private int textColor = Color.BLACK;
    // 文本的大小
    private int textSize;

    // 菜单bounds
    private RectF menuBounds;
    // 菜单颜色
    private int menuColor = Color.WHITE;
    // 菜单边框的宽
    private int boardWidth = 2;
    // 中间圆的半径
    private int innerCircleRadius = 0;
    // 菜单边框颜色
    private int menuBoardColor = Color.parseColor("#f1f1f1");
    // 菜单边框宽度
    private int menuBoardWidth = 0;
    // 菜单选择颜色
    private int selectionColor = Color.parseColor("#3da6fd");

    // 旋转动画的时长参数，用于计算每帧的延迟
    private int duration = 500;
    // 每次菜单选择移动的角的度步速
    private int speed = 3;
    // 偏移一个单位所延迟的时间
    private int frameDelay = 0;
    // 当前选择项的索引
    private int selectedIndex = 0;

    // 当前菜单要旋转的角度
    private int currentAngle = 0;
    // 目标角度
    private int targetAngle = 0;

    private OnMenuClickListener menuClickListener;

    public CircleMenu(Context context) {
        super(context);
        init();
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Replaces the items in place. currentAngle and selectedIndex keep their old values, and a
     * null array throws from Arrays.asList.
     */
    public void setMenus(String[] menus) {
        this.menus.clear();
        this.menus.addAll(Arrays.asList(menus));
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = dpToPx(getContext(), textSize);
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setMenuColor(int menuColor) {
        this.menuColor = menuColor;
        invalidate();
    }

    public void setMenuBoardColor(int menuBoardColor) {
        this.menuBoardColor = menuBoardColor;
        invalidate();
    }

    public void setMenuBoardWidth(int menuBoardWidth) {
        this.menuBoardWidth = menuBoardWidth;
        invalidate();
    }

    public void setBoardWidth(int boardWidth) {
        this.boardWidth = boardWidth;
        invalidate();
    }

    public void setSelectionColor(int selectionColor) {
        this.selectionColor = selectionColor;
        invalidate();
    }

    public void setInnerCircleRadius(int innerCircleRadius) {
        this.innerCircleRadius = innerCircleRadius;
        invalidate();
    }

    /**
     * No invalidate is needed because duration is only read when a tap computes frameDelay, so a
     * new value applies from the next rotation.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

    private void init() {
        textSize = dpToPx(getContext(), 13f);
        menuBounds = new RectF(0, 0, getWidth() - 1, getHeight() - 1);
        boardWidth = dpToPx(getContext(), 2);
        menus = new ArrayList<String>();
        menus.add("1");
        menus.add("2");
        menus.add("3");
        menus.add("4");
        menus.add("5");
        menus.add("6");
        // Places item 0 centred on 270 degrees, the top of the view in canvas angles. Six items
        // give eachAngle 60 and a start of 270 - 30 = 240.
        currentAngle = 270 - (menus.size() > 0 ? 360 / menus.size() : 0) / 2;
        targetAngle = currentAngle;
    }

    /**
     * Every event is consumed so the gesture stays with this view. Only ACTION_UP is acted on, and
     * only while no rotation is running.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventCode = event.getAction();
        if (eventCode != MotionEvent.ACTION_UP) {
            return true;
        }
        // 动画还未结束时不处理点击
        if (targetAngle != currentAngle) {
            return true;
        }
        // Angles follow the canvas convention: 0 points right, and values grow clockwise because y
        // grows downward. A tap straight above the centre gives a ratio of negative infinity, atan
        // returns -90, and the quadrant fix below turns that into 270.
        float x = event.getX();
        float y = event.getY();
        // 相对视图中心的坐标
        float originX = x - getWidth() / 2;
        float originY = y - getHeight() / 2;
        // 根据原点坐标的反正切函数计算出角度值，数值为[-90, 90]
        float angle = (float) Math.toDegrees(Math.atan(originY / originX));
        // 所有角度都是从0到360，所以要根据点所在的象限做一点转换
        if (originX < 0) {
            // 在左半边时加180
            angle = 180 + angle;
        } else {
            if (originY < 0) {
                angle = 360 + angle;
            }
        }
        // 计算每一块占的角度
        int eachAngle = menus.size() > 0 ? 360 / menus.size() : 0;
        // 没有菜单项时不处理点击
        if (eachAngle == 0) {
            // Returning here also keeps the later integer divisions by eachAngle from dividing by
            // zero.
            return true;
        }
        // 计算点击所在扇形的起始角度
        int currentIndexAngle = (int) angle / eachAngle * eachAngle;
        // 计算扇形当前的起始方向需要旋转的角度值
        int rotateAngle = 270 - eachAngle / 2 - currentIndexAngle;
        // 旋转角度不能大于180或者小于-180
        if (rotateAngle > 180) {
            // With six items and currentAngle 240, a tap at 30 degrees gives currentIndexAngle 0
            // and rotateAngle 240. That is wrapped here to -120, so targetAngle becomes 120.
            rotateAngle -= 360;
        } else if (rotateAngle < -180) {
            rotateAngle += 360;
        }
        // 当前的角度加上要旋转的角度，就是目标的角度
        targetAngle = currentAngle + rotateAngle;
        // 角度一定要为eachAngle的整数倍，再次根据eachAngle为角度单位进行四舍五入
        int remainder = targetAngle % eachAngle;
        // Java's % keeps the sign of targetAngle, so a negative remainder always takes the else
        // branch. For -30 with eachAngle 60, the result is 0.
        if (remainder > eachAngle / 2) {
            // 需要向前取整
            targetAngle = targetAngle + (eachAngle - remainder);
        } else {
            targetAngle = targetAngle - remainder;
        }
        // 立即计算出当前点击的索引选择
        float offset = currentIndexAngle - currentAngle;
        // offset measures from item 0's start to the tapped sector. In the example above it is 0 -
        // 240 = -240, raised to 120, so selectedIndex is 120 / 60 = 2, the item drawn from 0 to 60
        // degrees.
        if (offset < 0) {
            offset += 360;
        }
        offset = offset % 360;
        int selectedIndex = (int) (offset / eachAngle);
        if (offset % eachAngle > eachAngle / 2) {
            selectedIndex += 1;
        }
        if (menuClickListener != null) {
            // The listener is told on every handled tap, before any animation, even when the
            // tapped item is already at the top.
            menuClickListener.onMenuSelected(selectedIndex);
        }
        // 把要旋转的角度分为多次旋转，每次speed度
        if (targetAngle != currentAngle) {
            // Spreads the turn over about duration ms. Turning 120 degrees with the defaults gives
            // 500 * 3 / 120 = 12 ms per 3-degree step, 40 steps in all. The surrounding check
            // keeps the divisor non-zero.
            frameDelay = duration * speed / Math.abs(targetAngle - currentAngle);
            this.selectedIndex = selectedIndex;
            postInvalidate();
        }
        return true;
    }

    /**
     * Layers from the bottom up are: the full disc in menuBoardColor; then per sector the optional
     * full-size selection fill, the inset menuColor fill, the board stroke and the text; then the
     * selected sector's stroke; then the inner circle. One menuBounds object is reused and
     * rewritten before each shape.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        menuBounds.left = 1;
        menuBounds.top = 1;
        menuBounds.right = getWidth() - 2;
        menuBounds.bottom = getHeight() - 2;
        // 计算每一块占的角度
        int eachAngle = menus.size() > 0 ? 360 / menus.size() : 0;
        // 开始角度
        int start = currentAngle;
        // 把整个菜单背景填充
        paint.setColor(menuBoardColor);
        paint.setStyle(Paint.Style.FILL);
        menuBounds.top = 1;
        menuBounds.bottom = getHeight() - 2;
        menuBounds.left = 1;
        menuBounds.right = getWidth() - 2;
        canvas.drawOval(menuBounds, paint);
        // 绘制每一块
        int selectedBoardStart = Integer.MAX_VALUE;
        for (int i = 0; i < menus.size(); i++) {
            // 如果是选中项，用当前颜色填充
            if (i == selectedIndex) {
                // Painted full-size first so that, once the inset menuColor fill covers its
                // middle, a ring boardWidth wide in selectionColor is left along the rim.
                paint.setColor(selectionColor);
                canvas.drawArc(menuBounds, start, eachAngle, true, paint);
            }
            // 向内缩进边框宽度绘制菜单扇形
            menuBounds.top = 1 + boardWidth;
            menuBounds.bottom = getHeight() - 2 - boardWidth;
            menuBounds.left = 1 + boardWidth;
            menuBounds.right = getWidth() - 2 - boardWidth;
            paint.setColor(menuColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(menuBounds, start, eachAngle, true, paint);
            // 如果是选择项，则画外边线，并不画外框线
            if (i == selectedIndex) {
                // 当前的start角度是选中的，要在循环完成后再绘制
                selectedBoardStart = start;
            } else {
                // 菜单边框，需要在外层画，否则会盖住菜单扇形
                paint.setColor(menuBoardColor);
                // Stroke bounds are moved by half menuBoardWidth because a stroke is drawn centred
                // on its path.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(menuBoardWidth);
                menuBounds.top = (1 + menuBoardWidth / 2);
                menuBounds.bottom = getHeight() - 2 - menuBoardWidth / 2;
                menuBounds.left = 1 - menuBoardWidth / 2;
                menuBounds.right = getWidth() - 2 + menuBoardWidth / 2;
                canvas.drawArc(menuBounds, start, eachAngle, true, paint);
            }
            // 绘制文字
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selectedIndex ? selectionColor : textColor);
            paint.setTextSize(textSize);
            // Text sits on the sector's bisector, one third of the width horizontally and one
            // third of the height vertically away from the centre.
            int middleAngle = (eachAngle / 2 + start) % 360;
            int textCenterX = getWidth() / 2 + (int) (Math.cos(Math.toRadians(middleAngle)) * getWidth() / 3);
            int textCenterY = getHeight() / 2 + (int) (Math.sin(Math.toRadians(middleAngle)) * getHeight() / 3);
            String menu = menus.get(i);
            float textWidth = paint.measureText(menu);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            // Adding fontHeight / 2 - bottom to the intended centre gives the baseline that
            // centres the glyph box vertically on textCenterY.
            float baseline = textCenterY + (fontHeight / 2 - fontMetrics.bottom);
            canvas.drawText(menu, textCenterX - textWidth / 2, baseline, paint);
            start += eachAngle;
        }
        // 绘制选择项的边框
        if (selectedBoardStart != Integer.MAX_VALUE) {
            // Drawn after the loop so the board strokes of later sectors cannot paint over the
            // selected sector's outline.
            paint.setColor(selectionColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(menuBoardWidth);
            menuBounds.top = (1 + menuBoardWidth / 2);
            menuBounds.bottom = getHeight() - 2 - menuBoardWidth / 2;
            menuBounds.left = 1 - menuBoardWidth / 2;
            menuBounds.right = getWidth() - 2 + menuBoardWidth / 2;
            canvas.drawArc(menuBounds, selectedBoardStart, eachAngle, true, paint);
        }
        // 绘制中间的小圆
        paint.setColor(menuBoardColor);
        paint.setStyle(Paint.Style.FILL);
        int radius = innerCircleRadius;
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        // 如果需要旋转并且还没有达到目标角度，则每次按一定的速度旋转，每旋转一定的角度进行重绘
        if (currentAngle != targetAngle) {
            // 取currentAngle和targetAngle的差值的绝对值，小于每次移动的值则直接补全
            if (Math.abs(targetAngle - currentAngle) < speed) {
                // Each frame moves currentAngle by speed degrees toward the target and snaps to it
                // when less than one step remains. Going from 240 to 120 takes 40 frames of -3.
                currentAngle = targetAngle;
            } else {
                if (targetAngle > currentAngle) {
                    currentAngle += speed;
                } else {
                    currentAngle -= speed;
                }
            }
            // 过frameDelay毫秒再绘制一次
            postInvalidateDelayed(frameDelay);
        } else {
            // 如果目标角度和当前角度一致了，保持在0~360度之间
            currentAngle = currentAngle % 360;
            // Once settled, the angle is reduced with % 360 so it does not keep growing with each
            // rotation. targetAngle is copied so the next tap is not treated as mid-animation.
            targetAngle = currentAngle;
        }
    }

    /**
     * 菜单选择回调监听
     */
    public interface OnMenuClickListener {

        void onMenuSelected(int index);
    }
}
