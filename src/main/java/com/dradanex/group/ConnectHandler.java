/*
 * Runs WifiConnector's delayed work on the handler thread. Message 0 asks the framework for the
 * current connection info, and the reply is handled by GroupConnectionListener. Message 1 is a
 * watchdog round that schedules another query, until the retry count runs out.
 */
package com.dradanex.group;

import android.os.Handler;
import android.os.Message;

import com.dradanex.XApplication;

final class ConnectHandler extends Handler {

    final WifiConnector group;

    ConnectHandler(WifiConnector group) {
        super();
        this.group = group;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // 0: query the connection info, 1: retry until the attempts run out
        if (0 == message.what) {
            boolean rebootWifi;
            // A Boolean in obj overrides the stored create-reboot setting for this one query only.
            if (null != message.obj && message.obj instanceof Boolean) {
                rebootWifi = (Boolean) message.obj;
            } else {
                GroupSettings settings = GroupSettings.getInstance(XApplication.getInstance());
                rebootWifi = settings.isCreateRebootWifi();
            }
            group.requestConnectionInfo(rebootWifi);
        } else if (1 == message.what) {
            // The post-increment compares the old value, so counts 0, 1 and 2 each schedule a
            // query, and the round that finds 3 resets the counter and reports onRetryTimeout.
            if (group.retryCount++ < 3) {
                group.handler.removeMessages(0);
                group.handler.sendEmptyMessageDelayed(0, 2000L);
            } else {
                group.resetRetries();
                if (group.callback != null) {
                    group.callback.onRetryTimeout();
                }
            }
        }
    }
}
