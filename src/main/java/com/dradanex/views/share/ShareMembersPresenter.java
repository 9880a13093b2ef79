/*
 * Backs the share-members screen for one of two cases. Either one received share is in shareInfo,
 * with its task keyed by shareInfo.type, or taskIds lists tasks whose peer dids sit in
 * pathsByTaskId. start() sends message 0 to ShareStatusHandler and registers a receiver for peer
 * data, and stop() unregisters it. detach() removes message 0, closes open analytics records and
 * clears the sharingActive flag that the received-share constructor set. A peer message with code
 * 16 deletes the matching tasks; this is the same code DeleteShareTaskClickListener sends.
 */
package com.dradanex.views.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.dradanex.MediaScanTask;
import com.dradanex.XApplication;
import com.dradanex.analytics.EventStore;
import com.dradanex.analytics.event.AnalyticsShare;
import com.dradanex.base.BasePresenter;
import com.dradanex.base.BaseView;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.holder.TaskParcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ShareMembersPresenter extends BasePresenter<ShareMembersPresenter.ShareMembersView> {
    MediaScanTask loadTask;
    /**
     * Ordered task ids; getActivePaths pairs them with shareTaskInfos by index, and
     * DeleteShareTaskClickListener removes them by row position.
     */
    List<Integer> taskIds = new ArrayList<Integer>();
    List<ShpManager.ShareTaskInfo> shareTaskInfos;
    Handler handler = new ShareStatusHandler(this);
    /**
     * Analytics records keyed by task id; detach saves every entry.
     */
    Map<Integer, AnalyticsShare> analyticsByTaskId = new HashMap<Integer, AnalyticsShare>();
    /**
     * Non-null only for a received share; most methods branch on it.
     */
    TaskParcel shareInfo;
    Map<Integer, String> pathsByTaskId = new HashMap<Integer, String>();
    private BroadcastReceiver receiver = new ShareDataReceiver();

    public ShareMembersPresenter() {

    }

    /**
     * shareInfo must be non-null here; the method opens one analytics record with the downloaded
     * size and sets sharingActive, which detach clears.
     */
    public ShareMembersPresenter(TaskParcel shareInfo) {
        this.shareInfo = shareInfo;
        AnalyticsShare share = new AnalyticsShare();
        share.createTime = EventStore.currentTime();
        share.fileSize = this.shareInfo.downloaded;
        share.owner = false;
        analyticsByTaskId.put(this.shareInfo.type, share);
        XApplication app = XApplication.getInstance();
        app.taskRegistry.sharingActive = true;
    }

    @Override
    public void start() {
        super.start();
        // Removing first keeps a repeated start() from queuing a second message 0.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.idope.group.ACTION_RECV_DATA");
        // Android 13 (API 33) added the overload that takes flags; RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering these actions to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getView().getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getView().getContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void stop() {
        // Must pair with the registration in start(); unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getView().getContext().unregisterReceiver(receiver);

        super.stop();
    }

    @Override
    public void detach(boolean isFinish){
        handler.removeMessages(0);
        for (Map.Entry<Integer, AnalyticsShare> e : analyticsByTaskId.entrySet()) {
            AnalyticsShare share = e.getValue();
            // A record whose endTime is already set keeps its outcome; any other is closed as
            // unsuccessful with the SHUTDOWN reason.
            if (share.endTime == null) {
                share.endTime = EventStore.currentTime();
                share.success = false;
                share.exitReason = AnalyticsShare.Reason.SHUTDOWN.ordinal();
            }
            EventStore.getInstance(getView().getContext()).save(share);
        }
        // Cancels loadTask with interruption only if it exists and has not finished.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
        }
        XApplication application = XApplication.getInstance();
        application.taskRegistry.sharingActive = false;
        super.detach(isFinish);
    }

    /**
     * For a received share, returns a new one-element list holding shareInfo.type; otherwise it
     * returns the live taskIds list itself, so changes made by the caller reach the presenter.
     */
    public List<Integer> getTaskIds() {
        List<Integer> taskIds;
        if (shareInfo != null) {
            taskIds = new ArrayList<Integer>();
            taskIds.add(shareInfo.type);
        } else {
            taskIds = this.taskIds;
        }
        return taskIds;
    }

    /**
     * Pairs taskIds with shareTaskInfos by index and keeps the dids of tasks in state 0 or 1. If
     * either list is null or their sizes differ, the result is empty. Example: ids [5, 7] with
     * states 1 and 2 yield only the did mapped to 5, and an id with no mapping is skipped.
     */
    public String[] getActivePaths() {
        List<String> dids = new ArrayList<String>();

        if (taskIds != null && shareTaskInfos != null && taskIds.size() == shareTaskInfos.size()) {
            for (int i = 0; i < taskIds.size(); i++) {
                int taskId = taskIds.get(i);
                ShpManager.ShareTaskInfo shareTaskInfo = shareTaskInfos.get(i);
                if (shareTaskInfo.state == 0 || shareTaskInfo.state == 1) {
                    String did = pathsByTaskId.get(taskId);
                    if (did != null) {
                        dids.add(did);
                    }
                }
            }
        }
        return dids.toArray(new String[dids.size()]);
    }

    private final class ShareDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if("com.idope.group.ACTION_RECV_DATA".equals(action)) {
                String did = intent.getStringExtra("did");
                String dataJsonStr = intent.getStringExtra("data");

                // Broadcasts that arrive while no view is attached are dropped.
                if (isViewAttached()) {
                    // A null or malformed payload, or a missing code or nickname, is caught and
                    // only logged.
                    try {
                        JSONObject json = new JSONObject(dataJsonStr);
                        int code = json.getInt("code");
                        if (code == 13) {
                            String nickName = json.getString("nickname");
                            getView().showNickname(nickName);
                        } else if (code == 16) {
                            // For a received share, only a message from shareInfo.hash counts.
                            // Otherwise every task mapped to the sender's did is deleted, so one
                            // did mapped to two tasks removes both.
                            if (shareInfo != null && TextUtils.equals(did, shareInfo.hash)) {
                                ShpManager.passiveDelShareTask(shareInfo.type);
                                getView().removeTask(shareInfo.type);
                            } else {
                                for (Map.Entry<Integer, String> e : pathsByTaskId.entrySet()) {
                                    if (TextUtils.equals(did, e.getValue())) {
                                        int taskId = e.getKey();
                                        ShpManager.activeDelShareTask(taskId);
                                        getView().removeTask(taskId);
                                    }
                                }
                            }
                            // Restarts the status cycle at once so the view reflects the deletion.
                            handler.removeMessages(0);
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * removeTask takes a task id, not a row position.
     */
    public interface ShareMembersView extends BaseView {

        void showTasks(List<ShpManager.ShareTaskInfo> shareTaskInfos);

        void showMemberAdded(String nickname);

        void removeTask(int taskId);

        void showMemberRemoved(String path);

        void showNickname(String nickName);

    }
}
