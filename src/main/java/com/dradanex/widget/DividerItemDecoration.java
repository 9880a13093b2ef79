/*
 * Reads the theme's divider once in the constructor. getItemOffsets reserves its intrinsic height
 * below each row, and onDraw paints it into that space. A null drawable turns both off, leaving no
 * space and drawing nothing.
 */
package com.dradanex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws dividerDrawable (the theme's list divider unless set) under every row of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public Drawable dividerDrawable;

    public DividerItemDecoration(Context context) {
        // The divider is resolved from the given context's theme; a theme without listDivider
        // leaves dividerDrawable null.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        dividerDrawable = a.getDrawable(0);
        // recycle frees the TypedArray, while the drawable taken from it stays usable.
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (dividerDrawable == null) {
            return;
        }
        // The divider spans the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider sits just below the row and its bottom margin. For a row ending at 200
            // with margin 4 and a 2 px divider, it is drawn from 204 to 206.
            int top = child.getBottom() + params.bottomMargin;
            dividerDrawable.setBounds(left, top, right, top + dividerDrawable.getIntrinsicHeight());
            dividerDrawable.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only a bottom offset is reserved. If dividerDrawable is replaced later, the space
        // changes at the next layout.
        outRect.set(0, 0, 0, dividerDrawable == null ? 0 : dividerDrawable.getIntrinsicHeight());
    }
}
