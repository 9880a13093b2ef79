/*
 * When the search field gains focus, it switches to editing: it shows the full url, or an empty
 * field on the home page, selects all text, and leaves only the clear button visible. Losing focus
 * changes nothing here.
 */
package com.dradanex.views.webview;

import android.text.TextUtils;
import android.view.View;

final class SearchFocusListener implements View.OnFocusChangeListener {
    final BrowserBar owner;

    SearchFocusListener(BrowserBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (TextUtils.equals(owner.homeUrl, owner.url)) {
                owner.searchView.setText("");
            } else if (!TextUtils.equals(owner.homeUrl, owner.url)) {
                owner.searchView.setText(owner.url);
            }
            owner.searchView.requestFocus();
            // Selecting after setText makes the newly set text the selection.
            owner.searchView.selectAll();
            owner.clearButton.setVisibility(View.VISIBLE);
            owner.reloadButton.setVisibility(View.INVISIBLE);
            owner.stopButton.setVisibility(View.INVISIBLE);
        }
    }
}
