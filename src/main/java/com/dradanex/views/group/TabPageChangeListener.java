/*
 * Repaints tab label backgrounds when the pager selects a page, so the chosen tab gets the
 * selected drawable and the others get the unselected one. It reads TabGroupFragment's tabLayout
 * and reuses its findFirstTextView search.
 */
package com.dradanex.views.group;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradanex.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final TabGroupFragment fragment;

    TabPageChangeListener(TabGroupFragment tabGroupFragment) {
        fragment = tabGroupFragment;
    }

    /**
     * Scroll progress and scroll state are ignored; only the final selection triggers a repaint.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Uses the same strip check as TabGroupFragment.onResume; padding is not reapplied here
        // because onResume has already set it.
        if (this.fragment.tabLayout.getChildCount() == 1) {
            ViewGroup tabStrip = (ViewGroup) this.fragment.tabLayout.getChildAt(0);
            int size = tabStrip.getChildCount();
            for (int i = 0; i < size; ++i) {
                ViewGroup paramViewGroup = (ViewGroup) tabStrip.getChildAt(i);
                TextView textView = TabGroupFragment.findFirstTextView(paramViewGroup);
                if (textView != null) {
                    if (i == position) {
                        textView.setBackgroundResource(R.drawable.custom_tab_indicator_selected);
                    } else {
                        textView.setBackgroundResource(R.drawable.custom_tab_indicator_unselected);
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
