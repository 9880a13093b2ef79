package com.ffmpeg;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Stand-in for the native FFmpeg thumbnail/property grabber (com.ffmpeg.FFmpegTools), which no
 * registry serves. Hands the work on to android.media.MediaMetadataRetriever.
 */
public final class FFmpegTools {

    public static final class VideoProperty {
        public Bitmap thumbnail;
        /** in milliseconds */
        public long duration;
        public int width;
        public int height;
    }

    private FFmpegTools() {
    }

    /**
     * Reads the frame at the given second, the duration and the size of a video file.
     * Returns null when the file can't be read.
     */
    public static VideoProperty getVideoProperty(String path, int seconds) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Bitmap frame = retriever.getFrameAtTime(seconds * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (duration == null && frame == null) {
                // nothing could be read from the file
                return null;
            }
            VideoProperty p = new VideoProperty();
            p.thumbnail = frame;
            p.duration = parseLong(duration);
            p.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            p.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return p;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parseLong(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
