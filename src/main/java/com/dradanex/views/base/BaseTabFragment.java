/*
 * Defaults every optional tab attribute to null or 0 and every callback to a no-op, so a page
 * overrides only its icons, its title and the hooks it needs. On each switch, BaseTabActivity
 * calls setUserVisible, then onTabSelected or onTabUnselected, then onVisibilityChanged.
 */
package com.dradanex.views.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A page of BaseTabActivity. The activity shows each page's title and icons in its tab bar and
 * tells the page when it is selected, shown or hidden.
 */
public abstract class BaseTabFragment extends Fragment {

    /**
     * Drawable resource ids: the off icon for an unselected button, the on icon for the selected
     * one.
     */
    public abstract int getIconOffRes();

    public abstract int getIconOnRes();

    public abstract String getTitle(Context context);

    public String getSubtitle() {
        return null;
    }

    public int getSortOrder() {
        return 0;
    }

    public int getBadgeRes() {
        return 0;
    }

    public int getHintRes() {
        return 0;
    }

    public String getTabTag() {
        return null;
    }

    public int getTabTextColor() {
        return 0;
    }

    public int getTabPadding() {
        return 0;
    }

    public void onTabSelected() {
    }

    public void onTabUnselected() {
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
    }

    public void setUserVisible(boolean visible) {
    }

    public void setNeedsPermission(boolean needsPermission) {
    }

    public void scrollToTop(boolean animated) {
    }
}
