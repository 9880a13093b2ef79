package com.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Part of the camera manager stand-in (com.zxing.camera, not served): sends one preview frame to
 * a handler.
 */
final class PreviewCallback implements Camera.PreviewCallback {

    private final Handler handler;
    private final int message;

    PreviewCallback(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
    }
}
