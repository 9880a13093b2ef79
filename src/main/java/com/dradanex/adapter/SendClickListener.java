/*
 * Passes taps on a send task row's content view to the adapter's listener as onItemClicked with
 * the tagged row position; other view ids and a null listener are ignored.
 */
package com.dradanex.adapter;

import android.view.View;

import com.dradanex.R;

final class SendClickListener implements View.OnClickListener {

    final SendTaskAdapter adapter;

    SendClickListener(SendTaskAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        if(adapter.listener != null) {
            int index = (Integer) view.getTag();
            switch (view.getId()) {
                case R.id.content:
                    adapter.listener.onItemClicked(index);
                    break;
            }
        }
    }
}
