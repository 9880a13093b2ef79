/*
 * Keeps the captions of one file in a TreeMap keyed by start time, so iteration follows start
 * order.
 */
package tv.danmaku.ijk.media.example.subtitleformat;

import java.util.TreeMap;

/**
 * The captions of one subtitle file, in start order (keyed by start time in ms).
 */
public final class SubtitleTrackSet {

    public final TreeMap<Long, SubtitleTrack> tracks = new TreeMap<>();

    /**
     * Two captions starting at the same ms keep their file order: the later one is keyed 1 ms on.
     */
    public final void add(SubtitleTrack track) {
        // Each collision moves the key 1 ms later. For example, three captions starting at 1000
        // are keyed 1000, 1001 and 1002.
        long key = track.timing.startTime;
        while (tracks.containsKey(key)) key++;
        tracks.put(key, track);
    }
}
