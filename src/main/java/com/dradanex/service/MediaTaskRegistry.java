/*
 * Keeps per-torrent-task bookkeeping: a set of started task ids and a map from task id to per-key
 * byte counts. release tears down every media parser task listed for a torrent task in the shared
 * AppState fileIndexes map. It then drops that task's entries from the shared map and from both
 * local collections. hasPeerBytes and peerCount only read the byte map.
 */
package com.dradanex.service;

import android.content.Context;

import com.dradanex.AppState;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MediaTaskRegistry {

	Set<Integer> startedTaskIds = new HashSet<Integer>();
	Context appContext;
	/**
	 * Outer key is the torrent task id; the inner map is keyed by the value hasPeerBytes receives
	 * as peers and holds a byte count.
	 */
	Map<Integer, Map<Integer, Long>> peerBytesByTask = new HashMap<Integer, Map<Integer, Long>>();

	public MediaTaskRegistry(Context context) {
		appContext = context;
	}

	public final void release(int torrentTaskId) {
		AppState appState = XApplication.getInstance().taskRegistry;
		
		// The parser ids are the values of the task's fileIndexes entry; a task with no entry
		// yields an empty array, so the loop below does nothing.
		int[] mediaParserIds;
		if (appState.fileIndexes.containsKey(torrentTaskId)) {
			Map<Integer, Integer> idsMap = appState.fileIndexes.get(torrentTaskId);
			mediaParserIds = new int[idsMap.size()];
			int index = 0;
			for (Map.Entry<Integer, Integer> entry: idsMap.entrySet()) {
				mediaParserIds[index++] = entry.getValue();
			}
		} else {
			mediaParserIds = new int[0];
		}
		for (int mediaParserId : mediaParserIds) {
			ShpManager.cancelPlayTime(mediaParserId);
			ShpManager.destoryMediaParserTask(mediaParserId);
		}
		// The shared entry is removed only after every listed parser has been cancelled and
		// destroyed, so those ids are read while the entry still exists.
		XApplication.getInstance().taskRegistry.fileIndexes.remove(torrentTaskId);
		peerBytesByTask.remove(torrentTaskId);
		startedTaskIds.remove(torrentTaskId);
	}

	/**
	 * True only for an exact stored match: with {3 → 1000} stored, (id, 3, 1000) gives true and
	 * (id, 3, 999) gives false.
	 */
	final boolean hasPeerBytes(int torrentTaskId, int peers, long peerBytes) {
		return peerBytesByTask.containsKey(torrentTaskId)
				&& peerBytesByTask.get(torrentTaskId).containsKey(peers)
				&& peerBytes == peerBytesByTask.get(torrentTaskId).get(peers);
	}

	final int peerCount(int torrentTaskId) {
		return !peerBytesByTask.containsKey(torrentTaskId) ? 0
				: peerBytesByTask.get(torrentTaskId).size();
	}
}
