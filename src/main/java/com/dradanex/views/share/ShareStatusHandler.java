/*
 * Polling loop for share progress. Each message 0 reads the current native share task state,
 * rebuilds the presenter's task list, updates the per-task analytics and pushes the list to the
 * view, then schedules the next tick one second later. When the presenter holds shareInfo, it
 * tracks the single receiving task for that share; otherwise it tracks every sending task in
 * taskIds. The previous list is kept only long enough to spot tasks that have just reached state
 * 2. That triggers a media rescan on the receiving side or a member-added notice on the sending
 * side.
 */
package com.dradanex.views.share;

import android.os.Handler;
import android.os.Message;

import com.dradanex.MediaScanTask;
import com.dradanex.XApplication;
import com.dradanex.analytics.EventStore;
import com.dradanex.analytics.event.AnalyticsShare;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.views.home.LocalLibraryFragment;

import java.util.ArrayList;
import java.util.List;

final class ShareStatusHandler extends Handler {
    final ShareMembersPresenter host;

    ShareStatusHandler(ShareMembersPresenter host) {
        this.host = host;
    }

    // Task state 2 means completed, 3 means failed.
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message 0 is handled; any other what value falls through and does not re-arm the
        // poll.
        if (msg.what == 0) {
            if (host.shareInfo != null) {
                // Receiving side has exactly one task, looked up by shareInfo.type, which also
                // keys its analytics record.
                ShpManager.ShareTaskInfo info = ShpManager.getPassiveShareTaskInfo(host.shareInfo.type);
                info.did = host.shareInfo.hash;
                info.name = host.shareInfo.name;
                // Fires only on the tick where the task first turns completed: the previous list
                // must exist and its only entry must not already be 2. A null previous list
                // suppresses the scan even if the task is already complete.
                if ((info.state) == 2
                        && host.shareTaskInfos != null
                        && host.shareTaskInfos.get(0).state != 2 && host.isViewAttached()) {
                    String savePath = XApplication.getInstance().savePath;
                    String filePath = host.shareInfo.savePath;
                    host.getView().showMemberRemoved(savePath);
                    host.loadTask = new MediaScanTask(host.getView().getContext(), savePath, null);
                    // The scan runs on the thread pool through AsyncExecutor, limited to the video
                    // extensions, and is kept in host.loadTask.
                    host.loadTask.executeOnExecutor(new AsyncExecutor(this), LocalLibraryFragment.VIDEO_EXTENSIONS);
                }
                // Rebuilt every tick with exactly one entry, which is what the next tick compares
                // against.
                host.shareTaskInfos = new ArrayList();
                host.shareTaskInfos.add(info);
                AnalyticsShare analytics;
                // A record is created once per task key with the start time, total size and owner
                // false; later ticks refresh only the transfer fields.
                if (host.analyticsByTaskId.containsKey(host.shareInfo.type)) {
                    analytics = host.analyticsByTaskId.get(host.shareInfo.type);
                } else {
                    analytics = new AnalyticsShare();
                    analytics.createTime = EventStore.currentTime();
                    analytics.fileSize = host.shareInfo.downloaded;
                    analytics.owner = false;
                    host.analyticsByTaskId.put(host.shareInfo.type, analytics);
                }
                // Example: a first tick at state 1 creates the record, a tick at state 2 marks
                // success and sets endTime, and a later tick still at 2 sets endTime again to that
                // later time.
                analytics.transSize = info.recvSize;
                if (info.state == 2) {
                    analytics.success = true;
                    analytics.endTime = EventStore.currentTime();
                    analytics.exitReason = AnalyticsShare.Reason.SUCCESS.ordinal();
                } else if (info.state == 3) {
                    analytics.success = false;
                    analytics.endTime = EventStore.currentTime();
                    analytics.exitReason = AnalyticsShare.Reason.FAIL.ordinal();
                }
            } else {
                // Sending side keeps the previous list so each index i can be compared with the
                // same position in the new one.
                List<ShpManager.ShareTaskInfo> oldInfos = host.shareTaskInfos;
                host.shareTaskInfos = new ArrayList();
                for (int i = 0; i < host.taskIds.size(); i++) {
                    int id = host.taskIds.get(i);
                    ShpManager.ShareTaskInfo info = ShpManager.getActiveShareTaskInfo(id);
                    // did is taken from pathsByTaskId for this task id.
                    info.did = host.pathsByTaskId.get(id);
                    AnalyticsShare analytics;
                    if (host.analyticsByTaskId.containsKey(id)) {
                        analytics = host.analyticsByTaskId.get(id);
                    } else {
                        analytics = new AnalyticsShare();
                        analytics.createTime = EventStore.currentTime();
                        analytics.owner = true;
                        host.analyticsByTaskId.put(id, analytics);
                    }
                    // Unlike the receiving side, fileSize is refreshed every tick from the native
                    // info.
                    analytics.fileSize = info.fileSize;
                    analytics.transSize = info.sendSize;
                    if (info.state == 2) {
                        analytics.success = true;
                        analytics.endTime = EventStore.currentTime();
                        analytics.exitReason = AnalyticsShare.Reason.SUCCESS.ordinal();
                    } else if (info.state == 3) {
                        analytics.success = false;
                        analytics.endTime = EventStore.currentTime();
                        analytics.exitReason = AnalyticsShare.Reason.FAIL.ordinal();
                    }
                    // Index matching is trusted only when the task count is unchanged. Example:
                    // with three old entries and three ids, entry 1 moving from 1 to 2 shows a
                    // member-added notice, but if a fourth id appeared this tick, no notice is
                    // shown for any task.
                    if ((info.state) == 2
                            && oldInfos != null && oldInfos.size() == host.taskIds.size()
                            && oldInfos.get(i).state != 2 && host.isViewAttached()) {
                        host.getView().showMemberAdded(info.name);
                    }
                    host.shareTaskInfos.add(info);
                }
            }
            // The view update is skipped while detached, but polling still continues.
            if (host.isViewAttached()) {
                host.getView().showTasks(host.shareTaskInfos);
            }
            // Re-arms the poll one second later on host.handler.
            host.handler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
