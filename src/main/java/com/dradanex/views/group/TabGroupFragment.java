/*
 * Shows two child pages, the online and local libraries, in a ViewPager with a TabLayout, and
 * paints each tab label with a selected or unselected background. onCreate builds both fragments
 * and GroupPagerAdapter2 once. onViewCreated binds the pager to the tabs and adds
 * TabPageChangeListener, which repaints on each page change. onResume repaints for the current
 * page and also sets the label padding.
 */
package com.dradanex.views.group;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradanex.R;

public final class TabGroupFragment extends Fragment {
    /**
     * Package-visible so that GroupPagerAdapter2 can return these exact instances; both are
     * created once, in onCreate.
     */
    OnlineLibraryFragment onlineFragment;
    LocalLibraryFragment localFragment;
    /**
     * Set in onViewCreated and read by TabPageChangeListener when it repaints.
     */
    TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    public TabGroupFragment() {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.onlineFragment = new OnlineLibraryFragment();
        this.localFragment = new LocalLibraryFragment();
        // The child fragment manager ties the pages to this fragment's lifecycle.
        this.pagerAdapter = new GroupPagerAdapter2(this, this.getChildFragmentManager());
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.tab_group_send, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabMode(1);
        this.viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // One child means the TabLayout holds a single tab strip whose children are the tab views;
        // any other shape is left unstyled.
        if (this.tabLayout.getChildCount() == 1) {
            ViewGroup tabStrip = (ViewGroup) this.tabLayout.getChildAt(0);
            int i = tabStrip.getChildCount();
            for (int z = 0; z < i; ++z) {
                ViewGroup parent = (ViewGroup) tabStrip.getChildAt(z);
                TextView textView = findFirstTextView(parent);
                if (textView != null) {
                    // 5 dp converted to pixels; at density 3.0 this gives 15 px on each side.
                    int padding = (int) TypedValue.applyDimension(1, 5.0F, this.getResources().getDisplayMetrics());
                    textView.setPadding(padding, 0, padding, 0);
                    if (z == this.viewPager.getCurrentItem()) {
                        textView.setBackgroundResource(R.drawable.custom_tab_indicator_selected);
                    } else {
                        textView.setBackgroundResource(R.drawable.custom_tab_indicator_unselected);
                    }
                }
            }
        }
    }

    /**
     * Searches depth-first, but at each level only the first child that is a TextView or a
     * ViewGroup is examined; if that branch holds no TextView, null is returned and later siblings
     * are not checked.
     */
    static TextView findFirstTextView(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        TextView textView = null;
        for (int i = 0; i < count; ++i) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TextView) {
                textView = (TextView) view;
                break;
            }
            if (view instanceof ViewGroup) {
                textView = findFirstTextView((ViewGroup) view);
                break;
            }
        }
        return textView;
    }
}
