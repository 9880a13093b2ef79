/*
 * A WebView that acts as a nested-scrolling child so a parent can react to vertical drags.
 * onTouchEvent works on a copy of each event: DOWN starts a vertical nested scroll, each MOVE
 * offers the drag to the parent before and after the WebView scrolls, and UP or CANCEL stops it.
 * lastTouchY and scrollOffset carry state between the events of one gesture. The nested-scrolling
 * methods all delegate to NestedScrollingChildHelper.
 */
package com.dradanex.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Raw Y of the previous event, shifted by what the parent consumed, so the next MOVE's dy
     * excludes that distance.
     */
    private int lastTouchY;

    /**
     * Total vertical shift applied to the event copies during the current gesture; reset on
     * ACTION_DOWN.
     */
    private int scrollOffset;

    /**
     * Reused out-parameter arrays for the helper, so no arrays are allocated on each MOVE.
     */
    private final int[] consumedOffset = new int[2];

    private final int[] offsetInWindow = new int[2];

    private NestedScrollingChildHelper scrollHelper;

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setNestedScrollingEnabled delegates to scrollHelper, so the helper must be assigned
        // before that call.
        scrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isOnTouchEvent = false;
        // The copy is offset below, which leaves the caller's event untouched.
        MotionEvent vtev = MotionEvent.obtain(event);
        // 获取触摸动作
        final int action = MotionEventCompat.getActionMasked(vtev);
        if (action == MotionEvent.ACTION_DOWN) {
            // 滑动过得距离清零
            scrollOffset = 0;
        }
        // Read before offsetLocation, so dy is computed from raw positions.
        final int eventTop = (int) vtev.getY();
        vtev.offsetLocation(0, this.scrollOffset);
        switch (action) {
            // 按下时记录当前的Y轴位置，
            // 因为我们只处理Y轴方向的滑动及嵌套滑动
            // 开始嵌套滑动
            // 因为WebView本身的onTouchEvent是会消费滑动事件的，所以我们要手动调用父类的方法，并记录onTouchEvent的返回值
            case MotionEvent.ACTION_DOWN:
                isOnTouchEvent = super.onTouchEvent(vtev);
                this.lastTouchY = eventTop;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            // dy = lastTouchY - eventTop. A move from 500 to 480 gives 20 (finger moving up), and
            // a move from 480 to 500 gives -20.
            case MotionEvent.ACTION_MOVE:
                // 移动一次的距离,这里的dy可能是正值（手指从底部往顶部移动），也可能是负值（手指从顶部往底部移动）
                int dy = this.lastTouchY - eventTop;
                // 把滑动距离回调给父布局
                if (this.dispatchNestedPreScroll(0, dy, this.offsetInWindow, this.consumedOffset)) {
                    // When the parent takes part before the WebView scrolls, dy, lastTouchY, the
                    // copy's location and scrollOffset are all corrected by the values the helper
                    // wrote into the arrays.
                    dy -= this.offsetInWindow[1];
                    // 修改最后的触摸位置，以便下次重新计算dy
                    this.lastTouchY = eventTop - this.consumedOffset[1];
                    vtev.offsetLocation(0, -this.consumedOffset[1]);
                    this.scrollOffset += this.consumedOffset[1];
                }
                // 系统处理
                isOnTouchEvent = super.onTouchEvent(vtev);
                // 把自己本次消耗的，和未消耗的滑动距离回调给父布局
                if (this.dispatchNestedScroll(0, this.consumedOffset[1], 0, dy, this.consumedOffset)) {
                    // Reports the earlier consumed amount and the remaining dy. If the parent
                    // reacts, the returned shift is applied to the copy, scrollOffset and
                    // lastTouchY.
                    vtev.offsetLocation(0, this.consumedOffset[1]);
                    this.scrollOffset += this.consumedOffset[1];
                    // 修改最后的触摸位置，以便下次重新计算dy
                    this.lastTouchY -= this.consumedOffset[1];
                }
                break;
            // 停止嵌套滚动
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel still reach the WebView before the nested scroll is stopped.
                isOnTouchEvent = super.onTouchEvent(vtev);
                stopNestedScroll();
        }
        // Any action other than down, move, up or cancel is not passed to the WebView and returns
        // false.
        return isOnTouchEvent;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return scrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
