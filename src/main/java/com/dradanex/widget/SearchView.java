/*
 * EditText that calls a listener when the back key is released, checked in onKeyPreIme so it runs
 * before the input method acts on the key; the key is then handed to the default handling, so the
 * listener cannot consume it.
 */
package com.dradanex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchView extends EditText {
    private OnActionListener listener;

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
        // Only ACTION_UP is matched, so each back press notifies the listener once.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onAction();
            }
        }

        return super.onKeyPreIme(keyCode, keyEvent);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        public void onAction();
    }
}
