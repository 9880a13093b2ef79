/*
 * Media data source backed by a read-only RandomAccessFile, so the player can read byte ranges of
 * a local file. The file length is captured once when the object is built. readAt seeks only when
 * the requested position differs from the file pointer, so sequential reads skip the seek. close
 * releases the file, and readAt can't be used after that.
 */
package tv.danmaku.ijk.media.example.widget.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public final class FileMediaDataSource implements IMediaDataSource {

    private RandomAccessFile randomAccessFile;

    private long size;

    public FileMediaDataSource(File file) {
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            size = randomAccessFile.length();
        } catch (Throwable ex) {
            // Open or length failures escape unchecked, even though the constructor declares no
            // exception.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (this.randomAccessFile.getFilePointer() != position)
            this.randomAccessFile.seek(position);
        // A zero-length request returns 0 after the seek, without reading.
        if (size == 0) {
            return 0;
        }
        return this.randomAccessFile.read(buffer, 0, size);
    }

    @Override
    public final long getSize() {
        return this.size;
    }

    @Override
    public final void close() throws IOException {
        // Size drops to 0, so getSize reports an empty source after closing.
        this.size = 0;
        randomAccessFile.close();
        randomAccessFile = null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
