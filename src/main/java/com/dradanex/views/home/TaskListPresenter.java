/*
 * Keeps per-task active peer counts in step with the task peer content URI. onAttach loads the
 * counts and registers TaskChangeObserver. Each change becomes message 0 on TaskListHandler, which
 * reloads the counts while a view is attached. detach unregisters the observer before the base
 * class detaches. The presenter also maps a task's status to stop or resume calls on the
 * application's CooperationManager, and resolves a task's main file to a VOD URL for the view.
 */
package com.dradanex.views.home;

import android.database.ContentObserver;
import android.os.Handler;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.base.BasePresenter;
import com.dradanex.base.BaseView;
import com.dradanex.group.CooperationManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskContract;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.TorrentTaskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TaskListPresenter extends BasePresenter<TaskListPresenter.TaskListView> {

    /**
     * showTaskCounts receives a map from task hash to active peer count; showFile receives the
     * hash, file index, file name and stream URL.
     */
    public interface TaskListView extends BaseView {
        void showTaskCounts(Map<String, Integer> counts);
        void showFile(String hash, int index, String name, String url);
    }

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

    /**
     * Built at construction, so TaskListHandler binds to the looper of the thread that creates the
     * presenter.
     */
    private ContentObserver observer = new TaskChangeObserver(new TaskListHandler(this));

    @Override
    public final void onAttach() {
        super.onAttach();
        // Counts are loaded once before observing, so the first display does not wait for a change
        // notification.
        loadTaskCounts();
        ((TaskListView) getView()).getContext().getContentResolver().registerContentObserver(TaskContract.TaskPeer.CONTENT_URI, false, observer);
    }

    @Override
    public final void detach(boolean isFinish) {
        // Runs before super.detach and relies on getView still returning the view for its context.
        if (observer != null) {
            ((TaskListView) getView()).getContext().getContentResolver().unregisterContentObserver(observer);
        }
        super.detach(isFinish);
    }

    /**
     * Shows nothing when no main file is selected or the task manager returns a null URL.
     */
    public final void showTaskFile(TaskInfo task) {
        TorrentFile file = TorrentTaskUtil.selectMainFile(task);
        if (file != null) {
            String url = XApplication.getInstance().taskManager.getVodUrl(task, file);
            if (url != null) {
                ((TaskListView) getView()).showFile(task.getTaskHash(), file.getIndex(), file.getName(), url);
            }
        }
    }

    /**
     * Works as a toggle. DOWNLOADING, CHECKING and WAITING stop the task. INVALID, STOPED and
     * ERROR restart it, and a negative resume result shows create_task_fail. Other statuses are
     * ignored.
     */
    public final void handleTaskStatus(TaskInfo task) {
        CooperationManager taskManager = XApplication.getInstance().taskManager;
        switch (task.getStatus()) {
            case DOWNLOADING:
            case CHECKING:
            case WAITING:
                taskManager.stopTask(task);
                break;
            case INVALID:
            case STOPED:
            case ERROR:
                // A task with a positive id is stopped before resuming; an id of 0 or less goes
                // straight to resume.
                if (task.getTaskId() > 0) {
                    taskManager.stopTask(task);
                }
                if (taskManager.resumeTask(task) < 0) {
                    ((TaskListView) getView()).showMessage(((TaskListView) getView()).getContext().getString(R.string.create_task_fail));
                }
                break;
            case PAUSED:
                // a started task without metadata is stopped instead of resumed
                if (task.getTaskId() <= 0 || task.isHaveMetadata()) {
                    taskManager.resumeTask(task);
                } else {
                    taskManager.stopTask(task);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queries every task, then counts active peers per task hash, giving a map like {hashA: 3,
     * hashB: 0}. Tasks sharing a hash collapse to one entry. One provider query per task runs on
     * the calling thread.
     */
    final void loadTaskCounts() {
        List<TaskInfo> tasks = TaskProvider.getAllTasks(((TaskListView) getView()).getContext());
        List keyList = new ArrayList<>();
        for (TaskInfo task : tasks) {
            keyList.add(task.getTaskHash());
        }
        String[] keys = (String[]) keyList.toArray(new String[tasks.size()]);
        Map activeTaskPeers = new HashMap<>();
        for (String key : keys) {
            activeTaskPeers.put(key, TaskProvider.getActiveTaskPeers(((TaskListView) getView()).getContext(), key).size());
        }
        ((TaskListView) getView()).showTaskCounts(activeTaskPeers);
    }
}
