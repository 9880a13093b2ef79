/*
 * Holds a Context and defines the callback through which ThumbnailHandler delivers a file's video
 * properties and thumbnail.
 */
package com.dradanex.util;

import android.content.Context;

import com.ffmpeg.FFmpegTools;

import java.io.File;

public final class ThumbnailLoader {

    private Context context;

    public ThumbnailLoader(Context context) {
        this.context = context;
    }

    public interface ThumbnailCallback {
        void onThumbnailReady(File f, FFmpegTools.VideoProperty property);
    }

}
