/*
 * Message 0 triggers LocalMediaFragment.refreshList unless the fragment's view has been destroyed;
 * other message codes only reach the base handler.
 */
package com.dradanex.views.home;

import android.os.Handler;
import android.os.Message;

final class MediaListHandler extends Handler {
    final LocalMediaFragment fragment;

    MediaListHandler(LocalMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0 && !fragment.destroyed) {
            fragment.refreshList();
        }
    }
}
