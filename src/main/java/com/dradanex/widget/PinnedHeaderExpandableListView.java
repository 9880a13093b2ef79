/*
 * Pins a copy of the current group's header over the top of an ExpandableListView and handles taps
 * on it. An OnHeaderUpdateListener supplies the header view, which this list measures, lays out
 * and draws itself. onMeasure and onLayout size and place it, and onScroll moves it and refreshes
 * it for the group of the first visible row, sliding it upward as the next group's row arrives.
 * The list keeps itself registered as its own scroll listener and forwards each scroll event to
 * the listener the caller set. Touches inside the header's vertical span are consumed: a tap on a
 * clickable child clicks that child, and otherwise the group can be toggled and the group click
 * listener is called.
 */
package com.dradanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * A listener that will receive notifications every time the header view
     * needs updating.
     */
    public interface OnHeaderUpdateListener {

        /**
         * Called only when a listener is set; the view it returns is stored and then measured,
         * laid out and drawn by this list through measureChild, layout and drawChild.
         */
        public View getHeaderView();

        /**
         * Updates the header view for the group at the given position.
         */
        public void updateHeader(View headerView, int pos);
    }

    /**
     * The caller's scroll listener, which receives every event after the header has been
     * repositioned; it is null when none was set.
     */
    private OnScrollListener scrollListener;
    private OnHeaderUpdateListener headerUpdateListener;
    private OnGroupClickListener groupClickListener;
    /**
     * Header taken from the listener; null means no pinning, no header drawing and no header touch
     * handling.
     */
    private View headerView;
    /**
     * Header size from the last onMeasure; it stays at its old value, or 0, until a layout pass
     * runs.
     */
    private int headerWidth;
    private int headerHeight;
    /**
     * Innermost clickable view under the ACTION_DOWN; a child is clicked on ACTION_UP only if the
     * same view is under the release.
     */
    private View pressedView;
    /**
     * Set only by a press that starts inside the header, so a release over the header after a
     * press elsewhere does not fire group actions.
     */
    private boolean headerPressed = false;

    /** Toggles the group's expansion when its pinned header is clicked. */
    protected boolean expandOnClick = false;

    public PinnedHeaderExpandableListView(final Context context) {
        super(context);
        init();
    }

    public PinnedHeaderExpandableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderExpandableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFadingEdgeLength(0);
        // Goes through the override below, which gives the superclass this object and leaves
        // scrollListener null.
        setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        // Storing this would make onScroll forward to itself and recurse without end, so that case
        // clears the forwarded listener.
        if (listener != this) {
            this.scrollListener = listener;
        } else {
            this.scrollListener = null;
        }
        // The superclass always keeps this object as its listener, so pinning continues whatever
        // listener the caller passes.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnGroupClickListener(final OnGroupClickListener listener) {
        // Kept so that a tap on the header can report a group click itself, since such touches
        // never reach the list.
        groupClickListener = listener;
        super.setOnGroupClickListener(listener);
    }

    public void setOnHeaderUpdateListener(final OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        if (listener == null) {
            headerView = null;
            headerHeight = 0;
            headerWidth = 0;
        } else {
            headerView = listener.getHeaderView();
            // Group index unpacked from the packed position of the first visible row, so the
            // header shows that group at once, before any scroll.
            final int pos = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
            listener.updateHeader(headerView, pos);

            // The new header has no size until onMeasure runs, so a layout pass is requested and
            // then a redraw.
            requestLayout();
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // Measured with the list's own specs, so the header can be as wide as the list.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            // Keeps the top set by onScroll, which is negative while the header is being pushed
            // off, and only reapplies the measured size.
            final int t = headerView.getTop();
            headerView.layout(0, t, headerWidth, t + headerHeight);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Drawn after the rows so the header covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        boolean handled;
        // The list row under the touch point, computed before the header test because a header tap
        // that hits no clickable child acts on that row's group.
        final int itemPosition = pointToPosition(x, y);

        // Only the y range is tested, so a touch at any x inside this span is consumed here; rows
        // under the header get no touches, and MOVE and CANCEL inside it are swallowed.
        if (headerView != null && y >= headerView.getTop() && y <= headerView.getBottom()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressedView = findTouchedView(headerView, x, y);
                headerPressed = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                final View touchedView = findTouchedView(headerView, x, y);
                if (touchedView == pressedView && pressedView.isClickable()) {
                    pressedView.performClick();
                    // Redraws only the header's area so the clicked child can show its new state.
                    invalidate(new Rect(0, 0, headerWidth, headerHeight));
                } else {
                    final int pos = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(itemPosition));
                    // A touch over no row yields INVALID_POSITION, and then nothing fires.
                    if (pos != AdapterView.INVALID_POSITION && headerPressed) {
                        if (expandOnClick) {
                            if (isGroupExpanded(pos)) {
                                collapseGroup(pos);
                            } else {
                                expandGroup(pos);
                            }
                        }
                        if (groupClickListener != null) {
                            // Passes the header as the clicked view and 0 as the id, and ignores
                            // the listener's return value.
                            groupClickListener.onGroupClick(this, headerView, pos, 0);
                        }
                    }
                }
                headerPressed = false;
            }
            handled = true;
        } else {
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }

    /**
     * Searches only the direct children of the header for a clickable one containing the point and
     * returns the header itself when none matches, so the result is never null.
     */
    private View findTouchedView(final View view, final int x, final int y) {
        View touchedView = null;
        if (view instanceof ViewGroup) {
            final ViewGroup container = (ViewGroup) view;
            final int childCount = container.getChildCount();
            final boolean customOrder = isChildrenDrawingOrderEnabled();
            // Walks from the last child to the first so that a child drawn on top wins where
            // children overlap.
            for (int i = childCount - 1; i >= 0; i--) {
                final View child = container.getChildAt(customOrder ? getChildDrawingOrder(childCount, i)
                        : i);
                final boolean isPointInChildBounds = y >= child.getTop() && y <= child.getBottom() &&
                        x >= child.getLeft() && x <= child.getRight();
                if (child.isClickable() && isPointInChildBounds) {
                    touchedView = child;
                    break;
                }
            }
        }
        return touchedView != null ? touchedView : view;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int state) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, state);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {

        // The label lets the missing-row case skip repositioning and the header update while still
        // forwarding the event at the end.
        pinHeader:
        if (totalItemCount > 0 && headerView != null) {

            final int pos = getFirstVisiblePosition();
            final int group = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(pos));
            // The group is one higher for the next row only when the first visible row is the last
            // row of its group, which is when the header must be pushed.
            final int nextGroup = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(pos + 1));
            if (nextGroup == group + 1) {
                // Push the current header off the screen if we're close to next
                // one
                final View next = getChildAt(1);
                if (next == null) {
                    break pinHeader;
                }
                // Example: headerHeight 60 and the next row's top at 45 give bottom 15, so the
                // header spans -15 to 45 and its lower edge meets the next row.
                if (next.getTop() <= headerHeight) {
                    final int bottom = headerHeight - next.getTop();
                    headerView.layout(0, -bottom, headerWidth, headerHeight - bottom);
                } else {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
            } else {
                // Any other case snaps the header back to the top, undoing an earlier push.
                headerView.layout(0, 0, headerWidth, headerHeight);
            }

            if (headerUpdateListener != null) {
                // Called on every scroll event, not only when the group changes.
                headerUpdateListener.updateHeader(headerView, group);
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
