/*
 * Holds one caption: its start and end in a Timing, the source text, and a translation field that
 * can be set later. getDisplayText picks the translation once it is set.
 */
package tv.danmaku.ijk.media.example.subtitleformat;

/**
 * One caption: its timing, its text and, once translated, the translated text shown instead.
 */
public final class SubtitleTrack {

    public final Timing timing;

    public final String text;

    /**
     * Null until a translation is stored; it is the only mutable field.
     */
    public String translated;

    public SubtitleTrack(long startTime, long endTime, String text) {
        this.timing = new Timing(startTime, endTime);
        this.text = text;
    }

    /**
     * The text to show: the translation when there is one.
     */
    public final String getDisplayText() {
        // When translated is null the source text is returned, so callers always get text to show.
        return translated != null ? translated : text;
    }

    /**
     * Start and end in ms from the start of the video.
     */
    public static final class Timing {

        public final long startTime;

        public final long endTime;

        Timing(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
