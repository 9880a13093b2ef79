package com.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Part of the camera manager stand-in (com.zxing.camera, not served): tells a handler, after a
 * pause, that focusing ended, so the handler can focus again.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private final Handler handler;
    private final int message;

    AutoFocusCallback(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTO_FOCUS_INTERVAL_MS);
    }
}
