/*
 * Empties the search field when the clear button is tapped; SearchTextWatcher then hides the
 * button because the text is empty.
 */
package com.dradanex.views.webview;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    final BrowserBar owner;

    ClearClickListener(BrowserBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.searchView.setText("");
    }
}
