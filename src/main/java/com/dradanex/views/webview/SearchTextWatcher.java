/*
 * Hides the clear button once the search text is empty; showing it is left to SearchFocusListener.
 * The other two TextWatcher callbacks do nothing.
 */
package com.dradanex.views.webview;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
    final BrowserBar owner;

    SearchTextWatcher(BrowserBar owner) {
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            owner.clearButton.setVisibility(View.INVISIBLE);
        }
    }
}
