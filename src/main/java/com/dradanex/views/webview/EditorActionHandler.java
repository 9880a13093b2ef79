/*
 * Submits the search field on the IME Go action after normalizing the text into a url.
 */
package com.dradanex.views.webview;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionHandler implements TextView.OnEditorActionListener {
    final BrowserBar owner;

    EditorActionHandler(BrowserBar owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String url = v.getText().toString().trim().replace(" ", "");
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            if (owner.listener != null) {
                owner.listener.onSearch(url);
            }
            v.clearFocus();
            BrowserBar.hideKeyboard(v);
        }
        // Returning false leaves the event unconsumed so default handling can still run.
        return false;
    }
}
