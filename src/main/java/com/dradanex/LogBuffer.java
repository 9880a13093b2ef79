/*
 * Holds a StringBuilder of log text together with a Handler that empties it when it receives
 * message 0. The handler keeps only a weak reference, so a pending message does not keep the
 * buffer reachable.
 */
package com.dradanex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class LogBuffer {
    public StringBuilder     buffer;
    private Context          context;
    public LogHandler        handler;
    /**
     * Evaluates to the string "10000000000".
     */
    public static final String ONE_K_BINARY = Integer.toBinaryString(1024);

    public LogBuffer(Context context) {
        this.buffer = new StringBuilder();
        this.context = context;
        this.handler = new LogHandler(this);
    }

    public static final class LogHandler extends Handler {
        private WeakReference<LogBuffer> bufferRef;

        public LogHandler(LogBuffer logBuffer) {
            this.bufferRef = new WeakReference<>(logBuffer);
        }

        @Override
        public final void handleMessage(final Message message) {
            // Other message codes are ignored, and a buffer that has already been collected is
            // skipped.
            if (message.what == 0) {
                final LogBuffer buffer = bufferRef.get();
                if (buffer != null) {
                    buffer.buffer.delete(0, buffer.buffer.length());
                }
            }
        }
    }
}
