/*
 * Presenter for the members screen of one task. It reads the task's cooperating peers from
 * TaskProvider, sorts them, and pushes them to the view. It also decides whether the local peer
 * can be invited or removed, and runs invitations through ShpManager with a recomputed percentage
 * split. start and stop must be called in pairs: start registers a content observer on the
 * task-peer table and a broadcast receiver for peer replies, and stop unregisters both. peerList
 * is also read by the dialog listeners by row position, so it must reflect the last refreshMembers
 * call.
 */
package com.dradanex.views.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.base.BasePresenter;
import com.dradanex.base.BaseView;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.group.jni.ShpManager.CooperatePeerInfo;
import com.dradanex.group.jni.ShpManager.PeerInfo;
import com.dradanex.model.CooperateParams;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskContract;
import com.dradanex.provider.TaskProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class MembersPresenter extends BasePresenter<MembersPresenter.MembersView> {
    /**
     * Sorted copy of the task's peers, last set by refreshMembers; RemoveMemberClickListener
     * indexes it by adapter position minus one.
     */
    List<CooperatePeerInfo> peerList;
    TaskInfo task;
    /**
     * Orders state-1 peers ahead of all others, then by name.
     */
    private Comparator<CooperatePeerInfo> peerComparator = new PeerStateComparator(this);
    private ContentObserver taskObserver;
    private BroadcastReceiver receiver;

    public MembersPresenter(TaskInfo task) {
        // Changes to the task-peer table reach a handler built around this presenter; the observer
        // itself only posts an empty message.
        this.taskObserver = new TaskChangeObserver(new TaskDetailHandler(this));
        this.task = task;
        this.receiver = new PeerResponseReceiver();
    }

    @Override
    public final void start() {
        super.start();
        refreshMembers();
        // notifyForDescendants is false, so only changes reported on exactly this URI trigger the
        // observer.
        getView().getContext().getContentResolver().registerContentObserver(
            TaskContract.TaskPeer.CONTENT_URI, false, taskObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.idope.group.ACTION_RECV_DATA");
        // From API 33 on, a runtime receiver must declare whether it is exported; it is registered
        // as not exported, so only broadcasts from this app's own process reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getView().getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getView().getContext().registerReceiver(receiver, filter);
        }

        // refreshMembers above already calls refreshTaskState, so the peer status is computed
        // twice on start.
        refreshTaskState();
    }

    @Override
    public final void stop() {
        getView().getContext().getContentResolver().unregisterContentObserver(taskObserver);
        getView().getContext().unregisterReceiver(receiver);
        super.stop();
    }

    /**
     * Shows the local peer's status only when both the local and remote peers are known, they have
     * different dids, and the local peer shares at least one task. In every other case the view
     * gets a null peer.
     */
    private void refreshTaskState() {
        PeerInfo currentPeer = AppState.getInstance().localPeer;
        PeerInfo receivePeer = AppState.getInstance().remotePeer;
        if (currentPeer != null && receivePeer != null && !TextUtils.equals(currentPeer.did, receivePeer.did)) {
            List<String> taskHashs = getTasksSharedWith(getView().getContext(), currentPeer.did);
            if (taskHashs.size() > 0) {
                // shared tells whether this screen's task is among the tasks the local peer takes
                // part in.
                boolean shared = taskHashs.contains(task.getTaskHash());
                getView().showPeerStatus(currentPeer, shared);
            } else {
                getView().showPeerStatus(null, false);
            }
        } else {
            getView().showPeerStatus(null, false);
        }
    }

    /**
     * Returns the hashes of all stored tasks that have a registry index above zero and whose peer
     * list holds the given did in state 0 or 1. Each task is added at most once, because the inner
     * loop breaks on the first match. With no stored tasks, the result is an empty list.
     */
    public static List<String> getTasksSharedWith(Context context, String did) {
        List<TaskInfo> taskList = TaskProvider.getAllTasks(context);
        List<String> sharedTasks = new ArrayList<>();
        for (TaskInfo info : taskList) {
            int index = XApplication.getInstance().taskRegistry.torrentIndexOf(info.getTaskHash());
            // The test is strictly greater than zero, so a task at registry index 0 is never
            // counted.
            if (index > 0) {
                List<CooperatePeerInfo> peers = TaskProvider.getTaskPeers(context, info.getTaskHash());
                for (CooperatePeerInfo peer : peers) {
                    if (peer.state == 0 || peer.state == 1) {
                        if (TextUtils.equals(did, peer.did)) {
                            sharedTasks.add(info.getTaskHash());
                            break;
                        }
                    }
                }
            }
        }
        return sharedTasks;
    }

    /**
     * Re-reads the peers from TaskProvider, sorts them, and redraws. It runs on start, after a
     * successful invite, and from the quit and remove listeners.
     */
    final void refreshMembers() {
        int taskIndex = task.getTaskId();
        // Block counts are queried only for a task with a positive id; an uncreated task skips
        // this view update.
        if (taskIndex > 0) {
            long canConsumeBlocks = ShpManager.getCanConsumeBlocks(taskIndex);
            getView().showBlocks(canConsumeBlocks);
        }
        String taskHash = task.getTaskHash();
        Context context = getView().getContext();
        peerList = TaskProvider.getTaskPeers(context, taskHash);
        // Sorts in place, and peerList keeps this order; row positions used by the remove listener
        // refer to it.
        Collections.sort(peerList, peerComparator);
        getView().showMembers(peerList);
        refreshTaskState();
    }

    /**
     * Decides what the add-member action does. If the local and remote peers differ and the local
     * peer shares some task, it offers removal when the local peer is already a live cooperation
     * peer of this task, or an invitation otherwise. In the remaining cases it creates the task if
     * needed and reloads.
     */
    public final void onAddMember() {
        PeerInfo currentPeer = AppState.getInstance().localPeer;
        PeerInfo receivePeer = AppState.getInstance().remotePeer;
        if (currentPeer != null && receivePeer != null && !TextUtils.equals(currentPeer.did, receivePeer.did)) {
            List<String> taskHashs = getTasksSharedWith(getView().getContext(), currentPeer.did);
            if (taskHashs.size() > 0) {
                boolean joined = false;
                String did = currentPeer.did;
                int taskIndex = AppState.getInstance().torrentIndexOf(task.getTaskHash());
                if (taskIndex > 0) {
                    for (CooperatePeerInfo peer : ShpManager.getCooperationPeers(taskIndex)) {
                        // A matching did in any state other than 2 counts as joined; for example,
                        // a peer in state 0 or 1 leads to the remove prompt.
                        if (peer.did.equals(did) && peer.state != 2) {
                            joined = true;
                            break;
                        }
                    }
                }
                if (joined) {
                    getView().showRemoveMember(currentPeer);
                } else {
                    getView().showInviteMember(currentPeer);
                }
            } else {
                // An already created task (id 0 or above) skips createTask and goes straight to
                // reloadView. A new task fails only when createTask returns 0 or less.
                if (task.getTaskId() < 0 && XApplication.getInstance().taskManager.createTask(task) <= 0) {
                    getView().showToast(getView().getContext().getString(R.string.create_task_fail));
                } else {
                    getView().reloadView();
                }
            }
        } else {
            if (task.getTaskId() < 0 && XApplication.getInstance().taskManager.createTask(task) <= 0) {
                getView().showToast(getView().getContext().getString(R.string.create_task_fail));
            } else {
                getView().reloadView();
            }
        }
    }

    /**
     * Invites did into this task, creating the task first when its id is negative. It then
     * rebalances the share percentages held in AppState for the task handle, so that the new peer
     * gets 100/(n+1). The other peers are scaled down, and the remote peer takes the remainder.
     * The call does nothing when no remote peer is known.
     */
    public final void inviteMember(String did) {
        int taskHandle = task.getTaskId();
        if (taskHandle < 0) {
            taskHandle = XApplication.getInstance().taskManager.createTask(task);
            // Here a createTask result of 0 is accepted, unlike in onAddMember, which rejects
            // values of 0 or less.
            if (taskHandle < 0) {
                getView().showToast(getView().getContext().getString(R.string.create_task_fail));
                return;
            }
        }
        PeerInfo localPeer = AppState.getInstance().remotePeer;
        if (localPeer != null) {
            int[] fileIndexs = task.getFileIndexs();
            Map<String, Integer> percentMap = AppState.getInstance().getHashIndexMap(taskHandle);
            // The first invitation starts from a map that gives the whole share to the remote
            // peer, for example {remote:100}.
            if (percentMap == null) {
                percentMap = new HashMap<>();
                percentMap.put(localPeer.did, 100);
            }
            // n counts the entries already in the map. For example, with {remote:100}, n+1 is 2
            // and invitedPercent is 50; with {remote:50, A:50}, it is 3 and invitedPercent is 33.
            int invitedPeerCount = percentMap.size() + 1;
            int invitedPercent = 100 / invitedPeerCount;
            // Shrink the other peers' shares; the local peer keeps what is left
            Iterator<Map.Entry<String, Integer>> iterator = percentMap.entrySet().iterator();
            int assignedPercent = invitedPercent;
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> en = iterator.next();
                if (!en.getKey().equals(localPeer.did)) {
                    // Integer scaling rounds down; for example, A's 50 becomes 50*67/100 = 33.
                    int percent = en.getValue() * (100 - invitedPercent) / 100;
                    en.setValue(percent);
                    assignedPercent += percent;
                }
            }
            // The remote peer absorbs the rounding so that the total stays 100; for example,
            // 100-(33+33) leaves 34, giving {remote:34, A:33, new:33}.
            percentMap.put(localPeer.did, 100 - assignedPercent);
            percentMap.put(did, invitedPercent);
            // The updated split is stored before the native call, so it stays in AppState even if
            // the invitation fails.
            AppState.getInstance().putHashIndexMap(taskHandle, percentMap);
            int localPercent = percentMap.get(localPeer.did);
            String[] dids = new String[percentMap.size()];
            int[] percents = new int[dids.length];
            int i = 0;
            // dids and percents are filled in the map's iteration order, so index i in both arrays
            // refers to the same peer.
            for (Map.Entry<String, Integer> en : percentMap.entrySet()) {
                dids[i] = en.getKey();
                percents[i] = en.getValue();
                i++;
            }

            CooperateParams params = new CooperateParams();
            params.setConfirm(true);
            params.setTaskName(task.getName());
            params.setPeerName(localPeer.name);
            // The invitation payload is the JSON form of CooperateParams, carrying the task name
            // and the remote peer's name.
            String param = XApplication.gson.toJson(params);
            PeerInfo currentPeer = AppState.getInstance().localPeer;
            // The flag passed to the native call is 1 only when the invited did is the local
            // peer's own did.
            boolean inviteSelf = currentPeer != null && TextUtils.equals(currentPeer.did, did);
            int result = ShpManager.addCooperateConnection(task.getTaskId(), did, task.getCoopType(),
                fileIndexs, localPercent, dids, percents, inviteSelf ? 1 : 0, param);
            // A native result of 0 means success; only then is the member list reloaded.
            if (result == 0) {
                getView().showSuccess(getView().getContext().getString(R.string.share_members_invite_success));
                refreshMembers();
            } else {
                getView().showToast(getView().getContext().getString(R.string.share_members_invite_fail));
            }
        }
    }

    public interface MembersView extends BaseView {
        void showRemoveMember(PeerInfo peer);

        void showInviteMember(PeerInfo peer);

        void showMembers(List<CooperatePeerInfo> peerList);

        void showPeerJoined(String nickname);

        void showPeerStatus(PeerInfo peer, boolean shared);

        void showBlocks(long canConsumeBlocks);

        void showSuccess(String str);

        void reloadView();
    }

    /**
     * Handles peer replies broadcast with the receive-data action. For code 14, it removes the
     * sender from this task unless the sender is a state-1 cooperation peer, and then shows the
     * nickname from the payload. Malformed or missing JSON, or missing keys, raise an exception
     * that is caught and printed, so nothing is shown in that case.
     */
    private final class PeerResponseReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.idope.group.ACTION_RECV_DATA".equals(action)) {
                String did = intent.getStringExtra("did");
                String data = intent.getStringExtra("data");
                // Replies that arrive after the view has detached are ignored.
                if (isViewAttached()) {
                    try {
                        JSONObject local = new JSONObject(data);
                        int code = local.getInt("code");
                        if (code == 14) {
                            // Removal is attempted only for a created task; the nickname is shown
                            // even when the task id is not positive.
                            int taskIndex = task.getTaskId();
                            if (taskIndex > 0) {
                                boolean isJoined = false;
                                for (CooperatePeerInfo peer : ShpManager.getCooperationPeers(taskIndex)) {
                                    // peer with this did has joined
                                    if (TextUtils.equals(peer.did, did) && peer.state == 1) {
                                        isJoined = true;
                                        break;
                                    }
                                }
                                if (!isJoined) {
                                    // remove peer
                                    ShpManager.removeCooperatePeer(taskIndex, did, ShpManager.Reason.SHUTDOWN);
                                }
                            }

                            String nickname = local.getString("nickname");
                            getView().showPeerJoined(nickname);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Forwards every content change to its handler as an empty message with what 0. Because the
     * handler is passed to the base class, onChange is delivered on that handler's thread.
     */
    public final class TaskChangeObserver extends ContentObserver {
        private Handler handler;

        public TaskChangeObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(0);
        }
    }
}
