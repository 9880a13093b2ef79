/*
 * Builds a multi-file .torrent in memory with a small bencoder, writes it to the cache directory
 * and adds it through TorrentTaskUtil.addBtTask. The task is then read back from TaskProvider by
 * its info hash, the SHA-1 of the bencoded info dictionary. The test checks the stored name,
 * status, file list, selection and main file. It also checks that a magnet of the same hash reuses
 * the metadata, that a bare magnet stores a row without files, and that a truncated file is
 * refused. The bencoder relies on TreeMap to emit dictionary keys in sorted order, so the hash
 * computed here matches the file's bytes.
 */
package com.dradanex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tasks added from a .torrent file or a magnet link through TorrentTaskUtil.addBtTask, read back
 * from TaskProvider as the task list reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentTaskUtilTest {
    /**
     * Set in setUp to the Robolectric application cast to the app's class.
     */
    private XApplication app;

    @Before
    public void setUp() {
        app = (XApplication) RuntimeEnvironment.getApplication();
        // Storage is mounted and chosen in the settings (Robolectric starts with it removed).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Test
    public void torrentFileGivesItsFileListAndMagnetWithoutMetadataGivesNone() throws Exception {
        // TreeMap keeps the keys sorted, as bencoded dictionaries require; the info hash below
        // depends on these exact bytes.
        Map<String, Object> info = new TreeMap<>();
        info.put("name", "Show");
        info.put("piece length", 16384L);
        // There are 43 zeroed 20-byte piece hashes because 701230 bytes at 16384 per piece need
        // ceil(701230 / 16384) = 43 pieces.
        info.put("pieces", new byte[43 * 20]);
        // Three files, one of them nested under subs; their sizes sum to 701230.
        info.put("files", Arrays.asList(file(700000, "ep1.mkv"), file(1200, "subs", "ep1.srt"), file(30, "readme.txt")));
        Map<String, Object> torrent = new TreeMap<>();
        torrent.put("announce", "http://127.0.0.1:6969/announce");
        torrent.put("info", info);
        File path = new File(app.getCacheDir(), "show.torrent");
        Files.write(path.toPath(), bencode(torrent));
        // Hashes the same encoding of info that went into the file, as lower-case hex, which is
        // the key the task is stored under.
        String infoHash = hex(MessageDigest.getInstance("SHA-1").digest(bencode(info)));

        TorrentTaskUtil.addBtTask(app, path.getAbsolutePath());
        // The info hash is the task's key; the stored task waits with every file selected.
        TaskInfo task = TaskProvider.getTask(app, infoHash);
        assertEquals("Show", task.getName());
        assertEquals(TaskInfo.TaskStatus.WAITING, task.getStatus());
        assertTrue(task.isHaveMetadata());
        // Every file index is selected.
        assertArrayEquals(new int[] {0, 1, 2}, task.getFileIndexs());
        TorrentFile[] files = task.getFiles();
        assertEquals(3, files.length);
        assertFile(files[0], 0, "ep1.mkv", "ep1.mkv", 700000);
        // The name is the last path element, while getAbsolutePath joins the path list with '/'.
        assertFile(files[1], 1, "ep1.srt", "subs/ep1.srt", 1200);
        assertFile(files[2], 2, "readme.txt", "readme.txt", 30);
        // A file's save path is the torrent's name, Show.
        assertEquals("Show", files[1].getSavePath());
        // 700000 + 1200 + 30 = 701230 with all three files selected.
        assertEquals(701230, task.selectedLength());
        // The main file is index 0, the 700000-byte video.
        assertEquals(0, TorrentTaskUtil.selectMainFile(task).getIndex());
        // Only the stored row remains: the engine task that read the file is gone.
        assertEquals(-1, task.getTaskId());

        // A magnet of that hash is started from the .torrent the engine kept.
        TaskInfo again = TorrentTaskUtil.addBtTask(app, "magnet:?xt=urn:btih:" + infoHash.toUpperCase());
        assertEquals(infoHash, again.getTaskHash());
        assertEquals(3, TaskProvider.getTask(app, infoHash).getFiles().length);

        // A bare magnet has no metadata yet: no files, nothing selected.
        String other = "0123456789abcdef0123456789abcdef01234567";
        TorrentTaskUtil.addBtTask(app, "magnet:?xt=urn:btih:" + other + "&dn=Other");
        TaskInfo bare = TaskProvider.getTask(app, other);
        assertFalse(bare.isHaveMetadata());
        assertEquals(0, bare.getFiles().length);
        assertEquals(TaskInfo.TaskStatus.WAITING, bare.getStatus());

        // A corrupt .torrent is refused and stores nothing.
        File corrupt = new File(app.getCacheDir(), "bad.torrent");
        // Cutting the encoding to its first 60 bytes leaves its structures unclosed, so it cannot
        // be parsed.
        Files.write(corrupt.toPath(), Arrays.copyOf(bencode(torrent), 60));
        assertNull(TorrentTaskUtil.addBtTask(app, corrupt.getAbsolutePath()));
        // Two rows remain: the torrent, which the magnet of the same hash did not duplicate, and
        // the bare magnet; the corrupt file added none.
        assertEquals(2, TaskProvider.getAllTasks(app).size());
    }

    /**
     * Checks one TorrentFile's index, name, joined path and length.
     */
    private static void assertFile(TorrentFile file, int index, String name, String path, long size) {
        assertEquals(index, file.getIndex());
        assertEquals(name, file.getName());
        assertEquals(path, file.getAbsolutePath());
        assertEquals(size, file.length());
    }

    /**
     * Builds one entry of the info files list: its length plus its path split into elements.
     */
    private static Map<String, Object> file(long length, String... path) {
        Map<String, Object> f = new TreeMap<>();
        f.put("length", length);
        f.put("path", Arrays.asList((Object[]) path));
        return f;
    }

    /** Bencode of Long, String, byte[], List and (sorted) Map values. */
    private static byte[] bencode(Object o) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(o, out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static void encode(Object o, ByteArrayOutputStream out) {
        if (o instanceof Long) {
            write(out, ("i" + o + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (o instanceof String || o instanceof byte[]) {
            byte[] b = o instanceof String ? ((String) o).getBytes(StandardCharsets.UTF_8) : (byte[]) o;
            write(out, (b.length + ":").getBytes(StandardCharsets.US_ASCII));
            write(out, b);
        } else if (o instanceof Iterable) {
            out.write('l');
            for (Object item : (Iterable<Object>) o) encode(item, out);
            out.write('e');
        } else {
            out.write('d');
            // Keys come out sorted only because every map here is a TreeMap.
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                encode(e.getKey(), out);
                encode(e.getValue(), out);
            }
            out.write('e');
        }
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    /**
     * Two lower-case hex digits per byte. %02x formats a negative byte as its unsigned value, so
     * (byte) 0xAB gives ab.
     */
    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
