/*
 * Stand-in for ijkplayer's misc.IMediaDataSource (native player, served by no registry): random
 * access to media bytes that the app supplies itself (FileMediaDataSource).
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

/**
 * Signatures only; implementations supply every behavior.
 */
public interface IMediaDataSource {

    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
