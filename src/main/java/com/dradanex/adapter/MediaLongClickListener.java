/*
 * Forwards long presses on a media row's content view to the adapter's itemLongClickListener,
 * passing the row position from the view's tag.
 */
package com.dradanex.adapter;

import android.view.View;

import com.dradanex.R;

/**
 * Media Long Click Listener
 */
final class MediaLongClickListener implements View.OnLongClickListener {

    final MediaAdapter adapter;

    MediaLongClickListener(MediaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        int index = (Integer) view.getTag();
        switch (view.getId()) {
            case R.id.content:
                if (adapter.itemLongClickListener != null) {
                    // The callback's result decides whether the press is consumed.
                    return adapter.itemLongClickListener.onItemLongClick(index);
                }
                break;
        }
        // Any other view id, or no listener, returns false, so the press is not consumed.
        return false;
    }
}
