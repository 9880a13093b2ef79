/*
 * Forwards long presses on an online library row's content view to the adapter's
 * longClickListener, passing the tagged row position.
 */
package com.dradanex.adapter;

import android.view.View;

import com.dradanex.R;

/**
 * Online Library Content Long Click Listener
 */
final class OnlineLongClickListener implements View.OnLongClickListener {

    final OnlineLibraryAdapter adapter;

    OnlineLongClickListener(OnlineLibraryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The tag is read before the id check, so every view wired to this handler needs an
        // Integer tag.
        int index = (Integer) view.getTag();
        switch (view.getId()) {
            case R.id.content:
                if (adapter.longClickListener != null) {
                    return adapter.longClickListener.onItemLongClick(index);
                }
                break;
        }
        // Other ids or a missing listener return false, so the press is not consumed.
        return false;
    }
}
