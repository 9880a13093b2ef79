/*
 * Runs a P2pController's connection retries on a Handler. Message 0 calls tryConnect with the
 * stored target address and isGroupOwner flag. Message 1, a connect timeout, increments attempts:
 * if attempts was 0 or less, it requeues message 0 for two seconds later, otherwise it cancels the
 * connection.
 */
package com.dradanex.group;

import android.os.Handler;
import android.os.Message;

final class GroupHandler extends Handler {
    final P2pController group;

    GroupHandler(P2pController p2pController) {
        super(); this.group = p2pController;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message); if (message.what == 0) {
            if (group.targetAddress != null) {
                this.group.tryConnect(this.group.targetAddress, this.group.isGroupOwner);
            }
        } else if (message.what == 1) {
            // Connect timed out: retry once, then give up
            if (this.group.attempts++ <= 0) {
                this.group.handler.removeMessages(0);
                this.group.handler.sendEmptyMessageDelayed(0, 2000);
            } else {
                this.group.cancelConnection();
            }
        }
    }
}
