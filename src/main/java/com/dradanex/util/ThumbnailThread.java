/*
 * Extracts video properties and a scaled thumbnail for one file on a background thread, then posts
 * the outcome to the given Handler as the message object.
 */
package com.dradanex.util;

import android.os.Handler;
import android.os.Message;

import com.ffmpeg.FFmpegTools;

import java.io.File;

public final class ThumbnailThread extends Thread {

    final ThumbnailLoader loader;
    final File file;
    final Handler handler;

    public ThumbnailThread(ThumbnailLoader loader, File file, Handler handler) {
        super();
        this.loader = loader;
        this.file = file;
        this.handler = handler;
    }

    @Override
    public void run() {
        FFmpegTools.VideoProperty p = null;
        // Tries time indexes 0, 5 and 10. It stops at the first attempt that yields no property,
        // no thumbnail, or a frame that is not mostly black. After three black frames the last one
        // is still sent.
        for (int round = 0; round < 3; ++ round ) {
            int timeIndex = round * 5;
            p = FFmpegTools.getVideoProperty(file.getAbsolutePath(), timeIndex);
            if (p != null && p.thumbnail != null) {
                p.thumbnail = BitmapUtils.scaleToFit(p.thumbnail);
            }
            if (p == null || p.thumbnail == null || !BitmapUtils.isMostlyBlack(p.thumbnail)) {
                break;
            }
        }
        Message msg = handler.obtainMessage(0, p);
        handler.sendMessage(msg);
    }

}
