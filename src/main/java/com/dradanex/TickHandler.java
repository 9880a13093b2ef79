/*
 * Repeating tick on a Handler: each MSG_TICK calls the listener if it is still reachable, then
 * posts the next MSG_TICK intervalMillis later, so ticks continue once the first one is sent.
 */
package com.dradanex;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class TickHandler extends Handler {
    private static final int MSG_TICK = 1;

    public interface TickListener {
        void onTick();
    }

    private long intervalMillis = 1000;

    /**
     * Held weakly, so the handler does not keep the listener alive. Once it is collected, ticks
     * keep being posted but call nothing.
     */
    WeakReference<TickListener> listener;

    public TickHandler(TickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TICK:
                TickListener listener = this.listener.get();
                if (listener != null) {
                    listener.onTick();
                }
                sendEmptyMessageDelayed(MSG_TICK, intervalMillis);
                break;
            default:
                break;
        }

        super.handleMessage(msg);
    }
}
