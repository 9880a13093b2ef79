/*
 * Routes clicks in an online library row to the matching callback of the adapter's listener. The
 * callback is chosen by the clicked view's id and receives the row position from the view's tag.
 */
package com.dradanex.adapter;

import android.view.View;

import com.dradanex.R;

/**
 * Online Library Content Click Listener
 */
final class OnlineClickListener implements View.OnClickListener {

    final OnlineLibraryAdapter adapter;

    OnlineClickListener(OnlineLibraryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // With no listener the tag is never read and the click is dropped.
        if(adapter.listener != null) {
            int index = (Integer) view.getTag();
            switch (view.getId()) {
                case R.id.content:
                    adapter.listener.onContentClick(index);
                    break;
                case R.id.btn_play:
                    adapter.listener.onPlayClick(index);
                    break;
                case R.id.btn_group:
                    adapter.listener.onGroupClick(index);
                    break;
                case R.id.btn_download:
                // The download button and the progress image both trigger the same download
                // callback; ids not listed here are ignored.
                case R.id.iv_progress:
                    adapter.listener.onDownloadClick(index);
                    break;
                case R.id.btn_open:
                    adapter.listener.onOpenClick(index);
                    break;
            }
        }
    }
}
