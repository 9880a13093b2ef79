/*
 * Forwards the pager's page selections, whether from swipes or setCurrentItem, to onTabChanged.
 * Swipes then take the same path as button taps.
 */
package com.dradanex.views;

import android.support.v4.view.ViewPager;

final class TabChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final BaseTabActivity activity;

    TabChangeListener(BaseTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.onTabChanged(position);
    }
}
