/*
 * Leaves editing mode when the search view's action fires. The field goes back to showing the host
 * and loses focus. The buttons return to the layout setLoading would give for the current loading
 * flag, without changing that flag.
 */
package com.dradanex.views.webview;

import android.view.View;

import com.dradanex.widget.SearchView;

final class SearchCancelListener implements SearchView.OnActionListener {
    final BrowserBar owner;

    SearchCancelListener(BrowserBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
        owner.showHost();
        owner.searchView.clearFocus();
        if (owner.loading) {
            owner.reloadButton.setVisibility(View.INVISIBLE);
            owner.stopButton.setVisibility(View.VISIBLE);
        } else {
            owner.reloadButton.setVisibility(View.VISIBLE);
            owner.stopButton.setVisibility(View.INVISIBLE);
        }
        owner.clearButton.setVisibility(View.INVISIBLE);
    }
}
