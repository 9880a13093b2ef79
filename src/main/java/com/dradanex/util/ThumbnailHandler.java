/*
 * Receives the result posted by a ThumbnailThread and passes it, together with its file, to the
 * registered callback.
 */
package com.dradanex.util;

import android.os.Handler;
import android.os.Message;

import com.ffmpeg.FFmpegTools;

import java.io.File;

public final class ThumbnailHandler extends Handler {

    final ThumbnailLoader loader;
    final ThumbnailLoader.ThumbnailCallback listener;
    final File file;

    public ThumbnailHandler(ThumbnailLoader loader, ThumbnailLoader.ThumbnailCallback listener, File file) {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // handleMessage and the callback run there.
        super();
        this.loader = loader;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null) {
            listener.onThumbnailReady(file, (FFmpegTools.VideoProperty) msg.obj);
        }
    }

}
