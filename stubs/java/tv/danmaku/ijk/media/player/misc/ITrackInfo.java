/*
 * Stand-in for ijkplayer's misc.ITrackInfo (native player, served by no registry): one track of
 * the open media. The type codes are those of android.media.MediaPlayer.TrackInfo.
 */
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaPlayer;

/**
 * Type, language and format only; ijkplayer's getInfoInline is not declared here.
 */
public interface ITrackInfo {

    int MEDIA_TRACK_TYPE_UNKNOWN = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN;
    int MEDIA_TRACK_TYPE_VIDEO = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO;
    int MEDIA_TRACK_TYPE_AUDIO = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
    int MEDIA_TRACK_TYPE_SUBTITLE = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE;
    int MEDIA_TRACK_TYPE_METADATA = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA;

    int getTrackType();

    String getLanguage();

    IMediaFormat getFormat();
}
