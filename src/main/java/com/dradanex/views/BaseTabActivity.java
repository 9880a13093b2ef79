/*
 * Builds the pager and the tab bar from createTabs, then routes every selection through showTab
 * and onTabChanged. Button taps call showTab, and swipes arrive as TabChangeListener's
 * onPageSelected. Both paths end in onTabChanged, which notifies the old and new pages and
 * repaints the buttons. currentTab starts at -1, holds the selected index, and is saved across
 * recreation.
 */
package com.dradanex.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradanex.R;
import com.dradanex.ui.TabButton;
import com.dradanex.views.base.BaseTabFragment;
import com.dradanex.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen of tabs: the pages from createTabs in a pager, with a tab bar of one TabButton per page.
 * A page is reached by its tab button, by swiping the pager, or by an intent with extra.show_tab
 * (and extra.to_top to scroll the page to its top).
 */
public abstract class BaseTabActivity extends AppCompatActivity {

    protected List<BaseTabFragment> tabs = new ArrayList<>();
    protected int currentTab = -1;
    protected LinearLayout tabBar;
    protected CustomViewPager viewPager;

    protected abstract BaseTabFragment[] createTabs();

    protected int getDefaultTabIndex() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        tabs.addAll(Arrays.asList(createTabs()));
        tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // An offscreen limit equal to the page count keeps every page alive, so switching tabs
        // does not tear pages down.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(new TabPagerAdapter(this));
        for (int i = 0; i < tabs.size(); i++) {
            TabButton button = new TabButton(this);
            button.setTitle(tabs.get(i).getTitle(this));
            button.setOnClickListener(new TabClickListener(this, i));
            // Zero width with weight 1 shares the bar evenly among the buttons.
            tabBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(new TabChangeListener(this));
        // Index precedence: the saved state first, then the launching intent's extra.show_tab,
        // then getDefaultTabIndex.
        int index = getIntent().getIntExtra("extra.show_tab", getDefaultTabIndex());
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("extra.show_tab", index);
        }
        showTab(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves -1 if no tab was ever shown, and showTab maps that back to the default tab.
        outState.putInt("extra.show_tab", currentTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // launched the activity.
        setIntent(intent);
        if (intent.hasExtra("extra.show_tab")) {
            // A missing value falls back to the current tab, and an out-of-range value goes to the
            // default tab.
            showTab(intent.getIntExtra("extra.show_tab", currentTab));
            if (intent.getBooleanExtra("extra.to_top", false)) {
                // The page scrolled is the one showTab settled on, read back from currentTab after
                // the switch.
                tabs.get(currentTab).scrollToTop(true);
            }
        }
    }

    public final void showTab(int index) {
        // An out-of-range index falls back to the default tab, for example 7 with four tabs, or
        // -1.
        if (index < 0 || index >= tabs.size()) {
            index = getDefaultTabIndex();
        }
        // Moving the pager fires onPageSelected, which reaches onTabChanged. When the pager
        // already sits on the index, no event comes, so onTabChanged is called directly. That
        // happens on first show: the pager is at 0 while currentTab is still -1.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        } else {
            onTabChanged(index);
        }
    }

    final void onTabChanged(int index) {
        // Re-selecting the current tab does nothing, so pages get no repeated selected or visible
        // calls.
        if (index == currentTab) {
            return;
        }
        int old = currentTab;
        currentTab = index;
        // There is no old page on the first selection, when currentTab was -1.
        if (old >= 0) {
            BaseTabFragment oldTab = tabs.get(old);
            oldTab.setUserVisible(false);
            oldTab.onTabUnselected();
            oldTab.onVisibilityChanged(false);
        }
        BaseTabFragment tab = tabs.get(index);
        tab.setUserVisible(true);
        tab.onTabSelected();
        tab.onVisibilityChanged(true);
        tab.setNeedsPermission(true);
        // This relies on tabBar holding exactly the TabButtons added in onCreate, one per tab and
        // in the same order.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TabButton button = (TabButton) tabBar.getChildAt(i);
            button.setIcon(i == index ? tabs.get(i).getIconOnRes() : tabs.get(i).getIconOffRes());
            button.setSelected(i == index);
        }
        // An empty hook here that subclasses can override.
        updateAddMenuVisibility();
    }

    public void updateAddMenuVisibility() {
    }
}
