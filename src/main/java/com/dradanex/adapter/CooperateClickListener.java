/*
 * Receives delete-button clicks from CooperateAdapter rows and reads the row position stored in
 * the button's tag.
 */
package com.dradanex.adapter;

import android.view.View;

/**
 * Cooperate Click Listener
 */
final class CooperateClickListener implements View.OnClickListener {

    final CooperateAdapter adapter;

    CooperateClickListener(CooperateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int index = (Integer) view.getTag();
    }
}
