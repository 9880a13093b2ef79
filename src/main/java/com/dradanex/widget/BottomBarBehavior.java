/*
 * Keeps a bottom bar in step with an AppBarLayout inside a CoordinatorLayout. Whenever the app
 * bar's top edge moves, the child is translated by the same distance in the opposite direction,
 * measured from the first top position seen.
 */
package com.dradanex.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBarBehavior extends CoordinatorLayout.Behavior<View> {


    private int initialTop = -1;

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 依赖AppBarLayout
     */
    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    /**
     * 依赖的View位置变化时，按其移动的距离反向平移底部栏
     */
    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        final LinearLayout bottomBar = (LinearLayout) child;
        // 获取初始的坐标后，就不再获取了
        if (initialTop == -1) {
            // The first callback's top becomes the baseline. If the app bar later moves up by
            // 100px (top from 0 to -100), the translation is 0 - (-100) = 100, which pushes the
            // child 100px down.
            initialTop = dependency.getTop();
        }
        // 根据依赖View相对初始位置移动的距离进行平移
        bottomBar.setTranslationY(-dependency.getTop() + initialTop);
        return true;
    }
}
