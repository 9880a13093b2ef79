/*
 * Gets the underlying player out of an IMediaPlayer. A TextureMediaPlayer is replaced by the
 * player it wraps, and the result counts only if it is an IjkMediaPlayer, otherwise null.
 * getSelectedTrack builds on that and reports -1 for any other player.
 */
package tv.danmaku.ijk.media.example.widget.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

/**
 * Reads from the player behind any wrapper.
 */
public final class PlayerInfoUtil {

    /**
     * Only static helpers, so no instances.
     */
    private PlayerInfoUtil() {
    }

    public static IjkMediaPlayer getIjkMediaPlayer(IMediaPlayer player) {
        if (player instanceof TextureMediaPlayer) {
            player = ((TextureMediaPlayer) player).getInternalMediaPlayer();
        }
        // A null player or any other type fails the instanceof test and yields null.
        return player instanceof IjkMediaPlayer ? (IjkMediaPlayer) player : null;
    }

    /**
     * Index in getTrackInfo of the selected track of the type, or -1.
     */
    public static int getSelectedTrack(IMediaPlayer player, int trackType) {
        IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer(player);
        // -1 is returned without asking any player when unwrapping fails.
        return ijkMediaPlayer == null ? -1 : ijkMediaPlayer.getSelectedTrack(trackType);
    }
}
