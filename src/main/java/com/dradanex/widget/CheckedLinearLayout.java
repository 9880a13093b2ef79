/*
 * A LinearLayout that acts as one Checkable and copies its state onto the Checkables among its
 * descendants, at any depth. Descendants are gathered by a recursive scan that runs when inflation
 * finishes and again after each addView, and duplicates are skipped. setChecked and toggle then
 * reach every Checkable found by the scans so far.
 */
package com.dradanex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckedLinearLayout extends LinearLayout implements Checkable {

    private boolean checked;

    private List<Checkable> checkables;

    public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckedLinearLayout(Context context, int defStyleAttr) {
        super(context);
        init();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        // Each collected Checkable gets the same value, so after this call this layout and all of
        // them report the same state.
        for (Checkable checkable : checkables) {
            checkable.setChecked(isChecked);
        }
    }

    @Override
    public void toggle() {
        checked = !checked;
        // Each collected Checkable inverts its own current state instead of receiving the new
        // value of checked.
        for (Checkable checkable : checkables) {
            checkable.toggle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The whole child list is rescanned, not only the new child. Checkables nested in earlier
        // children that gained descendants since the last scan are picked up as well.
        final int N = getChildCount();
        // 考虑到在后面添加的子View也可能是Checkable，所以这里遍历获取一次
        for (int i = 0; i < N; i++) {
            View view = getChildAt(i);
            collectCheckables(view);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 检查子View里所有的Checkable
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            View view = getChildAt(i);
            collectCheckables(view);
        }
    }

    private void init() {
        checked = false;
        checkables = new ArrayList<Checkable>(5);
    }

    private void collectCheckables(View view) {
        // 已收集过的不再重复添加
        if (view instanceof Checkable && !checkables.contains(view)) {
            checkables.add((Checkable) view);
        }
        // 如果是ViewGroup，再递归获取它的子View
        if (view instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) view;
            int N = parentView.getChildCount();
            for (int i = 0; i < N; i++) {
                collectCheckables(parentView.getChildAt(i));
            }
        }
    }

}
