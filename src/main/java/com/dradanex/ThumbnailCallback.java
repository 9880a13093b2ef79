/*
 * Receives the result of one ThumbnailThread, saves the thumbnail and media properties for the
 * file, then tells the owning MediaScanTask to move on to its next queued file.
 */
package com.dradanex;

import android.graphics.Bitmap;

import com.ffmpeg.FFmpegTools;
import com.dradanex.provider.MediaProvider;
import com.dradanex.util.ThumbnailCache;
import com.dradanex.util.ThumbnailLoader;

import java.io.File;

final class ThumbnailCallback implements ThumbnailLoader.ThumbnailCallback {
    final MediaScanTask scanTask;

    ThumbnailCallback(MediaScanTask task) {
        scanTask = task;
    }

    @Override
    public final void onThumbnailReady(File file, FFmpegTools.VideoProperty property) {
        if (property != null) {
            Bitmap thumbnail = property.thumbnail;
            Bitmap createBitmap;
            if (thumbnail == null) {
                // With no captured frame, a blank 720x420 bitmap is saved, so duration and size
                // are still recorded.
                createBitmap = Bitmap.createBitmap(720, 420, Bitmap.Config.RGB_565);
            } else {
                createBitmap = thumbnail;
            }
            String saveBitmap = ThumbnailCache.getInstance(scanTask.context).saveBitmap(createBitmap);
            MediaProvider.updateMediaInfo(scanTask.context, file.getAbsolutePath(), saveBitmap, property.duration, property.width, property.height);
        }
        // Sent even when property is null, so one failed file never stalls the scan queue.
        scanTask.scanHandler.sendEmptyMessage(0);
    }
}
