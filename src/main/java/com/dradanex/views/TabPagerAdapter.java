/*
 * Serves the activity's tabs list to the pager: the count, pages and titles all come from it. The
 * list and the tab bar must therefore stay the same length.
 */
package com.dradanex.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dradanex.views.base.BaseTabFragment;

final class TabPagerAdapter extends FragmentPagerAdapter {
    final BaseTabActivity activity;

    TabPagerAdapter(BaseTabActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the fragment manager holds no page for this position yet; otherwise the
        // existing fragment is reused.
        return activity.tabs.get(position);
    }

    @Override
    public int getCount() {
        return activity.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.tabs.get(position).getTitle(activity);
    }

    // A recreated activity gets back the pages the fragment manager restored.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseTabFragment tab = (BaseTabFragment) super.instantiateItem(container, position);
        // Replacing the list entry makes the activity call into the fragment actually on screen,
        // not the fresh one from createTabs.
        activity.tabs.set(position, tab);
        return tab;
    }
}
