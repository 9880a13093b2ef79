/*
 * Hosts three tabs (receive, manager and send) in a pager that cannot be swiped and is switched
 * only through a circular menu. onCreate builds the three fragments before setting the adapter,
 * because GroupPagerAdapter returns those fields from getItem. The listeners in this package hold
 * the activity and read or write its package-private fields: viewPager, tabTitles, circleMenu,
 * toggleIndicator and menuExpanded. The menu shows the three labels twice, and a menu position is
 * folded back onto a pager page with modulo 3.
 */
package com.dradanex.views.group;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.ImageView;

import com.dradanex.R;
import com.dradanex.views.ToolbarActivity;
import com.dradanex.widget.CircleMenu;
import com.dradanex.widget.CustomViewPager;

public class GroupActivity extends ToolbarActivity {

    TabGroupReceive receiveFragment;
    TabGroupFragment sendFragment;
    GroupManagerFragment managerFragment;

    CustomViewPager viewPager;
    CircleMenu circleMenu;
    ImageView toggleIndicator;
    private String[] menuLabels;
    String[] tabTitles;

    /**
     * Flipped on each tap by ToggleMenuClickListener; starting as false means the first tap takes
     * the shrinking branch.
     */
    boolean menuExpanded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        circleMenu = (CircleMenu) findViewById(R.id.circle_menu);

        // These must be assigned before the adapter is set below, since the adapter returns these
        // field values as its pages.
        receiveFragment = new TabGroupReceive();
        managerFragment = new GroupManagerFragment();
        sendFragment = new TabGroupFragment();
        // Paging is disabled and GroupTouchListener consumes every touch, so pages change only
        // through the circle menu.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new GroupPagerAdapter(this, getSupportFragmentManager()));
        viewPager.setOnTouchListener(new GroupTouchListener(this));

        // Six entries, receive, manager and send repeated, so index i and i+3 name the same tab;
        // GroupMenuClickListener maps position 4 to 4 % 3 = 1, the manager page.
        menuLabels = new String[]{getString(R.string.group_tab_receive),
                getString(R.string.group_tab_manager),
                getString(R.string.group_tab_send),
                getString(R.string.group_tab_receive),
                getString(R.string.group_tab_manager),
                getString(R.string.group_tab_send)
        };

        // Same six-entry order as menuLabels, so tabTitles[position % 3] is the title of the page
        // being shown.
        tabTitles = new String[] {
                getString(R.string.group_tab_receive_title),
                getString(R.string.group_tab_manager_title),
                getString(R.string.group_tab_send_title),
                getString(R.string.group_tab_receive_title),
                getString(R.string.group_tab_manager_title),
                getString(R.string.group_tab_send_title)
        };

        circleMenu.setMenus(menuLabels);
        circleMenu.setTextSize(12.0F);
        circleMenu.setDuration(300);
        circleMenu.setMenuBoardColor(Color.parseColor("#e4e6eb"));
        circleMenu.setSelectionColor(Color.parseColor("#3da6fd"));

        // Converts dp to pixels for the display density; the int cast truncates, so 0.7dp becomes
        // 0 pixels at density 1.0 and 1 pixel at density 2.0.
        circleMenu.setMenuBoardWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.7f, getResources().getDisplayMetrics()));
        circleMenu.setBoardWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        circleMenu.setInnerCircleRadius((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        circleMenu.setOnMenuClickListener(new GroupMenuClickListener(this));

        toggleIndicator = (ImageView) findViewById(R.id.iv_toggle_indicator);
        findViewById(R.id.toggle_circle_menu).setOnClickListener(new ToggleMenuClickListener(this));
        // The pager starts on page 0, so the title starts as the receive title.
        setTitle(tabTitles[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
