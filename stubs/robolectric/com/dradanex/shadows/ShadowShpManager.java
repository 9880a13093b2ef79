/*
 * All engine state lives in static maps, counters and settings that every call shares, and reset
 * clears most of it between tests. Each task works on its own daemon thread. HTTP and share
 * fetches stream to disk and update done, size and speed. A BT task with metadata hashes its
 * on-disk pieces once, and the info getters derive progress from the resulting have flags.
 * Callbacks run in registration order on a single daemon thread. Asking for a VOD or share URL
 * before createVodServer starts the server at vodHost on a free port.
 */
package com.dradanex.shadows;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.dradanex.group.jni.ShpManager;
import com.dradanex.group.jni.ShpManager.BtTaskStatus;
import com.dradanex.group.jni.ShpManager.CooperatePeerInfo;
import com.dradanex.group.jni.ShpManager.ShareTaskInfo;
import com.dradanex.group.jni.ShpManager.TaskType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;

/**
 * Stand-in for the native download/group engine behind ShpManager (the ijkffmpeg, gnustl_shared,
 * xb_torrent and task libraries, which are not in the tree). It keeps the engine's state in memory
 * and answers from its inputs: an HTTP task really fetches its URL into its save path; a task from
 * a .torrent file reads the info dictionary and checks the pieces already on disk (no peers, no
 * swarm download); a bare magnet has no metadata; VOD and share URLs are served from the files by
 * a small HTTP server on the host and port given to createVodServer; the media parser hands on to
 * MediaMetadataRetriever. Group, cooperation and share calls keep their state and answer the
 * registered ShpCallback; a second device exists only as far as a call adds it (addGroup).
 */
@Implements(value = ShpManager.class, isInAndroidSdk = false)
public class ShadowShpManager {
    private static final long HTTP_PIECE = 256 * 1024;

    static final class FileEntry {
        String path;
        long size, offset;
        boolean pad;
    }

    /** An HTTP or BT task; a received share is a fetch like an HTTP task, with no type. */
    static final class Task {
        int id;
        TaskType type;
        String url, savePath, name, infoHash, ownerName;
        Map<String, String> headers;
        final String guid = UUID.randomUUID().toString();
        volatile boolean paused, removed, checking;
        volatile long done, size, speed;
        volatile BtTaskStatus status = BtTaskStatus.DOWNLOADING;
        volatile int errCode;
        volatile String errDesc;
        volatile HttpURLConnection conn;
        Thread worker;
        boolean multi;
        List<FileEntry> files; // null: no metadata
        long pieceLen;
        byte[] pieces;
        volatile boolean[] have;
        int[] selected;
        final List<CooperatePeerInfo> coop = new CopyOnWriteArrayList<>();
    }

    static final class Share {
        String did, nickname;
        File file;
        volatile int state;
        volatile long sent;
    }

    static final class Parser {
        int taskId, fileIndex, status = 1, captureStatus;
        float duration;
        long bitRate, playTime = -1;
        byte[] capture;
    }

    private static final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private static final Map<Integer, Task> passiveShares = new ConcurrentHashMap<>();
    private static final Map<Integer, Share> activeShares = new ConcurrentHashMap<>();
    private static final Map<Integer, Parser> parsers = new ConcurrentHashMap<>();
    private static final Map<String, ShpManager.PeerInfo> groupPeers = new ConcurrentHashMap<>();
    private static final List<ShpManager.ShpCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final Map<String, List<String>> sent = new ConcurrentHashMap<>();
    /** The share URLs peers offered this device, each with the did of the peer serving it. */
    private static final Map<String, String> offeredBy = new ConcurrentHashMap<>();
    private static ExecutorService callbackThread;
    private static HttpServer server;
    private static String vodHost = "127.0.0.1";
    private static final AtomicInteger nextBt = new AtomicInteger(), nextHttp = new AtomicInteger(), nextId = new AtomicInteger();
    private static String savePath, torrentDir, selfDid, selfName, proxyHost;
    private static int listenPort, connPort, downLimit, upLimit, proxyType, proxyPort;
    private static boolean uploadEnabled = true;

    /**
     * Robolectric runs this empty body in place of ShpManager's own static initializer, so none of
     * that initializer's work happens under this shadow.
     */
    @Implementation protected static void __staticInitializer__() {}

    @Resetter
    public static void reset() {
        uninit();
        destoryVodServer();
        groupPeers.clear();
        sent.clear();
        offeredBy.clear();
        callbacks.clear();
        activeShares.clear();
        nextBt.set(0);
        nextHttp.set(0);
        nextId.set(0);
        connPort = 0;
        selfDid = selfName = null;
        uploadEnabled = true;
    }

    // ---- life-cycle and settings: stored as given ----

    @Implementation
    protected static void init(int port, String save, String torrents, int down, int up) {
        listenPort = port;
        savePath = save;
        torrentDir = torrents;
        downLimit = down;
        upLimit = up;
    }

    @Implementation
    protected static void uninit() {
        List<Task> all = new ArrayList<>(tasks.values());
        all.addAll(passiveShares.values());
        tasks.clear();
        passiveShares.clear();
        parsers.clear();
        for (Task t : all) stop(t, true);
    }

    @Implementation
    protected static int createVodServer(String host, int port) {
        destoryVodServer();
        vodHost = host;
        try {
            try {
                server = HttpServer.create(new InetSocketAddress(host, port), 0);
            } catch (BindException e) {
                // the port is taken on this machine: the engine settles on a free one
                server = HttpServer.create(new InetSocketAddress(host, 0), 0);
            }
        } catch (IOException e) {
            return -1;
        }
        server.createContext("/", ShadowShpManager::serve);
        server.setExecutor(Executors.newCachedThreadPool(daemon("shp-vod")));
        server.start();
        return 0;
    }

    @Implementation
    protected static void destoryVodServer() {
        if (server != null) server.stop(0);
        server = null;
    }

    @Implementation
    protected static boolean applyProxy(int type, String host, int port, String user, String password) {
        proxyType = type;
        proxyHost = host;
        proxyPort = port;
        return true;
    }

    @Implementation protected static void setDownloadLimit(int limit) { downLimit = limit; }
    @Implementation protected static void setUploadLimit(int limit) { upLimit = limit; }
    @Implementation protected static void setBtUploadEnable(boolean enable) { uploadEnabled = enable; }
    @Implementation protected static boolean isBtUploadEnabled() { return uploadEnabled; }
    @Implementation protected static String getVersion() { return "stand-in 1.0"; }

    // ---- tasks ----

    /** BT ids 1000-1999, HTTP ids 5000-5999; -1 when the URL or .torrent can't be used. */
    @Implementation
    protected static int createTask(ShpManager.AddTaskParams params) {
        if (params == null || params.url == null) return -1;
        Task t = new Task();
        t.url = params.url;
        t.savePath = params.savePath != null ? params.savePath : savePath;
        t.headers = params.httpHeaders;
        t.type = params.taskType;
        if (t.type == TaskType.HTTP) {
            if (!t.url.matches("(?i)https?://.+")) return -1;
            t.name = params.fileName != null && !params.fileName.isEmpty() ? params.fileName : nameFromUrl(t.url);
        } else if (t.type == TaskType.BT) {
            try {
                if (t.url.startsWith("magnet:")) {
                    if (!readMagnet(t)) return -1;
                } else {
                    readTorrent(t, new File(t.url.startsWith("file://") ? t.url.substring(7) : t.url));
                }
            } catch (IOException | RuntimeException e) {
                return -1;
            }
            // needResume: the BT task waits for resumeTorrent
            t.paused = params.needResume;
        } else {
            return -1;
        }
        t.id = t.type == TaskType.BT ? 1000 + nextBt.getAndIncrement() % 1000 : 5000 + nextHttp.getAndIncrement() % 1000;
        tasks.put(t.id, t);
        start(t);
        return t.id;
    }

    @Implementation
    protected static int passiveCreateTask(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ShpManager.AddTaskParams params = new ShpManager.AddTaskParams();
            params.url = o.getString("url");
            params.savePath = savePath;
            params.taskType = TaskType.values()[o.getInt("task_type")];
            int id = createTask(params);
            JSONArray sel = o.optJSONArray("selected_filelist");
            if (id >= 0 && sel != null) {
                int[] indexes = new int[sel.length()];
                for (int i = 0; i < indexes.length; i++) indexes[i] = sel.getInt(i);
                setBtDownloadFilelist(id, indexes);
            }
            return id;
        } catch (JSONException | RuntimeException e) {
            return -1;
        }
    }

    /** Sizes count the selected files; a paused task reports DOWNLOADING and isPaused. */
    @Implementation
    protected static ShpManager.TorrentTaskInfo getBtTaskInfo(int id) {
        Task t = task(id, TaskType.BT);
        ShpManager.TorrentTaskInfo info = new ShpManager.TorrentTaskInfo();
        info.status = t != null ? btStatus(t) : BtTaskStatus.TASK_STATUS_NULL;
        info.otherInfo = "{\"infohash\":\"" + (t != null ? t.infoHash : "") + "\",\"upload_bytes\":0,\"upload_rate\":0}";
        if (t == null) return info;
        info.fileName = t.name;
        info.haveMetadata = t.files != null;
        info.guid = t.guid;
        for (int i = 0; t.files != null && !t.checking && i < t.selected.length; i++) {
            FileEntry f = t.files.get(t.selected[i]);
            info.fileSize += f.size;
            info.downloadSize += doneBytes(t, f, 0, f.size);
        }
        return info;
    }

    @Implementation
    protected static ShpManager.HttpTaskInfo getHttpTaskInfo(int id) {
        Task t = task(id, TaskType.HTTP);
        ShpManager.HttpTaskInfo info = new ShpManager.HttpTaskInfo();
        info.status = t != null ? t.status : BtTaskStatus.TASK_STATUS_NULL;
        if (t == null) return info;
        info.fileName = t.name;
        info.downloadSize = t.done;
        info.fileSize = t.size;
        info.downloadSpeed = t.speed;
        info.errCode = t.errCode;
        info.errDesc = t.errDesc;
        info.guid = t.guid;
        return info;
    }

    @Implementation
    protected static boolean isPaused(int id) {
        Task t = task(id, null);
        return t != null && t.paused;
    }

    @Implementation
    protected static String getBtFilelist(int id) {
        Task t = task(id, TaskType.BT);
        boolean meta = t != null && t.files != null;
        try {
            JSONArray files = new JSONArray();
            for (int i = 0; meta && i < t.files.size(); i++) {
                FileEntry f = t.files.get(i);
                files.put(new JSONObject().put("fileindex", i).put("filename", f.path.substring(f.path.lastIndexOf('/') + 1))
                        .put("filesize", f.size).put("filepath", f.path).put("is_pad_file", f.pad));
            }
            return new JSONObject().put("is_multifile", meta && t.multi).put("torrent_name", meta ? t.name : "")
                    .put("file_info", files).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static String getBtFileInfo(int id, int[] indexes) {
        Task t = task(id, TaskType.BT);
        try {
            JSONArray files = new JSONArray();
            for (int i = 0; t != null && t.files != null && !t.checking && indexes != null && i < indexes.length; i++) {
                if (indexes[i] < 0 || indexes[i] >= t.files.size()) continue;
                FileEntry f = t.files.get(indexes[i]);
                files.put(new JSONObject().put("fileindex", indexes[i]).put("donesize", doneBytes(t, f, 0, f.size))
                        .put("filesize", f.size));
            }
            return new JSONObject().put("file_info", files).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static int setBtDownloadFilelist(int id, int[] indexes) {
        Task t = task(id, TaskType.BT);
        if (t == null || t.files == null || indexes == null) return -1;
        for (int index : indexes) {
            if (index < 0 || index >= t.files.size()) return -1;
        }
        t.selected = indexes.clone();
        return 0;
    }

    @Implementation
    protected static int pauseTorrent(int id) {
        Task t = task(id, null);
        if (t == null) return -1;
        t.paused = true;
        if (t.type == TaskType.HTTP) stop(t, false);
        return 0;
    }

    @Implementation
    protected static int resumeTorrent(int id) {
        Task t = task(id, null);
        if (t == null) return -1;
        boolean wasPaused = t.paused;
        t.paused = false;
        if (wasPaused && t.type == TaskType.HTTP && t.status == BtTaskStatus.DOWNLOADING) start(t);
        return 0;
    }

    @Implementation protected static int removeTorrent(int id, int deleteFiles) { return remove(id, TaskType.BT, deleteFiles); }
    @Implementation protected static int removeHttp(int id, int deleteFiles) { return remove(id, TaskType.HTTP, deleteFiles); }
    @Implementation protected static void removeTaskFiles(String path, String name) { deleteTree(new File(path, name)); }

    // ---- play ----

    @Implementation protected static String getBtVodUrl(int id, int fileIndex) { return vodUrl(id, fileIndex); }
    @Implementation protected static String getHttpVodUrl(int id) { return vodUrl(id, 0); }

    /** The subtitle-search hash: the size plus the 64-bit little-endian sums of the first and last 64 KiB. */
    @Implementation
    protected static String getMovieHash(int id, int fileIndex) {
        Task t = task(id, null);
        File file = t != null ? fileOf(t, fileIndex) : null;
        long size = t != null ? sizeOf(t, fileIndex) : 0, chunk = Math.min(65536, size), hash = size;
        if (file == null || size <= 0 || !available(t, fileIndex, 0, chunk) || !available(t, fileIndex, size - chunk, size)) return "";
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            for (long start : new long[] {0, size - chunk}) {
                byte[] buf = new byte[(int) chunk];
                in.seek(start);
                in.readFully(buf);
                for (int i = 0; i + 8 <= buf.length; i += 8) {
                    for (int b = 0; b < 8; b++) hash += (buf[i + b] & 0xffL) << (8 * b);
                }
            }
        } catch (IOException e) {
            return "";
        }
        return String.format("%016x", hash);
    }

    // ---- media parser: status 1 waiting for the file head, 2 ready, 3 failed ----

    @Implementation
    protected static int createMediaParserTask(int id, int fileIndex) {
        if (task(id, null) == null) return -1;
        Parser p = new Parser();
        p.taskId = id;
        p.fileIndex = fileIndex;
        int parserId = nextId.incrementAndGet();
        parsers.put(parserId, p);
        return parserId;
    }

    @Implementation
    protected static int getMetadataTaskStatus(int parserId) {
        Parser p = parsers.get(parserId);
        Task t = p != null ? task(p.taskId, null) : null;
        if (p == null) return -1;
        if (p.status == 1 && t != null && available(t, p.fileIndex, 0, Math.min(sizeOf(t, p.fileIndex), HTTP_PIECE))) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(fileOf(t, p.fileIndex).getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                p.duration = duration != null ? Long.parseLong(duration) / 1000f : 0f;
                p.bitRate = bitRate != null ? Long.parseLong(bitRate)
                        : p.duration > 0 ? (long) (sizeOf(t, p.fileIndex) * 8 / p.duration) : 0;
                p.status = 2;
            } catch (RuntimeException e) {
                p.status = 3;
            } finally {
                release(retriever);
            }
        }
        return p.status;
    }

    @Implementation
    protected static String getMetadataInfo(int parserId) {
        Parser p = parsers.get(parserId);
        return p == null ? "{}" : "{\"bit_rate\":" + p.bitRate + ",\"duration\":" + p.duration + "}";
    }

    /** Grabs the frame at the given second as JPEG; capture status 2 with data, 3 without. */
    @Implementation
    protected static int startCapture(int parserId, int second) {
        Parser p = parsers.get(parserId);
        if (p == null || p.status != 2) return -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        p.capture = null;
        try {
            retriever.setDataSource(fileOf(task(p.taskId, null), p.fileIndex).getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime(second * 1000000L);
            if (frame != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
                p.capture = out.toByteArray();
            }
        } catch (RuntimeException ignored) {
        } finally {
            release(retriever);
        }
        p.captureStatus = p.capture != null ? 2 : 3;
        return 0;
    }

    @Implementation
    protected static int getCaptureStatus(int parserId) {
        Parser p = parsers.get(parserId);
        return p == null ? -1 : p.captureStatus;
    }

    @Implementation
    protected static byte[] getCaptureData(int parserId) {
        Parser p = parsers.get(parserId);
        return p == null ? null : p.capture;
    }

    @Implementation
    protected static int setPlayTime(int parserId, long position) {
        Parser p = parsers.get(parserId);
        if (p == null) return -1;
        p.playTime = position;
        return 0;
    }

    /** True when pieceCount pieces from the play position (seconds) are on disk. */
    @Implementation
    protected static boolean canPlayGood(int parserId, long position, int pieceCount) {
        Parser p = parsers.get(parserId);
        Task t = p != null ? task(p.taskId, null) : null;
        if (t == null) return false;
        long size = sizeOf(t, p.fileIndex);
        long from = p.duration > 0 ? (long) (size * Math.min(1.0, position / (double) p.duration)) : 0;
        long piece = t.type == TaskType.BT ? t.pieceLen : HTTP_PIECE;
        return size > 0 && available(t, p.fileIndex, from, Math.min(size, from + pieceCount * piece));
    }

    @Implementation
    protected static void cancelPlayTime(int parserId) {
        Parser p = parsers.get(parserId);
        if (p != null) p.playTime = -1;
    }

    @Implementation protected static void destoryMediaParserTask(int parserId) { parsers.remove(parserId); }

    // ---- group ----

    @Implementation protected static boolean registerCallback(ShpManager.ShpCallback cb) { return cb != null && callbacks.add(cb); }
    @Implementation protected static boolean unregisterCallback(ShpManager.ShpCallback cb) { return callbacks.remove(cb); }
    @Implementation protected static int getConnPort() { return connPort; }

    @Implementation
    protected static int createGroup(String ip, int requestPort, int respPort, String did, String name) {
        selfDid = did;
        selfName = name;
        connPort = requestPort;
        callback(cb -> cb.onCreateGroup());
        return 0;
    }

    /** The peer joins the group at once (there is no link to fail) and the join is answered with error 0. */
    @Implementation
    protected static int addGroup(ShpManager.Peer peer, ShpManager.TaskAcceptInfo acceptInfo, String data) {
        if (peer == null || peer.did == null) return -1;
        ShpManager.PeerInfo info = new ShpManager.PeerInfo();
        info.did = peer.did;
        info.name = peer.name;
        info.state = ShpManager.PeerStat.ENABLE;
        groupPeers.put(peer.did, info);
        String hash = acceptInfo != null ? acceptInfo.taskHash : "";
        callback(cb -> cb.onPassiveAddGroupResp(peer.did, 0, hash));
        return 0;
    }

    @Implementation
    protected static int removeGroup() {
        groupPeers.clear();
        selfDid = null;
        connPort = 0;
        return 0;
    }

    @Implementation protected static int removeGroupPeer(String did, ShpManager.Reason reason) { return groupPeers.remove(did) != null ? 0 : -1; }
    @Implementation protected static ShpManager.PeerInfo[] getGroupPeers() { return groupPeers.values().toArray(new ShpManager.PeerInfo[0]); }
    /** Data reaches a peer of the group, whose side a test reads with dataSentTo. */
    @Implementation
    protected static int sendDataToPeer(String did, String data) {
        if (!groupPeers.containsKey(did)) return -1;
        sent.computeIfAbsent(did, d -> new CopyOnWriteArrayList<>()).add(data);
        return 0;
    }

    // ---- cooperation ----

    @Implementation
    protected static int addCooperateConnection(int id, String did, ShpManager.CooperationType type, int[] fileIndexes,
            int localPercent, String[] dids, int[] percents, int isLocal, String userData) {
        Task t = task(id, null);
        if (t == null || did == null) return -1;
        t.coop.removeIf(p -> p.did.equals(did));
        CooperatePeerInfo peer = new CooperatePeerInfo();
        peer.did = did;
        peer.name = groupPeers.containsKey(did) ? groupPeers.get(did).name : did;
        t.coop.add(peer);
        return updatePercent(id, localPercent, dids, percents);
    }

    @Implementation
    protected static CooperatePeerInfo[] getCooperationPeers(int id) {
        Task t = task(id, null);
        return t == null ? new CooperatePeerInfo[0] : t.coop.toArray(new CooperatePeerInfo[0]);
    }

    @Implementation
    protected static int removeCooperatePeer(int id, String did, ShpManager.Reason reason) {
        Task t = task(id, null);
        return t != null && t.coop.removeIf(p -> p.did.equals(did)) ? 0 : -1;
    }

    @Implementation
    protected static long getCanConsumeBlocks(int id) {
        long blocks = 0;
        for (CooperatePeerInfo peer : getCooperationPeers(id)) blocks += peer.canConsumeBlocks;
        return blocks;
    }

    @Implementation
    protected static int updatePercent(int id, int localPercent, String[] dids, int[] percents) {
        Task t = task(id, null);
        if (t == null) return -1;
        for (int i = 0; dids != null && percents != null && i < Math.min(dids.length, percents.length); i++) {
            for (CooperatePeerInfo peer : t.coop) {
                if (peer.did.equals(dids[i])) peer.percent = percents[i];
            }
        }
        return 0;
    }

    // ---- file share: the owner serves the file, the receiver fetches its URL ----

    @Implementation
    protected static ShpManager.ShareTask shareFile2Peer(String path, String did) {
        ShpManager.ShareTask task = new ShpManager.ShareTask();
        task.taskId = -1;
        File file = new File(path);
        if (!file.isFile() || !groupPeers.containsKey(did)) return task;
        Share share = new Share();
        share.did = did;
        share.nickname = groupPeers.get(did).name;
        share.file = file;
        task.taskId = nextId.incrementAndGet();
        activeShares.put(task.taskId, share);
        task.url = baseUrl() + "/share/" + task.taskId + "/" + encode(file.getName());
        return task;
    }

    @Implementation
    protected static int createShareTask(String url, String path, String name, long length) {
        Task t = new Task();
        t.url = url;
        t.savePath = path;
        t.name = name;
        t.size = length;
        ShpManager.PeerInfo owner = groupPeers.get(offeredBy.getOrDefault(url, ""));
        t.ownerName = owner != null ? owner.name : null;
        t.id = nextId.incrementAndGet();
        passiveShares.put(t.id, t);
        start(t);
        return t.id;
    }

    @Implementation
    protected static ShareTaskInfo getActiveShareTaskInfo(int id) {
        Share s = activeShares.get(id);
        ShareTaskInfo info = new ShareTaskInfo();
        info.owner = true;
        info.state = s != null ? s.state : ShareTaskInfo.STATE_FAIL;
        if (s == null) return info;
        info.did = s.did;
        info.name = s.nickname;
        info.fileSize = s.file.length();
        info.sendSize = s.sent;
        return info;
    }

    @Implementation
    protected static ShareTaskInfo getPassiveShareTaskInfo(int id) {
        Task t = passiveShares.get(id);
        ShareTaskInfo info = new ShareTaskInfo();
        info.state = ShareTaskInfo.STATE_FAIL;
        if (t == null) return info;
        info.name = t.ownerName;
        info.fileSize = t.size;
        info.recvSize = t.done;
        info.state = t.status == BtTaskStatus.FINISHED ? ShareTaskInfo.STATE_FINISH
                : t.status == BtTaskStatus.ERROR ? ShareTaskInfo.STATE_FAIL
                : t.done > 0 ? ShareTaskInfo.STATE_SENDING : ShareTaskInfo.STATE_INIT;
        return info;
    }

    @Implementation protected static void activeDelShareTask(int id) { activeShares.remove(id); }

    @Implementation
    protected static void passiveDelShareTask(int id) {
        Task t = passiveShares.remove(id);
        if (t != null) stop(t, true);
    }

    // ---- a second device's engine, played by a test: what it sends arrives through the callbacks ----

    /** The peer joined this device's group with its user data (e.g. {"code":10}). */
    public static void peerJoins(String did, String name, String userData) {
        ShpManager.PeerInfo info = new ShpManager.PeerInfo();
        info.did = did;
        info.name = name;
        info.state = ShpManager.PeerStat.ENABLE;
        groupPeers.put(did, info);
        try {
            JSONObject peer = new JSONObject().put("did", did).put("name", name);
            String json = new JSONObject().put("remote_peerinfo", peer).put("userdata", userData).toString();
            callback(cb -> cb.onPeerAddedToGroup(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The peer's engine sent a cooperation task (the JSON of onPassiveTaskRecv). */
    public static void peerSendsTask(String json) {
        callback(cb -> cb.onPassiveTaskRecv(json));
    }

    /** What this device sent to the peer, oldest first. */
    public static List<String> dataSentTo(String did) {
        return sent.containsKey(did) ? sent.get(did) : new ArrayList<String>();
    }

    /** The peer sent data (a JSON with "code" 9-16). */
    public static void peerSendsData(String did, String json) {
        try {
            String url = new JSONObject(json).optString("url", null);
            if (url != null) offeredBy.put(url, did);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback(cb -> cb.onRecvData(did, json));
    }

    /** The peer's side of a cooperation: its state (1 active, 2 gone) and the bytes it moved. */
    public static void peerCooperates(int id, String did, int state, long cooperateBytes, long sendBytes) {
        Task t = task(id, null);
        for (CooperatePeerInfo peer : t != null ? t.coop : new ArrayList<CooperatePeerInfo>()) {
            if (!peer.did.equals(did)) continue;
            peer.state = state;
            peer.cooperateBytes = cooperateBytes;
            peer.sendBytes = sendBytes;
        }
    }

    // ---- inside the engine ----

    private static Task task(int id, TaskType type) {
        Task t = tasks.get(id);
        return t != null && (type == null || t.type == type) ? t : null;
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread th = new Thread(r, name);
            th.setDaemon(true);
            return th;
        };
    }

    /** Callbacks come from the engine's own thread, in order. */
    private static synchronized void callback(Consumer<ShpManager.ShpCallback> call) {
        if (callbackThread == null) callbackThread = Executors.newSingleThreadExecutor(daemon("shp-callback"));
        callbackThread.execute(() -> {
            for (ShpManager.ShpCallback cb : callbacks) call.accept(cb);
        });
    }

    private static int remove(int id, TaskType type, int deleteFiles) {
        Task t = task(id, type);
        if (t == null) return -1;
        tasks.remove(id);
        stop(t, true);
        if (deleteFiles == 1 && t.files == null) deleteTree(new File(t.savePath, t.name));
        for (int i = 0; deleteFiles == 1 && t.files != null && i < t.files.size(); i++) deleteTree(btFile(t, t.files.get(i)));
        if (deleteFiles == 1 && t.multi) deleteEmptyDirs(new File(t.savePath, t.name));
        return 0;
    }

    private static void start(Task t) {
        if (t.type == TaskType.BT && t.files == null) return;
        t.checking = t.type == TaskType.BT;
        t.status = BtTaskStatus.DOWNLOADING;
        t.worker = daemon("shp-task-" + t.id).newThread(() -> {
            if (t.type == TaskType.BT) checkPieces(t);
            else fetch(t);
        });
        t.worker.start();
    }

    /** Stops a worker and waits for it, so a removed task's files can be deleted. */
    private static void stop(Task t, boolean removed) {
        t.removed |= removed;
        HttpURLConnection c = t.conn;
        if (c != null) c.disconnect();
        Thread w = t.worker;
        try {
            if (w != null && w != Thread.currentThread()) w.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Fetches the URL with the task's headers into savePath/name, continuing from the bytes already there. */
    private static void fetch(Task t) {
        File out = new File(t.savePath, t.name);
        long have = out.isFile() ? out.length() : 0;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(t.url).openConnection();
            t.conn = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (t.headers != null) {
                for (Map.Entry<String, String> e : t.headers.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
            }
            if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
            int code = c.getResponseCode();
            if (code == 416 && have > 0) {
                t.done = t.size = have;
                t.status = BtTaskStatus.FINISHED;
                return;
            }
            if (code >= 400) {
                t.errCode = code;
                throw new IOException("HTTP " + code + " " + c.getResponseMessage());
            }
            boolean append = code == 206;
            long length = c.getContentLengthLong();
            t.done = append ? have : 0;
            t.size = length >= 0 ? t.done + length : 0;
            out.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream(); OutputStream os = new FileOutputStream(out, append)) {
                byte[] buf = new byte[65536];
                long mark = System.nanoTime(), markBytes = t.done;
                for (int n; !t.paused && !t.removed && (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                    t.done += n;
                    long now = System.nanoTime();
                    if (now - mark >= 1000000000L) {
                        t.speed = (t.done - markBytes) * 1000000000L / (now - mark);
                        mark = now;
                        markBytes = t.done;
                    }
                }
            }
            t.speed = 0;
            if (t.paused || t.removed) return;
            t.size = t.done;
            t.status = BtTaskStatus.FINISHED;
        } catch (IOException e) {
            t.speed = 0;
            if (t.paused || t.removed) return;
            String msg = String.valueOf(e.getMessage());
            t.errCode = msg.contains("EACCES") || msg.contains("ermission denied") ? ShpManager.TASK_ERROR_PERMISSION_DENIED
                    : msg.contains("ENOSPC") || msg.contains("No space") ? ShpManager.TASK_ERROR_NO_SPACE_ON_DEVICE
                    : msg.contains("EROFS") || msg.contains("Read-only") ? ShpManager.TASK_ERROR_READ_ONLY_FILE_SYSTEM
                    : t.errCode != 0 ? t.errCode : -1;
            t.errDesc = e.toString();
            t.status = BtTaskStatus.ERROR;
        } finally {
            t.conn = null;
        }
    }

    /** SEEDING when every file is on disk, FINISHED when the selected ones are, else DOWNLOADING. */
    private static BtTaskStatus btStatus(Task t) {
        if (t.files == null) return BtTaskStatus.NO_METADATA;
        if (t.checking) return BtTaskStatus.CHECKING;
        boolean selectedDone = true, allDone = true;
        for (int index : t.selected) selectedDone &= doneBytes(t, t.files.get(index), 0, t.files.get(index).size) == t.files.get(index).size;
        for (FileEntry f : t.files) allDone &= doneBytes(t, f, 0, f.size) == f.size;
        return allDone ? BtTaskStatus.SEEDING : selectedDone ? BtTaskStatus.FINISHED : BtTaskStatus.DOWNLOADING;
    }

    /** Hashes each piece from the files on disk and marks the ones that match. */
    private static void checkPieces(Task t) {
        try {
            MessageDigest sha1 = sha1();
            long total = 0;
            for (FileEntry f : t.files) total += f.size;
            boolean[] have = new boolean[t.pieces.length / 20];
            for (int i = 0; i < have.length && !t.removed; i++) {
                byte[] buf = new byte[(int) Math.min(t.pieceLen, total - i * t.pieceLen)];
                have[i] = read(t, i * t.pieceLen, buf)
                        && Arrays.equals(sha1.digest(buf), Arrays.copyOfRange(t.pieces, i * 20, i * 20 + 20));
            }
            t.have = have;
        } catch (Exception e) {
            t.have = new boolean[0];
        } finally {
            t.checking = false;
        }
    }

    /** Reads the torrent's bytes [from, from + buf.length) across its files; false if a part is missing. */
    private static boolean read(Task t, long from, byte[] buf) throws IOException {
        for (FileEntry f : t.files) {
            long start = Math.max(from, f.offset), end = Math.min(from + buf.length, f.offset + f.size);
            if (start >= end || f.pad) continue;
            File file = btFile(t, f);
            if (!file.isFile() || file.length() < f.size) return false;
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(start - f.offset);
                in.readFully(buf, (int) (start - from), (int) (end - start));
            }
        }
        return true;
    }

    /** Bytes of [from, to) of a torrent file that verified pieces cover. */
    private static long doneBytes(Task t, FileEntry f, long from, long to) {
        boolean[] have = t.have;
        long done = 0;
        for (long p = (f.offset + from) / t.pieceLen; have != null && p < have.length && p * t.pieceLen < f.offset + to; p++) {
            if (have[(int) p]) done += Math.min(f.offset + to, (p + 1) * t.pieceLen) - Math.max(f.offset + from, p * t.pieceLen);
        }
        return done;
    }

    private static boolean available(Task t, int fileIndex, long from, long to) {
        if (t.type == TaskType.HTTP) return t.done >= to && (t.size > 0 || t.status == BtTaskStatus.FINISHED);
        if (t.files == null || t.checking || fileIndex < 0 || fileIndex >= t.files.size()) return false;
        return doneBytes(t, t.files.get(fileIndex), from, to) == to - from;
    }

    private static File fileOf(Task t, int fileIndex) {
        if (t.type == TaskType.HTTP) return new File(t.savePath, t.name);
        return t.files != null && fileIndex >= 0 && fileIndex < t.files.size() ? btFile(t, t.files.get(fileIndex)) : null;
    }

    private static long sizeOf(Task t, int fileIndex) {
        if (t.type == TaskType.HTTP) return t.size;
        return t.files != null && fileIndex >= 0 && fileIndex < t.files.size() ? t.files.get(fileIndex).size : 0;
    }

    private static File btFile(Task t, FileEntry f) {
        return new File(t.multi ? new File(t.savePath, t.name) : new File(t.savePath), f.path);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** The last path segment of the URL, decoded; "index.html" for none. */
    private static String nameFromUrl(String url) {
        String path = url.replaceFirst("[?#].*$", "").replaceFirst("^[a-zA-Z]+://[^/]*", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8").replace('/', '_');
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
        }
        return name.isEmpty() || name.equals(".") || name.equals("..") ? "index.html" : name;
    }

    private static boolean readMagnet(Task t) throws IOException {
        for (String pair : t.url.substring(t.url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("xt") && value.toLowerCase().startsWith("urn:btih:")) t.infoHash = value.substring(9).toLowerCase();
            if (key.equals("dn")) t.name = value;
        }
        if (t.name == null) t.name = t.infoHash;
        return t.infoHash != null;
    }

    /** Reads the .torrent's info dictionary; a copy is kept in the torrent folder as <infohash>.torrent. */
    @SuppressWarnings("unchecked")
    private static void readTorrent(Task t, File torrent) throws IOException {
        byte[] raw = Files.readAllBytes(torrent.toPath());
        int[] span = new int[2];
        Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>) bdecode(raw, new int[1], span, 0)).get("info");
        t.infoHash = hex(sha1().digest(Arrays.copyOfRange(raw, span[0], span[1])));
        t.name = text(info.containsKey("name.utf-8") ? info.get("name.utf-8") : info.get("name"));
        t.pieceLen = (Long) info.get("piece length");
        t.pieces = (byte[]) info.get("pieces");
        t.files = new ArrayList<>();
        List<Object> list = (List<Object>) info.get("files");
        t.multi = list != null;
        long offset = 0;
        for (Object o : t.multi ? list : Arrays.asList((Object) info)) {
            Map<String, Object> m = (Map<String, Object>) o;
            FileEntry f = new FileEntry();
            f.path = t.name;
            if (t.multi) {
                StringBuilder path = new StringBuilder();
                for (Object part : (List<Object>) (m.containsKey("path.utf-8") ? m.get("path.utf-8") : m.get("path"))) {
                    path.append(path.length() > 0 ? "/" : "").append(text(part));
                }
                f.path = path.toString();
            }
            f.size = (Long) m.get("length");
            f.pad = m.containsKey("attr") && text(m.get("attr")).contains("p");
            f.offset = offset;
            offset += f.size;
            t.files.add(f);
        }
        t.selected = new int[t.files.size()];
        for (int i = 0; i < t.selected.length; i++) t.selected[i] = i;
        File copy = torrentDir != null ? new File(torrentDir, t.infoHash + ".torrent") : null;
        if (copy != null && !copy.exists() && copy.getParentFile().isDirectory()) Files.copy(torrent.toPath(), copy.toPath());
    }

    /** Bencode: integers as Long, strings as byte[], lists, dictionaries; span gets the top-level "info" value's bytes. */
    private static Object bdecode(byte[] b, int[] pos, int[] span, int depth) {
        byte c = b[pos[0]];
        if (c == 'i') {
            int end = indexOf(b, 'e', pos[0]);
            long value = Long.parseLong(new String(b, pos[0] + 1, end - pos[0] - 1, StandardCharsets.US_ASCII));
            pos[0] = end + 1;
            return value;
        }
        if (c == 'l' || c == 'd') {
            pos[0]++;
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new LinkedHashMap<>();
            while (b[pos[0]] != 'e') {
                if (c == 'l') {
                    list.add(bdecode(b, pos, span, depth + 1));
                    continue;
                }
                String key = text(bdecode(b, pos, span, depth + 1));
                int start = pos[0];
                map.put(key, bdecode(b, pos, span, depth + 1));
                if (depth == 0 && key.equals("info")) {
                    span[0] = start;
                    span[1] = pos[0];
                }
            }
            pos[0]++;
            return c == 'l' ? list : map;
        }
        int colon = indexOf(b, ':', pos[0]);
        int length = Integer.parseInt(new String(b, pos[0], colon - pos[0], StandardCharsets.US_ASCII));
        pos[0] = colon + 1 + length;
        return Arrays.copyOfRange(b, colon + 1, colon + 1 + length);
    }

    private static int indexOf(byte[] b, char c, int from) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == c) return i;
        }
        throw new IllegalArgumentException("bad bencode");
    }

    private static String text(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) deleteTree(children[i]);
        file.delete();
    }

    private static void deleteEmptyDirs(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) deleteEmptyDirs(children[i]);
        if (dir.isDirectory()) dir.delete();
    }

    // ---- the local VOD/share server ----

    private static String baseUrl() {
        if (server == null) createVodServer(vodHost, 0);
        return "http://" + vodHost + ":" + server.getAddress().getPort();
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String vodUrl(int id, int fileIndex) {
        Task t = task(id, null);
        File file = t != null ? fileOf(t, fileIndex) : null;
        return file == null ? "" : baseUrl() + "/vod/" + id + "/" + fileIndex + "/" + encode(file.getName());
    }

    /** GET or HEAD /vod/<task>/<file>/<name> or /share/<id>/<name>, with byte ranges. */
    private static void serve(HttpExchange x) throws IOException {
        String[] parts = x.getRequestURI().getPath().split("/");
        File file = null;
        Share share = null;
        try {
            if (parts.length >= 4 && parts[1].equals("vod")) {
                Task t = task(Integer.parseInt(parts[2]), null);
                file = t != null ? fileOf(t, Integer.parseInt(parts[3])) : null;
            } else if (parts.length >= 3 && parts[1].equals("share")) {
                share = activeShares.get(Integer.parseInt(parts[2]));
                file = share != null ? share.file : null;
            }
        } catch (NumberFormatException ignored) {
        }
        String range = x.getRequestHeaders().getFirst("Range");
        long length = file != null ? file.length() : 0, from = 0, to = length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            from = r[0].isEmpty() ? Math.max(0, length - Long.parseLong(r[1])) : Long.parseLong(r[0]);
            if (!r[0].isEmpty() && r.length > 1 && !r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            x.getResponseHeaders().set("Content-Range", from > to ? "bytes */" + length : "bytes " + from + "-" + to + "/" + length);
        }
        if (file == null || !file.isFile() || from > to && range != null) {
            x.sendResponseHeaders(file == null || !file.isFile() ? 404 : 416, -1);
            x.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        x.sendResponseHeaders(range != null ? 206 : 200, head || to < from ? -1 : to - from + 1);
        if (share != null && !head) share.state = ShareTaskInfo.STATE_SENDING;
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = x.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            for (long left = head ? 0 : to - from + 1, n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) {
                out.write(buf, 0, (int) n);
                if (share != null) share.sent += n;
            }
            if (share != null && !head && share.sent >= length) share.state = ShareTaskInfo.STATE_FINISH;
        } catch (IOException e) {
            if (share != null) share.state = ShareTaskInfo.STATE_FAIL;
        }
    }
}
