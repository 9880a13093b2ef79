/*
 * Stand-in for ijkplayer's misc.IjkMediaFormat (native player, served by no registry): a track
 * format whose "ijk-*-ui" keys give display strings. Here they are worked out from the
 * android.media.MediaFormat that android.media.MediaPlayer reports for the track.
 */
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaFormat;

import java.util.Locale;

/**
 * Answers each "ijk-*-ui" key from the wrapped MediaFormat. An absent key gives "N/A", and a
 * present one is read as a string, then an integer, then a float. The codec long name here is the
 * MIME type, not the codec long name that ijkplayer gives.
 */
public class IjkMediaFormat implements IMediaFormat {

    public final MediaFormat mediaFormat;

    public IjkMediaFormat(MediaFormat mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    @Override
    public String getString(String name) {
        if (mediaFormat == null) return null;
        switch (name) {
            case "ijk-codec-long-name-ui":
                return value(MediaFormat.KEY_MIME);
            case "ijk-profile-level-ui":
                return join(value(MediaFormat.KEY_PROFILE), value(MediaFormat.KEY_LEVEL));
            case "ijk-pixel-format-ui":
                return value(MediaFormat.KEY_COLOR_FORMAT);
            case "ijk-resolution-ui":
                if (!mediaFormat.containsKey(MediaFormat.KEY_WIDTH) || !mediaFormat.containsKey(MediaFormat.KEY_HEIGHT)) return "N/A";
                return mediaFormat.getInteger(MediaFormat.KEY_WIDTH) + " x " + mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            case "ijk-frame-rate-ui":
                return value(MediaFormat.KEY_FRAME_RATE);
            case "ijk-bit-rate-ui":
                if (!mediaFormat.containsKey(MediaFormat.KEY_BIT_RATE)) return "N/A";
                int bitRate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                return bitRate < 1000 ? bitRate + " bit/s" : String.format(Locale.US, "%d kb/s", bitRate / 1000);
            case "ijk-sample-rate-ui":
                return mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) + " Hz" : "N/A";
            case "ijk-channel-ui":
                return value(MediaFormat.KEY_CHANNEL_COUNT);
            default:
                return value(name);
        }
    }

    private String value(String key) {
        if (!mediaFormat.containsKey(key)) return "N/A";
        try {
            return mediaFormat.getString(key);
        } catch (ClassCastException e) {
            try {
                return String.valueOf(mediaFormat.getInteger(key));
            } catch (ClassCastException e2) {
                return String.valueOf(mediaFormat.getFloat(key));
            }
        }
    }

    private static String join(String profile, String level) {
        return "N/A".equals(level) ? profile : profile + " Profile Level " + level;
    }
}
