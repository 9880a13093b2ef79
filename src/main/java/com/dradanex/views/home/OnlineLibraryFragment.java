/*
 * A tab fragment listing online download tasks, newest first. A CursorLoader over the task
 * provider feeds an OnlineLibraryAdapter. The adapter and its click listeners are created on the
 * first load; later loads only swap the cursor, and an empty-state view laid over the list follows
 * the row count. As the TaskListPresenter's view, the fragment starts playback with request code 0
 * and receives timer results with code 1. onActivityResult stores play positions, playability
 * flags and analytics, or applies timer changes to the shared app state. A connectivity receiver
 * is registered between onStart and onStop, and a thumbnail task runs from onCreate until
 * onDestroy.
 */
package com.dradanex.views.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.ThumbnailTask;
import com.dradanex.XApplication;
import com.dradanex.adapter.OnlineLibraryAdapter;
import com.dradanex.analytics.EventStore;
import com.dradanex.analytics.TaskTracker;
import com.dradanex.analytics.event.ClickEvent;
import com.dradanex.base.BaseFragment;
import com.dradanex.base.BasePresenter2;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskContract;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.TorrentTaskUtil;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.example.activities.VideoActivity;

public final class OnlineLibraryFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks, TaskListPresenter.TaskListView {
    /**
     * The same loader id is passed to initLoader in onCreate and to destroyLoader in onDestroy.
     */
    private static final int LOADER_TASK_INFO = 10;

    private boolean userVisible = false;
    private boolean resumed = false;
    /**
     * Package-private so the listener classes can read its cursor. It stays null until the first
     * load finishes.
     */
    OnlineLibraryAdapter adapter;
    private RecyclerView recyclerView;
    private ThumbnailTask loadTask;
    /**
     * Created once per fragment, registered in each onStart and removed in the matching onStop.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Added next to the RecyclerView in onViewCreated and toggled by onLoadFinished.
     */
    private View emptyView;
    /**
     * Reused by showToast, so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader starts before any view exists. onLoadFinished uses recyclerView and
        // emptyView, so a result is expected only after onViewCreated.
        getLoaderManager().initLoader(LOADER_TASK_INFO, null, this);
        // The thumbnail task starts once per fragment instance and is cancelled in onDestroy if it
        // is still running.
        loadTask = new ThumbnailTask(getContext());
        loadTask.execute();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_library, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // When the view is rebuilt after the adapter already exists, the adapter is reattached
        // here; otherwise the first load attaches it.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        // The list is passed as parent only to get layout params. The view is then added to the
        // list's parent at full size so it covers the list, and it stays hidden until a load
        // reports a count.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_online_empty, recyclerView, false);
        emptyView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with the unregister in onStop, since each start registers the same
        // receiver again.
        getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Resets currentIndex to -1 whenever the list returns to the foreground. showFile sets it
        // to a torrent index before starting playback.
        XApplication.getInstance().taskRegistry.currentIndex = -1;
    }

    @Override
    public void onStop() {
        resumed = false;
        getContext().unregisterReceiver(connectivityReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(LOADER_TASK_INFO);
        // Only a task that has not finished is cancelled; cancel(true) may interrupt its thread.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {// TaskPlay请求
            if (resultCode == Activity.RESULT_OK) {
                // The player returns milliseconds and the position is stored in seconds. For
                // example, 125400 ms becomes 125.
                int timestamp = (int) (data.getLongExtra("extra.last_timestamp", 0) / 1000L);
                String hash = data.getStringExtra("extra.task_hash");
                int index = data.getIntExtra("extra.file_index", -1);
                // Without a hash or with a negative file index, the position update is skipped,
                // but the analytics below still run.
                if (hash != null && index >= 0) {
                    TaskInfo task = TaskProvider.getTask(getContext(), hash);
                    if (task != null) {
                        // An unchanged position skips the database write entirely.
                        if (task.getFilePlayPosition(index) != timestamp) {
                            // A file counts as good to play if the whole task or this file is
                            // downloaded. If no file matches the index, the task-level flag alone
                            // decides.
                            boolean good = task.isDownloaded();
                            for (TorrentFile file : task.getFiles()) {
                                if (file.getIndex() == index) {
                                    if (file.isDownloaded()) {
                                        good = true;
                                    }
                                    break;
                                }
                            }
                            task.setFilePlayPosition(index, timestamp);
                            task.setFilePlayGood(index, good);
                            // Writes back the task's whole position and flag collections, not just
                            // this index.
                            TaskProvider.setFilePlayInfo(getContext(), hash, task.getFilePlayPosition(),
                                    task.getFilePlayGood());
                        }
                    }
                }
                long[] bufTime = data.getLongArrayExtra("extra.buffering_times");
                long[] sedTime = data.getLongArrayExtra("extra.seek_buffering_times");
                int taskIndex = XApplication.getInstance().taskRegistry.torrentIndexOf(hash);
                // Playback timings are recorded only for a positive registry index; 0 or below
                // skips tracking.
                if (taskIndex > 0) {
                    TaskTracker.getInstance(getContext()).addFilePlay(taskIndex, index, bufTime, sedTime);
                }
                String[] clickIdentifiers = data.getStringArrayExtra("extra.click_identifiers");
                int[] clickCounts = data.getIntArrayExtra("extra.click_counts");
                // Events are saved only when the arrays are non-empty and the same length, pairing
                // identifiers[i] with counts[i]. For example, [a, b] with [3, 1] saves two events.
                if (clickIdentifiers.length > 0 && clickIdentifiers.length == clickCounts.length) {
                    EventStore store = EventStore.getInstance(getActivity().getApplicationContext());
                    for (int i = 0; i < clickIdentifiers.length; i++) {
                        ClickEvent event = new ClickEvent();
                        event.identifier = clickIdentifiers[i];
                        event.count = clickCounts[i];
                        store.save(event);
                    }
                }
            }
        } else if (requestCode == 1) {// TaskTimer请求
            if (resultCode == Activity.RESULT_OK) {
                String hash = data.getStringExtra("extra.task_hash");
                long startTime = data.getLongExtra("extra.start_time", 0);
                long finishTime = data.getLongExtra("extra.finish_time", 0);
                AppState state = XApplication.getInstance().taskRegistry;
                // Both times at zero means the timer was cleared. The schedule is dropped. A task
                // in the registry is stopped; otherwise it is marked STOPED unless it is in the
                // recent list. Then its notification is removed and the wake lock is released if
                // idle.
                if (startTime == 0 && finishTime == 0) {
                    state.timerManager.removeTaskTimer(hash);
                    if (state.torrentIndexOf(hash) > 0) {
                        // 停止正在当前任务
                        XApplication.getInstance().taskManager.stopTaskByHash(hash);
                    } else if (!state.containsRecent(hash)) {
                        TaskProvider.updateTaskStatus(getContext(), hash, TaskInfo.TaskStatus.STOPED);
                    }
                    XApplication.getInstance().cancelNotification(hash);
                    XApplication.getInstance().releaseWakeLockIfIdle();
                } else {
                    // A non-zero timer takes effect only for a task in the registry or a start
                    // time in the future. For example, a past start time for a task not in the
                    // registry does nothing.
                    boolean isTorrentTask = state.torrentIndexOf(hash) > 0;
                    if (isTorrentTask || startTime > System.currentTimeMillis()) {
                        // A future start stops the task until the timer fires. A task in the
                        // registry with a past start is removed from the recent list instead.
                        if (startTime > System.currentTimeMillis()) {
                            XApplication.getInstance().taskManager.stopTaskByHash(hash);
                        } else {
                            state.removeRecent(hash);
                        }
                        state.timerManager.scheduleTaskTimer(hash, startTime, finishTime);
                        TaskProvider.updateTaskStatus(getContext(), hash, TaskInfo.TaskStatus.WAITING);
                        // The task is read back after the status change to refresh its
                        // notification and wake lock; if no task is found, both are skipped.
                        TaskInfo task = TaskProvider.getTask(getContext(), hash);
                        if (task != null) {
                            XApplication.getInstance().updateNotification(task);
                            XApplication.getInstance().acquireWakeLockIfNeeded();
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Becoming visible scrolls the list back to the top; being hidden stops any scroll in
        // progress.
        if (isVisibleToUser) {
            if (recyclerView != null) {
                // smooth scroll through the layout manager unless the layout is frozen
                recyclerView.smoothScrollToPosition(0);
            }
        } else {
            if (recyclerView != null) {
                recyclerView.stopScroll();
            }
        }
    }

    @Override
    public void setUserVisible(boolean v) {
        userVisible = v;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // Every cast to TaskListPresenter in the listener classes relies on this return type.
        return new TaskListPresenter();
    }

    /**
     * This and the tab getters below give sort position 0, no subtitle and no badge.
     */
    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public int getIconOffRes() {
        return R.mipmap.ic_tab_task_off;
    }

    @Override
    public int getIconOnRes() {
        return R.mipmap.ic_tab_task_on;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.tab_online);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public int getBadgeRes() {
        return 0;
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public void onTabUnselected() {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads all columns of every task, newest create_time first. The listeners' row positions
        // index into this order.
        return new CursorLoader(getContext(),
                TaskContract.TaskInfo2.CONTENT_URI,
                null, null, null, "create_time DESC");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor so the adapter stops reading one the loader is about to close.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Later loads swap in the new cursor and recompute the empty view. For example, a count of
        // 0 shows it and 4 hides it.
        if (adapter != null) {
            adapter.swapCursor(cursor);
            emptyView.setVisibility(cursor.getCount() <= 0 ? View.VISIBLE : View.GONE);
        } else {
            // The first load builds the adapter and wires both listeners, which read
            // adapter.cursor on every tap.
            adapter = new OnlineLibraryAdapter(getContext(), cursor);
            recyclerView.setAdapter(adapter);
            emptyView.setVisibility(cursor.getCount() <= 0 ? View.VISIBLE : View.GONE);
            adapter.listener = new LibraryItemClickListener(this);
            adapter.longClickListener = new LibraryItemLongClickListener(this);
        }
    }

    @Override
    public void showToast(String message) {
        // An existing toast is updated and shown again. The first toast is built on the
        // application context, which outlives the activity.
        if (toast != null) {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(getActivity().getApplication(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void showFile(String hash, int index, String name, String path) {
        // Started with request code 0 so that onActivityResult can record the returned position.
        Intent i = VideoActivity.createIntent(getContext(), path, name);
        i.putExtra("extra.task_hash", hash);
        i.putExtra("extra.file_index", index);
        if (!path.startsWith("file://")) {
            int torrentIndex = XApplication.getInstance().taskRegistry.torrentIndexOf(hash);
            XApplication.getInstance().taskRegistry.currentIndex = torrentIndex;
            TaskInfo task = TaskProvider.getTask(getContext(), hash);
            TorrentFile file = TorrentTaskUtil.findFileByIndex(task, index);
            if (file != null) {
                String vpath = TorrentTaskUtil.getFullPath(task, file);
                // 视频文件目录
                File videoFile = new File(vpath);
                String videoDir = videoFile.getParent();
                i.putExtra("extra.video_dir", videoDir);
                // The movie hash is requested only for a positive torrent index. An empty result
                // adds neither the hash nor the size extra.
                if (torrentIndex > 0) {
                    String movieHash = ShpManager.getMovieHash(torrentIndex, index);
                    if (!TextUtils.isEmpty(movieHash)) {
                        i.putExtra("extra.movie_hash", movieHash);// 视频HASH
                        i.putExtra("extra.movie_size", file.length());// 视频大小
                    }
                }
            }
        }
        tv.danmaku.ijk.media.example.content.RecentMediaStore store = new tv.danmaku.ijk.media.example.content.RecentMediaStore(getContext());
        // If the recent-media store has no position for this path, the task's stored seconds are
        // converted back to milliseconds. For example, 125 becomes 125000.
        if (store.getLastPosition(path) == 0) {
            TaskInfo task = TaskProvider.getTask(getContext(), hash);
            if (task != null) {
                int timestamp = (int) task.getFilePlayPosition(index);
                i.putExtra("extra.last_timestamp", timestamp * 1000L);
            }
        }
        this.startActivityForResult(i, 0);
    }

    @Override
    public void showTaskCounts(Map<String, Integer> counts) {
        if (adapter != null) {
            // Stores the cooperation counts on the adapter and redraws every row. The call is
            // ignored before the first load.
            adapter.coopCounts = counts;
            adapter.notifyDataSetChanged();
        }
    }

}
