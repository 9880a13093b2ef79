/*
 * The click handler for one tab button. Its fixed index goes to showTab, which either moves the
 * pager or updates the selection directly.
 */
package com.dradanex.views;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final BaseTabActivity activity;
    final int index;

    TabClickListener(BaseTabActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.showTab(index);
    }
}
