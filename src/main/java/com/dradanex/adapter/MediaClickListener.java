/*
 * Forwards a tap on a media row to the adapter's itemClickListener with the row position read from
 * the view's tag; does nothing when no listener is set.
 */
package com.dradanex.adapter;

import android.view.View;

/**
 * Media Click Listener
 */
final class MediaClickListener implements View.OnClickListener {

    final MediaAdapter adapter;

    MediaClickListener(MediaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.itemClickListener != null) {
            int index = (Integer) view.getTag();
            adapter.itemClickListener.onItemClick(index);
        }
    }
}
