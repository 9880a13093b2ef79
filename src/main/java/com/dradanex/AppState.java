/*
 * Holds process-wide mutable state shared by the app: a map from torrent hash to native task
 * index, per-index lookup maps, a recent-hash list, peer info, connection and sharing flags, and a
 * TaskTimerManager. getInstance lazily creates the single instance under the class lock. The
 * torrent-index methods are synchronized on that instance, while the other accessors and the
 * public fields are used without locking. Removing a torrent by hash also drops its timer and the
 * hash-index map stored under its index.
 */
package com.dradanex;

import com.dradanex.group.jni.ShpManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class AppState {
    public static AppState        instance;
    /**
     * Insertion-ordered, so firstTorrentIndex returns the index of the earliest hash still
     * present; putting an existing hash again keeps its original position.
     */
    public LinkedHashMap<String, Integer>               torrentIndexByHash;
    private Map<Integer, Map<String, Integer>>          hashIndexMaps;
    public Map<Integer, Map<Integer, Integer>>          fileIndexes;
    public int                   currentIndex;
    public LinkedList<String>                 recentHashes;
    public ShpManager.PeerInfo             localPeer;
    public ShpManager.PeerInfo             remotePeer;
    public boolean                    connected;
    /** set while the share members screen runs a share */
    public boolean                    sharingActive;
    /** set when a share screen added share tasks */
    public boolean                    hasNewShareTasks;
    public TaskTimerManager      timerManager;
    /** hashes of the tasks TaskUpdateService saw finish */
    public final Set<String>      finishedTasks = new HashSet<>();

    private AppState() {
        torrentIndexByHash = new LinkedHashMap<>();
        hashIndexMaps = new HashMap<>();
        fileIndexes = new HashMap<>();
        recentHashes = new LinkedList<>();
        timerManager = new TaskTimerManager();
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each build an
     * instance.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public final synchronized void putTorrentIndex(int index, String hash) {
        this.torrentIndexByHash.put(hash, index);
    }

    public final synchronized void removeTorrent(String hash) {
        if (hash != null) {
            this.timerManager.removeTaskTimer(hash);
        }
        // For an unknown hash remove returns null, and then hashIndexMaps.remove(null) removes
        // nothing.
        Integer remove = this.torrentIndexByHash.remove(hash);
        this.hashIndexMaps.remove(remove);
    }

    public final int firstTorrentIndex() {
        if (this.torrentIndexByHash.size() <= 0) {
            return -1;
        }
        return this.torrentIndexByHash.entrySet().iterator().next().getValue();
    }

    public final synchronized int torrentIndexOf(String hash) {
        if (this.torrentIndexByHash.containsKey(hash)) {
            return this.torrentIndexByHash.get(hash);
        }
        return -1;
    }
    /**
     * Linear scan that returns the first hash mapped to index, or null if none is; if two hashes
     * share an index, the one inserted earlier wins.
     */
    public final synchronized String torrentHashOf(int index) {
        String s = null;
        for (Map.Entry<String, Integer> entry : torrentIndexByHash.entrySet()) {
            if (entry.getValue() == index) {
                s = entry.getKey();
                break;
            }
        }
        return s;
    }

    public final void putHashIndexMap(int index, Map<String, Integer> value) {
        this.hashIndexMaps.put(index, value);
    }

    public final Map<String, Integer> getHashIndexMap(int index) {
        return this.hashIndexMaps.get(index);
    }

    /**
     * Returns -1 when either the outer index or the inner fileIndex is absent, e.g.
     * getFileIndex(3, 7) when no map is stored for 3.
     */
    public final int getFileIndex(int index, int fileIndex) {
        if (this.fileIndexes.containsKey(index)) {
            Map<Integer, Integer> files = this.fileIndexes.get(index);
            if (files.containsKey(fileIndex)) {
                return files.get(fileIndex);
            }
        }
        return -1;
    }

    public final boolean containsRecent(String hash) {
        return this.recentHashes.contains(hash);
    }

    public final boolean removeRecent(String hash) {
        return this.recentHashes.remove(hash);
    }

    /**
     * Removing before appending moves an existing hash to the tail, so this method adds no
     * duplicates and the list runs from oldest to newest use.
     */
    public final void touchRecent(String hash) {
        this.recentHashes.remove(hash);
        this.recentHashes.add(hash);
    }
}
