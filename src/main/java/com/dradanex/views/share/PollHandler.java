/*
 * Drives peer polling: each message 0 refreshes the presenter's peer lists and queues another
 * message 0 five seconds later, so one send starts a loop that lasts until message 0 is removed.
 */
package com.dradanex.views.share;

import android.os.Handler;
import android.os.Message;

final class PollHandler extends Handler {

    final SharePresenter presenter;

    PollHandler(SharePresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            SharePresenter.refreshPeers(presenter);
            presenter.handler.sendEmptyMessageDelayed(0, 5000);
        }
    }
    

}
