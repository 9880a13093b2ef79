/*
 * Calls MainActivity.showClearTrafficStatsDialog with the activity it reaches through the
 * PopupMenuClickListener that created it.
 */
package com.dradanex.views.home;

import android.view.View;

final class PopupActionListener implements View.OnClickListener {
    final PopupMenuClickListener popupListener;

    PopupActionListener(PopupMenuClickListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.showClearTrafficStatsDialog(popupListener.activity);
    }
}
