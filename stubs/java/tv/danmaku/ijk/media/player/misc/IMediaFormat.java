/*
 * Stand-in for ijkplayer's misc.IMediaFormat (native player, served by no registry): the format
 * of one track, read as strings by key.
 */
package tv.danmaku.ijk.media.player.misc;

/**
 * Declares a single string lookup.
 */
public interface IMediaFormat {

    String getString(String name);
}
