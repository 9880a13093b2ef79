/*
 * Supplies the two pages of TabGroupFragment: position 0 is the online fragment titled tab_online,
 * and any other position is the local one titled tab_local. getCount limits positions to 0 and 1,
 * and the pages are the host's own instances, reused rather than rebuilt.
 */
package com.dradanex.views.group;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradanex.R;

final class GroupPagerAdapter2 extends FragmentPagerAdapter {
    final TabGroupFragment fragment;

    GroupPagerAdapter2(TabGroupFragment tabGroupFragment, FragmentManager fragmentManager) {
        super(fragmentManager);
        fragment = tabGroupFragment;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return position == 0 ? this.fragment.getString(R.string.tab_online) : this.fragment.getString(R.string.tab_local);
    }

    @Override
    public final Fragment getItem(int position) {
        return position == 0 ? this.fragment.onlineFragment : this.fragment.localFragment;
    }

    @Override
    public final int getCount() {
        return 2;
    }
}
