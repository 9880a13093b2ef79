/*
 * Turns ShpManager status snapshots for HTTP and torrent tasks into stored TaskInfo records. Each
 * time a task grows, the new bytes are split between the device's own traffic and bytes attributed
 * to cooperating peers. Own-traffic deltas go to TaskTracker and to the per-hash TaskTrafficStats
 * row, and the task is saved through TaskProvider when AppState gives its hash an index above
 * zero. syncCooperatePeers merges the live peer list from ShpManager with the stored peer rows,
 * turning counters into per-peer deltas and marking vanished peers as state 2. The update methods
 * read peers' cooperateBytes as syncCooperatePeers last stored them.
 */
package com.dradanex.service;

import android.content.Context;
import android.text.TextUtils;

import com.dradanex.AppState;
import com.dradanex.XApplication;
import com.dradanex.analytics.TaskTracker;
import com.dradanex.analytics.event.AnalyticsTask;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.group.jni.ShpManager.BtTaskStatus;
import com.dradanex.group.jni.ShpManager.CooperatePeerInfo;
import com.dradanex.group.jni.ShpManager.HttpTaskInfo;
import com.dradanex.group.jni.ShpManager.PeerInfo;
import com.dradanex.group.jni.ShpManager.TorrentTaskInfo;
import com.dradanex.holder.PeerInfoHolder;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TaskInfo.TaskStatus;
import com.dradanex.model.TaskTrafficStats;
import com.dradanex.model.TorrentTaskOtherInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskInfoSyncer {

	private static final String TAG = TaskInfoSyncer.class.getSimpleName();

	/**
	 * Returns the task untouched for TASK_STATUS_NULL. Otherwise it books own traffic, but only
	 * when the task is not CHECKING and the reported status is DOWNLOADING, FINISHED or SEEDING.
	 * After that it copies sizes, speed and status, and may persist the task.
	 */
	public static TaskInfo updateFromHttpTask(Context context, TaskInfo task, HttpTaskInfo taskInfo) {
		if (taskInfo.status == BtTaskStatus.TASK_STATUS_NULL) {
			return task;
		}
		String hash = task.getTaskHash();
		TaskStatus taskStatus = task.getStatus();
		int taskId = task.getTaskId();
		if (taskStatus != TaskStatus.CHECKING) {
			if (taskInfo.status == BtTaskStatus.DOWNLOADING
				|| taskInfo.status == BtTaskStatus.FINISHED
				|| taskInfo.status == BtTaskStatus.SEEDING) {
				long otherBytes = task.getOtherBytes();
				long totalBytes = sumCooperateBytes(context, hash);
				long oldDoneLength = task.getDoneLength();
				// Growth of the downloaded size since the last sync, added to the running total.
				long newBytes = taskInfo.downloadSize - oldDoneLength;
				long newTotalBytes = task.getTotalBytes() + newBytes;

				// only the part not received from cooperating peers counts as own traffic
				if (newBytes > 0 && newBytes > (totalBytes - otherBytes)) {
					// Example: old total 1000 and newBytes 500 give newTotalBytes 1500. With a
					// peer sum of 400 and stored otherBytes 300, the test 500 > 100 passes,
					// newMyBytes is 1100, and a previous myBytes of 900 gives a delta of 200.
					long newMyBytes = newTotalBytes - totalBytes;
					long delta = newMyBytes - task.getMyBytes();
					if (newMyBytes >= 0) {
						task.setMyBytes(newMyBytes);

						int type = NetworkUtils.getNetworkType(context);
						TaskTracker tracker  = TaskTracker.getInstance(context);
						tracker.addNetworkBytes(taskId, type, delta, 0L);
					}
					// On a mobile network the same delta goes into the task's mobile counter and
					// the stats row's mobile column; HTTP tasks always record zero upload.
					if (NetworkUtils.isMobileNetwork(context)) {
						long mobileBytes = task.getMobileBytes();
						mobileBytes += delta;
						if (mobileBytes >= 0) {
							task.setMobileBytes(mobileBytes);
						}
						addTrafficStats(context, hash, delta, delta, 0, 0);
					} else {
						addTrafficStats(context, hash, delta, 0L, 0, 0);
					}
				}
				// Total and the cooperative baseline advance even when no own traffic was booked,
				// so the next call measures from the current values.
				task.setTotalBytes(newTotalBytes);
				task.setOtherBytes(totalBytes);
			}
		}
		// The ratio is capped at 1; when fileSize is 0 and downloadSize is positive, the float
		// division gives Infinity, which clamps to 1.0.
		task.setProgress(Math.min((float) taskInfo.downloadSize / (float) taskInfo.fileSize, 1.0f));
		task.setName(taskInfo.fileName);
		task.setDoneLength(taskInfo.downloadSize);
		task.setLength(taskInfo.fileSize);
		task.setSpeed(taskInfo.downloadSpeed);
		task.setHaveMetadata(true);
		// NO_METADATA is shown as downloading but clears the haveMetadata flag set just above.
		switch (taskInfo.status) {
			case TASK_STATUS_NULL:
			case SHP_UNKNOWN:
				task.setStatus(TaskStatus.INVALID);
				break;	
			case NO_METADATA:
				task.setStatus(TaskStatus.DOWNLOADING);
				task.setHaveMetadata(false);
				break;
			case DOWNLOADING:
				task.setStatus(TaskStatus.DOWNLOADING);
				break;
			case SEEDING:
				task.setStatus(TaskStatus.SEEDING);
				break;
			case FINISHED:
				task.setStatus(TaskStatus.FINISHED);
				break;
			case ERROR:
				task.setStatus(TaskStatus.ERROR);
				break;
			case CHECKING:
				task.setStatus(TaskStatus.CHECKING);
				break;
			default:
				break;
		}

		if (AppState.getInstance().torrentIndexOf(hash) > 0) {
			TaskProvider.updateTask(context, task);
		}
		return task;
	}

	/**
	 * A null fileInfo keeps the task's existing file info. otherInfo is parsed twice: as JSON for
	 * the upload counters, and through gson for the info hash.
	 */
	public static TaskInfo updateFromTorrentTask(Context context, TaskInfo task, TorrentTaskInfo taskInfo, String fileInfo) {
		if (taskInfo.status == BtTaskStatus.TASK_STATUS_NULL) {
			return task;
		}
		if (fileInfo != null) {
			task.setFileInfo(fileInfo);
		}
		String hash = task.getTaskHash();
		int taskId = task.getTaskId();
		
		long uploadBytes = 0;
		long uploadRate = 0;
		// If the JSON lacks either key or fails to parse, both upload values stay 0.
		try {
			JSONObject otherInfo = new JSONObject(taskInfo.otherInfo);
			uploadBytes = otherInfo.getLong("upload_bytes");
			uploadRate = otherInfo.getLong("upload_rate");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		task.setUploadSpeed(uploadRate);
		
		long selectedDoneLength = task.selectedDoneLength();
		long selectedLength = task.selectedLength();

		// Progress follows only the selected files; when nothing selected has a length, it reports
		// 1.0.
		float progress = selectedLength > 0 ? (float)selectedDoneLength / selectedLength: 1.0f;
		
		task.setProgress(Math.min(progress, 1.0f));
		task.setName(taskInfo.fileName);
		task.setLength(taskInfo.fileSize);

		long coopSpeed = sumRecvSpeed(context, hash);
		String speedDebug = String.format("speed:%.02fKB/s, coopSpeed:%.02fKB/s", taskInfo.downloadSpeed / 1000.0, coopSpeed / 1000.0);

		task.setSpeed(taskInfo.downloadSpeed);
		task.setCoopSpeed(coopSpeed);
		task.setHaveMetadata(taskInfo.haveMetadata);
		
		TorrentTaskOtherInfo info = null;
		try {
			info = XApplication.gson.fromJson(
					taskInfo.otherInfo, TorrentTaskOtherInfo.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		
		// The info hash is set only when gson produced an object.
		if (info != null) {
			task.setInfoHash(info.getInfoHash());
		}

		if (task.getStatus() != TaskStatus.CHECKING
				&& (taskInfo.status == BtTaskStatus.DOWNLOADING
				|| taskInfo.status == BtTaskStatus.FINISHED
				|| taskInfo.status == BtTaskStatus.SEEDING)) {
			long otherBytes = task.getOtherBytes();
			long totalBytes = sumCooperateBytes(context, hash);
			// How much the stored peers' cooperative bytes grew since the last stored baseline.
			long delta = totalBytes - otherBytes;
			long oldDoneLength = task.getDoneLength();
			long newBytes = taskInfo.downloadSize - oldDoneLength;
			long newTotalBytes = task.getTotalBytes() + newBytes;
			long uploadDelta = uploadBytes - task.getUploadBytes();
			if (uploadDelta < 0) {
				uploadDelta = 0;
			}

			if (newBytes >= 0) {
				// Peers cannot be credited with more than the task grew. Example: otherBytes 1000,
				// peer sum 1600 (delta 600) and newBytes 400 give totalBytes 1400, so the
				// cooperative share grows by 400 and own bytes stay unchanged.
				if (delta > newBytes) {
					totalBytes += newBytes - delta;
				}

				//如果该任务没有使用过下载流量，那么认为该任务是耗源的，应该记录在自己的流量上
				if (task.getMyBytes() == 0 && task.getOtherBytes() == 0 && taskInfo.downloadSize > 0) {
					// First sync with downloaded data: the whole size counts as own bytes with
					// zero cooperative bytes, and nothing goes to the tracker or traffic stats on
					// this call.
					task.setMyBytes(taskInfo.downloadSize);
					newTotalBytes = taskInfo.downloadSize;
					totalBytes = 0;
				} else {
					// Both branches leave myBytes + otherBytes equal to the stored total.
					long newMyBytes = newTotalBytes - totalBytes;
					long delta2 = newMyBytes - task.getMyBytes();
					task.setMyBytes(newMyBytes);

					int type = NetworkUtils.getNetworkType(context);
					TaskTracker tracker  = TaskTracker.getInstance(context);
					// The tracker receives a negative own delta as 0, while the mobile counter
					// changes only if it stays non-negative.
					tracker.addNetworkBytes(taskId, type, delta2 > 0 ? delta2 : 0, uploadDelta);

					if (NetworkUtils.isMobileNetwork(context)) {
						long mobileBytes = task.getMobileBytes();
						mobileBytes += delta2;
						if (mobileBytes >= 0) {
							task.setMobileBytes(mobileBytes);
						}
						addTrafficStats(context, hash, delta2, delta2, uploadDelta, uploadDelta);
					} else {
						addTrafficStats(context, hash, delta2, 0L, uploadDelta, 0L);
					}
				}
				
				// When newBytes is negative, none of these four fields change, so the old
				// baselines are kept for the next call.
				task.setDoneLength(taskInfo.downloadSize);
				task.setTotalBytes(newTotalBytes);
				task.setOtherBytes(totalBytes);
				task.setUploadBytes(uploadBytes);
			}
		} else {
			// While checking or in other states only the done length follows the engine; FINISHED
			// and SEEDING also set own and total bytes to the full downloaded size.
			task.setDoneLength(taskInfo.downloadSize);
			if (taskInfo.status == BtTaskStatus.FINISHED || taskInfo.status == BtTaskStatus.SEEDING) {
				task.setMyBytes(taskInfo.downloadSize);
				task.setTotalBytes(taskInfo.downloadSize);
			}
		}
		
		switch (taskInfo.status) {
			case TASK_STATUS_NULL:
			case SHP_UNKNOWN:
				task.setStatus(TaskStatus.INVALID);
				break;	
			case NO_METADATA:
				task.setStatus(TaskStatus.DOWNLOADING);
				task.setHaveMetadata(false);
				break;
			case DOWNLOADING:
				// The reported DOWNLOADING status does not decide pause; ShpManager.isPaused does.
				if (ShpManager.isPaused(taskId)) {
					task.setStatus(TaskStatus.PAUSED);
				} else {
					task.setStatus(TaskStatus.DOWNLOADING);
				}
				break;
			case SEEDING:
				task.setStatus(TaskStatus.SEEDING);
				break;
			case FINISHED:
				task.setStatus(TaskStatus.FINISHED);
				break;
			case ERROR:
				task.setStatus(TaskStatus.ERROR);
				break;
			case CHECKING:
				task.setStatus(TaskStatus.CHECKING);
				break;
			default:
				break;
		}

		if (AppState.getInstance().torrentIndexOf(hash) > 0) {
			TaskProvider.updateTask(context, task);
		}
		return task;
	}

	/**
	 * Read-modify-write of the per-hash stats row: a fresh row with zero counters is created when
	 * none exists, and both cases are written through insertTrafficStats.
	 */
	private static void addTrafficStats(Context context, String hash, long delta, long mobileDelta,
			long uploadDelta, long uploadMobileDelta) {
		TaskTrafficStats stats = TaskProvider.getTrafficStats(context, hash);
		if (stats == null) {
			stats = new TaskTrafficStats();
			stats.setTaskHash(hash);
		}
		stats.setMyBytes(stats.getMyBytes() + delta);
		stats.setMobileBytes(stats.getMobileBytes() + mobileDelta);
		stats.setUploadBytes(stats.getUploadBytes() + uploadDelta);
		stats.setUploadMobileBytes(stats.getUploadMobileBytes() + uploadMobileDelta);
		TaskProvider.insertTrafficStats(context, stats);
	}

	/**
	 * Sums receive speed over active peers only, while sumCooperateBytes uses every stored peer.
	 */
	private static long sumRecvSpeed(Context context, String hash) {
		long coopSpeed = 0;
		List<CooperatePeerInfo> peers = TaskProvider.getActiveTaskPeers(context, hash);
		for (CooperatePeerInfo peer : peers) {
			coopSpeed += peer.recvSpeed;
		}
		return coopSpeed;
	}

	/**
	 * Returns the stored peer list for the hash, with new live peers added at its front and all
	 * fields updated in place.
	 */
	public static List<CooperatePeerInfo> syncCooperatePeers(Context context, int taskId,
			String taskHash) {
		List<CooperatePeerInfo> taskPeers = TaskProvider.getTaskPeers(context,
				taskHash);
		CooperatePeerInfo[] cooperatePeers = ShpManager
				.getCooperationPeers(taskId);
		Map<String, CooperatePeerInfo> map = new HashMap<String, CooperatePeerInfo>();
		for (CooperatePeerInfo peer : taskPeers) {
			map.put(peer.did, peer);
		}
		// Dids present in the live list; stored peers missing from it are retired in the final
		// loop.
		Set<String> did = new HashSet<String>();
		for (CooperatePeerInfo peer : cooperatePeers) {
			did.add(peer.did);
		}
		for (CooperatePeerInfo peer : cooperatePeers) {
			long cooperColla = 0;
			long sendColla = 0;
			if (map.containsKey(peer.did)) {
				
				CooperatePeerInfo info = map.get(peer.did);
				info.percent = peer.percent;
				info.recvSpeed = peer.recvSpeed;
				// Stored cumulative = base + live counter; the delta is its change since the last
				// store. Example: base 5000, live 300 and stored 5100 give 5300 and a delta of
				// 200.
				long newCooperColla = info.baseCooperateBytes
						+ peer.cooperateBytes;
				long newSendColla = info.baseSendBytes
						+ peer.sendBytes;
				cooperColla = newCooperColla - info.cooperateBytes;
				sendColla = newSendColla - info.sendBytes;
				info.cooperateBytes = newCooperColla;
				info.sendBytes = newSendColla;

				// When a peer leaves state 1, the base moves up to the current cumulative and a
				// PeerInfoHolder event is posted.
				if (info.state == 1
						&& peer.state != 1) {
					info.baseCooperateBytes = info.cooperateBytes;
					info.baseSendBytes = info.sendBytes;
					EventBus.getDefault().post((new PeerInfoHolder(taskHash, info)));
				}
				info.state = peer.state;
				TaskProvider.updateTaskPeer(context, taskHash, info);
			} else {
				// A peer not yet stored counts its whole live counters as the delta and is
				// inserted.
				cooperColla = peer.cooperateBytes;
				sendColla = peer.sendBytes;
				taskPeers.add(0, peer);
				TaskProvider.insertTaskPeer(context, taskHash, peer);
			}

			// analytics
			TaskTracker tracker  = TaskTracker.getInstance(context);
			String cooperatePeerDid = peer.did;
			// Only runs for tasks the tracker already holds; the did set makes coopCount a count
			// of distinct peers, and the byte sums are truncated to int.
			AnalyticsTask task = tracker.tasks.get(taskId);
			if (task != null) {
				Set<String> keys;
				if (tracker.taskKeys.containsKey(taskId)) {
					keys = tracker.taskKeys.get(taskId);
				} else {
					keys = new HashSet<String>();
					tracker.taskKeys.put(taskId, keys);
				}
				keys.add(cooperatePeerDid);
				task.coopCount = keys.size();
				task.coopRecvBytes = (int)(task.coopRecvBytes + cooperColla);
				task.coopSendBytes = (int)(task.coopSendBytes + sendColla);
			}

			updateCooperatePeer(context, peer.did, peer.name, cooperColla, sendColla, peer.state);
		}
		// 协作节点变成不可用状态，并更新基准信息
		for (CooperatePeerInfo peer : taskPeers) {
			// Peers already in state 2 are skipped. A peer that vanished is set to state 2 with
			// its base snapshotted, and an event is posted only if it was in state 1.
			if (peer.state == 2) {
				continue;
			}
			if (!did.contains(peer.did)) {
				//变成不可用状态
				if (peer.state == 1) {
					EventBus.getDefault().post((new PeerInfoHolder(taskHash, peer)));
				}
				peer.state = 2;
				peer.baseCooperateBytes = peer.cooperateBytes;
				peer.baseSendBytes = peer.sendBytes;
				TaskProvider.updateTaskPeer(context, taskHash, peer);
				// Zero deltas update only the history row's state.
				updateCooperatePeer(context, peer.did, peer.name, 0, 0, peer.state);
			}
		}
		// coopOwner is written only when live peers exist; it is true when the local and remote
		// peers share a did, and false if either is null.
		boolean owner = false;
		if (cooperatePeers.length > 0) {
			
			PeerInfo local = AppState.getInstance().localPeer;
			PeerInfo master = AppState.getInstance().remotePeer;
			if (local != null && master != null) {
				owner = TextUtils.equals(local.did, master.did);
			}
			TaskTracker tracker  = TaskTracker.getInstance(context);
			AnalyticsTask task = tracker.tasks.get(taskId);
			if (task != null) {
				task.coopOwner = owner;
			}
		}
		return taskPeers;
	}

	/**
	 * One history row per did, shared across tasks: deltas accumulate and the state is
	 * overwritten, while the name is set only when the row is created.
	 */
	private static void updateCooperatePeer(Context context, String did, String name, long cooperColla, long sendColla, int state) {
		CooperatePeerInfo history1 = TaskProvider.getHistoryPeer(context, did);
		if (history1 != null) {
			history1.cooperateBytes += cooperColla;
			history1.sendBytes += sendColla;
			history1.state = state;
			TaskProvider.updateHistoryPeer(context, history1);
		} else {
			history1 = new CooperatePeerInfo();
			history1.did = did;
			history1.name = name;
			history1.cooperateBytes = cooperColla;
			history1.sendBytes = sendColla;
			history1.state = state;
			TaskProvider.insertHistoryPeer(context, history1);
		}
	}

	/**
	 * Total cooperative bytes over every stored peer row of the hash; the update methods compare
	 * it with the task's otherBytes.
	 */
	private static long sumCooperateBytes(Context context, String hash) {
		long otherBytes = 0;
		List<CooperatePeerInfo> peers = TaskProvider.getTaskPeers(context, hash);
		for (CooperatePeerInfo peer : peers) {
			otherBytes += peer.cooperateBytes;
		}
		return otherBytes;
	}

	/**
	 * Resolves the hash through AppState and loads the stored task; returns null when either is
	 * missing. Passes a null fileInfo so the stored file info is kept.
	 */
	public static TaskInfo updateTorrentTaskById(Context context, int taskId,
			TorrentTaskInfo shpTaskInfo) {
		String torrentHash = AppState.getInstance().torrentHashOf(taskId);
		if (torrentHash != null) {
			TaskInfo task = TaskProvider.getTask(context, torrentHash);
			if (task != null) {
				return updateFromTorrentTask(context, task, shpTaskInfo, null);
			}
		}
		return null;
	}
}
