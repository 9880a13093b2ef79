/*
 * Stand-in for ijkplayer's misc.IjkTrackInfo (native player, served by no registry): one track as
 * android.media.MediaPlayer.TrackInfo reports it.
 */
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaPlayer;

/**
 * Delegates to a platform TrackInfo; getFormat wraps its MediaFormat anew on each call.
 */
public class IjkTrackInfo implements ITrackInfo {

    private final MediaPlayer.TrackInfo trackInfo;

    public IjkTrackInfo(MediaPlayer.TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    @Override
    public int getTrackType() {
        return trackInfo.getTrackType();
    }

    @Override
    public String getLanguage() {
        return trackInfo.getLanguage();
    }

    @Override
    public IMediaFormat getFormat() {
        return new IjkMediaFormat(trackInfo.getFormat());
    }
}
