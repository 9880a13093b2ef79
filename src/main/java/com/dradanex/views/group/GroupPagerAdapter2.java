package com.dradanex.views.group;

import android.support.v4.b.ag;
import android.support.v4.b.w;

import com.dradanex.R;

final class GroupPagerAdapter2 extends ag {
    final TabGroupFragment fragment;

    GroupPagerAdapter2(TabGroupFragment tabGroupFragment, w fragmentManager) {
        super(fragmentManager);
        fragment = tabGroupFragment;
    }

    @Override
    public final CharSequence b(int position) {
        return position == 0 ? this.fragment.getString(R.string.tab_online) : this.fragment.getString(R.string.tab_local);
    }

    @Override
    public final android.support.v4.b.o a(int position) {
        return position == 0 ? this.fragment.onlineFragment : this.fragment.localFragment;
    }

    @Override
    public final int b() {
        return 2;
    }
}
