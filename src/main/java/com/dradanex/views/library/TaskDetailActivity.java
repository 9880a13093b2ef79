/*
 * Shows one download task: a header with the task's details, a scheduled-timer row and a selection
 * summary, above a tree of the task's files and a disk-usage bar. The task travels as a parcelable
 * inside a nested bundle built by newIntent, and both createPresenter and onCreate read it from
 * there. The presenter pushes updates through showTaskInfo, which builds the file tree once for BT
 * tasks and afterwards only copies progress into the existing nodes, then recomputes check states,
 * directory sizes and the summary. Results from the player (request code 0) and from the timer
 * editor (request code 1) come back through onActivityResult, which persists play positions,
 * analytics and timer changes.
 */
package com.dradanex.views.library;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.TaskTimerManager;
import com.dradanex.XApplication;
import com.dradanex.adapter.TorrentTreeAdapter;
import com.dradanex.analytics.EventStore;
import com.dradanex.analytics.TaskTracker;
import com.dradanex.analytics.event.ClickEvent;
import com.dradanex.base.BaseActivity;
import com.dradanex.base.BasePresenter2;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskProvider;
import com.dradanex.ui.DiskSpaceLineView;
import com.dradanex.ui.TaskInfoView;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.AddUrlActivity;
import com.dradanex.views.explore.FileTypeHelper;
import com.dradanex.views.explore.MimeTypeResolver;
import com.dradanex.views.home.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.polidea.treeview.TreeListView;

import tv.danmaku.ijk.media.example.activities.VideoActivity;
import tv.danmaku.ijk.media.example.content.RecentMediaStore;

/**
 * Acts as the view half of TaskFilePresenter; the presenter calls back into showTaskInfo and
 * showFile.
 */
public class TaskDetailActivity extends BaseActivity implements TaskFilePresenter.TaskFileView {

    /**
     * Read from the launching intent in onCreate; refreshTimerText uses its hash to look up the
     * scheduled timer.
     */
    TaskInfo taskInfo;
    /**
     * Holds the displayed tree; a null parent stands for the invisible root.
     */
    private pl.polidea.treeview.TreeStateManager<TorrentFile> treeManager = new pl.polidea.treeview.InMemoryTreeStateManager<TorrentFile>();
    /**
     * Maps a file index to its leaf node in the tree, so later updates can refresh progress in
     * place without rebuilding the tree.
     */
    private Map<Integer, TorrentFile> fileIndexMap = new HashMap<>();

    private TaskInfoView taskInfoView;
    private View timerView;
    private TextView timerText;
    private ImageView timerSwitch;

    private View selectedContainer;
    TextView selectedSizeText;
    TextView selectedCountText;

    private TreeListView treeListView;
    private TorrentTreeAdapter treeAdapter;
    private LinearLayout footerLayout;
    private DiskSpaceLineView diskSpaceView;

    /**
     * Sum of every file's length, computed when the tree is first built; used as the denominator
     * of the selection summary.
     */
    long totalLength;

    static void openFile(TaskDetailActivity activity, TorrentFile file) {
        String fileUrl = "file://" + TorrentTaskUtil.getFullPath((TaskInfo) activity.getIntent().getBundleExtra("bundle")
                .getParcelable("extra.task_info"), file);
        if (FileTypeHelper.isTorrentFile(file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(activity.getContext(), AddUrlActivity.class);
            intent.setData(Uri.parse(fileUrl));
            activity.startActivity(intent);
        } else {
            String mimeType = MimeTypeResolver.getInstance().getMimeType(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(fileUrl), mimeType);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity.getContext(), R.string.open_file_activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the task straight from the intent bundle rather than from the taskInfo field, so it
     * does not depend on onCreate having run first.
     */
    @Override
    protected final BasePresenter2 createPresenter() {
        Bundle args = getIntent().getBundleExtra("bundle");
        TaskInfo taskInfo = args.getParcelable("extra.task_info");
        return new TaskFilePresenter(taskInfo);
    }

    /**
     * Wraps the task in an inner bundle under the "bundle" key; createPresenter, onCreate and
     * openFile all expect exactly this layout, so change them together.
     */
    public static Intent newIntent(Context context, TaskInfo taskInfo) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("extra.task_info", taskInfo);
        intent.putExtra("bundle", b);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getIntent().getBundleExtra("bundle");
        taskInfo = arguments.getParcelable("extra.task_info");

        setContentView(R.layout.activity_add_task);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        treeListView = (TreeListView) findViewById(R.id.treeview);
        diskSpaceView = (DiskSpaceLineView) findViewById(R.id.disk_space_view);

        // Inflated with the list as parent only to get proper layout params; it is attached as a
        // non-selectable list header a few lines below.
        View treeHeaderView = getLayoutInflater().inflate(R.layout.layout_task_detail_header, treeListView, false);
        taskInfoView = (TaskInfoView) treeHeaderView.findViewById(R.id.task_info_view);
        timerView = treeHeaderView.findViewById(R.id.timer);
        timerText = (TextView) treeHeaderView.findViewById(R.id.tv_timer);
        timerSwitch = (ImageView) treeHeaderView.findViewById(R.id.iv_timer);
        selectedContainer = treeHeaderView.findViewById(R.id.selected_container);
        selectedSizeText = (TextView) treeHeaderView.findViewById(R.id.tv_selected_size);
        selectedCountText = (TextView) treeHeaderView.findViewById(R.id.tv_selected_count);
        treeListView.addHeaderView(treeHeaderView, null, false);

        // The footer is a 20dp blank spacer under the last row; it sits inside a container
        // LinearLayout so that its LinearLayout.LayoutParams apply.
        footerLayout = new LinearLayout(this);
        LinearLayout footerContainer = new LinearLayout(this);
        footerContainer.addView(footerLayout);
        // Converts 20dp to pixels for the current screen; at a density of 3.0 this gives 60px.
        int h = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h);
        footerLayout.setLayoutParams(params);
        treeListView.addFooterView(footerContainer, null, false);

        treeAdapter = new TorrentTreeAdapter(this, treeManager);
        treeListView.setAdapter(treeAdapter);

        // Downloaded tasks have nothing left to schedule, so the timer row is hidden for them.
        if (taskInfo.isDownloaded()) {
            timerView.setVisibility(View.GONE);
        } else {
            timerView.setVisibility(View.VISIBLE);
        }
        // setFlags replaces every paint flag, so anti-aliasing is set again together with the
        // underline.
        timerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        refreshTimerText();

        String spaceUrl = XApplication.getInstance().settings.getSavePath();
        diskSpaceView.updateUsage(spaceUrl);

        timerText.setOnClickListener(new OpenTimerClickListener(this));
        timerSwitch.setOnClickListener(new TaskToggleClickListener(this));
        treeAdapter.listener = new FileSelectionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // showFile sets currentIndex to the torrent being streamed; coming back to this screen
        // resets it to -1.
        XApplication.getInstance().taskRegistry.currentIndex = -1;
    }

    @Override
    public void onBackPressed() {
        // When opened with extra.back_to_library, back goes to the main screen's task tab and
        // closes this activity instead of returning to the previous screen.
        if (getIntent().getBooleanExtra("extra.back_to_library", false)) {
            Intent intent = MainActivity.createIntent(getContext(), MainActivity.HomeTab.TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the player started by showFile.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The player reports milliseconds but play positions are stored in seconds, e.g.
                // 125500 ms becomes 125.
                int startTime = (int) (data.getLongExtra("extra.last_timestamp", 0) / 1000);
                String taskHash = data.getStringExtra("extra.task_hash");
                int fileIndex = data.getIntExtra("extra.file_index", -1);
                if (taskHash != null && fileIndex >= 0) {
                    TaskInfo taskInfo = TaskProvider.getTask(getContext(), taskHash);
                    // Only writes when the stored position differs from the reported one.
                    if (taskInfo != null && taskInfo.getFilePlayPosition(fileIndex) != startTime) {
                        // Playback counts as good when the whole task is downloaded or when the
                        // file with this index is; the loop stops at the first matching file.
                        boolean goodStatus = taskInfo.isDownloaded();
                        outer:
                        for (TorrentFile tree : taskInfo.getFiles()) {
                            if (tree.getIndex() == fileIndex) {
                                if (tree.isDownloaded()) {
                                    goodStatus = true;
                                }
                                break outer;
                            }
                        }
                        taskInfo.setFilePlayPosition(fileIndex, startTime);
                        taskInfo.setFilePlayGood(fileIndex, goodStatus);
                        // Persists the full position and good-play arrays of the task, not just
                        // the changed entry.
                        TaskProvider.setFilePlayInfo(
                                getContext(), taskHash, taskInfo.getFilePlayPosition(), taskInfo.getFilePlayGood());
                    }
                }
                long[] bufferingTime = data.getLongArrayExtra("extra.buffering_times");
                long[] seekBufferingTimes = data.getLongArrayExtra("extra.seek_buffering_times");
                // Playback timings are only reported for tasks that have a positive torrent index.
                int currentTorrentIndex = XApplication.getInstance().taskRegistry.torrentIndexOf(taskHash);
                if (currentTorrentIndex > 0) {
                    TaskTracker.getInstance(getContext()).addFilePlay(
                            currentTorrentIndex,
                            fileIndex,
                            bufferingTime,
                            seekBufferingTimes);
                }

                String[] clickIdentifiers = data.getStringArrayExtra("extra.click_identifiers");
                int[] clickCounts = data.getIntArrayExtra("extra.click_counts");
                // Click counts are saved only when both arrays are non-empty and the same length;
                // each identifier and its count becomes one ClickEvent.
                if (clickIdentifiers.length > 0 && clickIdentifiers.length == clickCounts.length) {
                    EventStore eventStore = EventStore.getInstance(getApplicationContext());
                    for (int i = 0; i < clickIdentifiers.length; ++i) {
                        ClickEvent event = new ClickEvent();
                        event.identifier = clickIdentifiers[i];
                        event.count = clickCounts[i];

                        eventStore.save(event);
                    }
                }
            }
        } else if (requestCode == 1) {
            // Request code 1 is the timer editor; a start and finish time of 0 means the timer was
            // switched off.
            if (resultCode == RESULT_OK) {
                String taskHash = data.getStringExtra("extra.task_hash");
                long startTime = data.getLongExtra("extra.start_time", 0);
                long finishTime = data.getLongExtra("extra.finish_time", 0);
                AppState taskRegistry = XApplication.getInstance().taskRegistry;
                // Removing the timer stops the task if it is running; otherwise the status is set
                // to STOPED unless the task is in the recent list. The notification and, if idle,
                // the wake lock are then released.
                if (startTime == 0 && finishTime == 0) {
                    taskRegistry.timerManager.removeTaskTimer(taskHash);
                    if (taskRegistry.torrentIndexOf(taskHash) > 0) {
                        XApplication.getInstance().taskManager.stopTaskByHash(taskHash);
                    } else {
                        if (!taskRegistry.containsRecent(taskHash)) {
                            TaskProvider.updateTaskStatus(getContext(),
                                    taskHash, TaskInfo.TaskStatus.STOPED);
                        }
                    }
                    XApplication.getInstance().cancelNotification(taskHash);
                    XApplication.getInstance().releaseWakeLockIfIdle();
                } else {
                    // A timer is only scheduled when the task is running or the start lies in the
                    // future. A future start stops the task now so it can wait; a running task
                    // with a past start is dropped from the recent list instead. Either way the
                    // task is marked WAITING and its notification refreshed.
                    boolean isWorked = taskRegistry.torrentIndexOf(taskHash) > 0;
                    if (isWorked || startTime > System.currentTimeMillis()) {
                        if (startTime > System.currentTimeMillis()) {
                            XApplication.getInstance().taskManager.stopTaskByHash(taskHash);
                        } else {
                            taskRegistry.removeRecent(taskHash);
                        }
                        taskRegistry.timerManager.scheduleTaskTimer(taskHash, startTime, finishTime);
                        TaskProvider.updateTaskStatus(getContext(),
                                taskHash, TaskInfo.TaskStatus.WAITING);
                        TaskInfo taskInfo = TaskProvider.getTask(getContext(), taskHash);
                        if (taskInfo != null) {
                            XApplication.getInstance().updateNotification(taskInfo);
                            XApplication.getInstance().acquireWakeLockIfNeeded();
                        }
                    }
                }
                // Updates the timer row for every result from the timer editor, whichever branch
                // ran.
                refreshTimerText();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button follows the same path as back, including the back_to_library
        // case.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void showTaskInfo(TaskInfo taskInfo) {
        // Only BT tasks have a file tree; an empty adapter means this is the first update, so the
        // tree is built from scratch.
        if (ShpManager.TaskType.BT == taskInfo.getTaskType()) {
            if (treeAdapter.getCount() == 0) {
                treeManager.expandDirectChildren(null);
                treeManager.clear();
                for (TorrentFile c : treeManager.getChildren(treeManager.getParent(null))) {
                    treeManager.removeChildrenRecursively(c);
                }
                TorrentFile[] trees = taskInfo.getFiles();
                // buildFileTree turns the flat file list into nested top-level nodes, which
                // expandFiles then registers with the tree manager.
                TorrentFile[] tree = TorrentTaskUtil.buildFileTree(trees);
                expandFiles(null, tree);
                // Only leaf files go in the index map; directories have no index of their own.
                fileIndexMap.clear();
                for(TorrentFile torrentFile : trees) {
                    if (torrentFile.isFile()) fileIndexMap.put(torrentFile.getIndex(), torrentFile);
                }
                treeAdapter.notifyDataSetChanged();
                // Expands each top-level node so its direct children are visible at first.
                for (TorrentFile child : treeManager.getChildren((TorrentFile) null)) {
                    treeAdapter.expandNode(treeManager.getNodeInfo(child));
                }
                totalLength = sumFileLengths(tree);
            } else {
                // Later updates only copy the downloaded length into the existing nodes by index;
                // files missing from the map are ignored.
                for(TorrentFile torrentFile : taskInfo.getFiles()) {
                    TorrentFile exist = fileIndexMap.get(torrentFile.getIndex());
                    if (exist != null) exist.setDoneLength(torrentFile.doneLength());
                }
            }

            // The adapter gets the task's good-play flags, indexed by file index.
            treeAdapter.selected = taskInfo.getFilePlayGood();

            // Selected files are those whose index the task lists in getFileIndexs.
            Set<Integer> selectedSet = new HashSet<>();
            for(int fileIndex : taskInfo.getFileIndexs()) {
                selectedSet.add(fileIndex);
            }
            HashMap<TorrentFile, Integer> stateMap = new HashMap<>();
            // Check states and directory sizes are recomputed from the whole tree on every update,
            // and the map is handed to the adapter before it redraws.
            updateSelectionStates(null, stateMap, selectedSet);
            updateDirectorySizes(null, selectedSet);
            treeAdapter.checkStates = stateMap;
            treeAdapter.notifyDataSetChanged();
            updateSelectionSummary(stateMap);

            // For a PRIVATE cooperation type the rows are cleared after the summary is computed,
            // so the counts still show while the list stays empty.
            if (taskInfo.getPassiveCoopType() == ShpManager.CooperationType.PRIVATE) {
                treeManager.clear();
                treeAdapter.notifyDataSetChanged();
            }

            if (selectedContainer.getVisibility() != View.VISIBLE)
                selectedContainer.setVisibility(View.VISIBLE);
        } else {
            // Non-BT tasks hide the selection summary and empty any tree left from earlier.
            if(selectedContainer.getVisibility() == View.VISIBLE)
                selectedContainer.setVisibility(View.GONE);
            if (treeAdapter.getCount() > 0) {
                treeManager.expandDirectChildren(null);
                treeManager.clear();
                treeAdapter.notifyDataSetChanged();
            }
        }
        taskInfoView.setTaskInfo(taskInfo);

        // Disk usage is refreshed with each update as the download fills the save path.
        String spaceUrl = XApplication.getInstance().settings.getSavePath();
        diskSpaceView.updateUsage(spaceUrl);
    }

    /**
     * Works bottom-up: subdirectories are totalled first, so their lengths are final before the
     * parent sums them. A directory counts only selected files, e.g. A (100 bytes, 40 done,
     * selected) plus B (50 bytes, not selected) gives the directory 100 and 40. The root (null)
     * stores nothing.
     */
    private void updateDirectorySizes(TorrentFile parent, Set<Integer> selectedSet) {
        long totalLength = 0, doneLength = 0;
        for (TorrentFile f : treeManager.getChildren(parent)) {
            if (f.isDirectory())
                updateDirectorySizes(f, selectedSet);
            if (f.isDirectory() || selectedSet.contains(f.getIndex())) {
                doneLength += f.doneLength();
                totalLength += f.length();
            }
        }
        if (parent != null) {
            parent.setDoneLength(doneLength);
            parent.setLength(totalLength);
        }
    }

    @Override
    public final void showFile(String taskHash, int fileIndex, String absolutePath, String playUrl) {
        Intent intent = VideoActivity.createIntent(getContext(), playUrl, absolutePath);
        intent.putExtra("extra.task_hash", taskHash);
        intent.putExtra("extra.file_index", fileIndex);

        if (!playUrl.startsWith("file://")) {
            int torrentIndex = XApplication.getInstance().taskRegistry.torrentIndexOf(taskHash);
            // Marks which torrent is being streamed; onResume clears it again.
            XApplication.getInstance().taskRegistry.currentIndex = torrentIndex;

            TaskInfo taskInfo = TaskProvider.getTask(getContext(), taskHash);
            TorrentFile torrentFile = TorrentTaskUtil.findFileByIndex(taskInfo, fileIndex);
            if (torrentFile != null) {
                String fullPath = TorrentTaskUtil.getFullPath(taskInfo, torrentFile);
                intent.putExtra("extra.video_dir", new File(fullPath).getParent());
                if (torrentIndex > 0) {
                    String movieHash = ShpManager.getMovieHash(torrentIndex, fileIndex);
                    if (!TextUtils.isEmpty(movieHash)) {
                        intent.putExtra("extra.movie_hash", movieHash);
                        intent.putExtra("extra.movie_size", torrentFile.length());
                    }
                }
            }
        }

        // Resume position: if RecentMediaStore has none (0), the task's stored position in seconds
        // is sent in milliseconds, e.g. 125 becomes 125000.
        RecentMediaStore store = new RecentMediaStore(getContext());
        int startTime = store.getLastPosition(playUrl);
        if (startTime == 0) {
            TaskInfo taskInfo = TaskProvider.getTask(getContext(), taskHash);
            if (taskInfo != null) {
                intent.putExtra("extra.last_timestamp", taskInfo.getFilePlayPosition(fileIndex) * 1000L);
            }
        }
        startActivityForResult(intent, 0);
    }

    // Check states: 0 = none selected, 1 = partly selected, 2 = fully selected.
    private void updateSelectionStates(TorrentFile parent, Map<TorrentFile, Integer> stateMap, Set<Integer> selectedSet) {
        // Only selected files seed states; each one is set to 2 and then every ancestor directory
        // is rescored from its children. With three children of which two are selected the score
        // is 4, not 0 and not 6, so the directory becomes 1. Unselected files get no entry and
        // count as 0.
        for (TorrentFile f : treeManager.getChildren(parent)) {
            if (f.isFile()) {
                if (selectedSet.contains(f.getIndex())) {
                    stateMap.put(f, 2);
                    TorrentFile child = f;
                    do {
                        TorrentFile child2 = treeManager.getParent(child);
                        // Stops climbing at a top-level node, whose parent is null.
                        if (child2 == null || !child2.isDirectory())
                            break;
                        int score = 0;
                        for (TorrentFile siblings : treeManager.getChildren(child2)) {
                            score += stateMap.containsKey(siblings) ? stateMap.get(siblings) : 0;
                        }
                        if (score == 0) {
                            stateMap.put(child2, 0);
                        } else if (score == 2 * treeManager.getChildren(child2).size()) {
                            stateMap.put(child2, 2);
                        } else {
                            stateMap.put(child2, 1);
                        }
                        child = child2;
                    } while (treeManager.getLevel(child) > 0);
                }
            } else {
                updateSelectionStates(f, stateMap, selectedSet);
            }
        }
    }

    /**
     * Adds up only file lengths, recursing through each directory's listFiles.
     */
    private static long sumFileLengths(TorrentFile[] files) {
        long l = 0;
        for (TorrentFile f : files) {
            if (f.isDirectory()) {
                l += sumFileLengths(f.listFiles());
            } else {
                l += f.length();
            }
        }
        return l;
    }

    /**
     * Adds all children of a level before recursing, so every parent is already in the tree
     * manager when its own children are added.
     */
    private void expandFiles(TorrentFile parent, TorrentFile[] tree) {
        List<TorrentFile> files = new ArrayList<>();
        files.addAll(Arrays.asList(tree));
        treeManager.addChildren(parent, files);
        for (TorrentFile f : files) {
            if (f.isDirectory()) {
                expandFiles(f, f.listFiles());
            }
        }
    }

    /**
     * Shows the scheduled start and finish as hours and minutes in local time, e.g. 22:30 to
     * 06:00, with the switch drawn on; with no timer it shows the plain label and the switch off.
     */
    final void refreshTimerText() {
        AppState taskRegistry = XApplication.getInstance().taskRegistry;
        TaskTimerManager.TaskTimer timer = taskRegistry.timerManager.getTaskTimer(taskInfo.getTaskHash());
        if (timer != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timer.startTime);
            int startHours = calendar.get(Calendar.HOUR_OF_DAY);
            int startMinutes = calendar.get(Calendar.MINUTE);
            calendar.setTimeInMillis(timer.finishTime);
            int endHours = calendar.get(Calendar.HOUR_OF_DAY);
            int endMinutes = calendar.get(Calendar.MINUTE);
            timerText.setText(getString(
                    R.string.add_url_task_timer_format, startHours, startMinutes, endHours, endMinutes));
            timerSwitch.setImageResource(R.mipmap.btn_switch_on);
        } else {
            timerText.setText(R.string.add_url_task_timer);
            timerSwitch.setImageResource(R.mipmap.btn_switch_off);
        }
    }

    /**
     * Counts only file entries in state 2; directories are skipped so nothing is counted twice.
     * The size reads as selected over totalLength.
     */
    private void updateSelectionSummary(Map<TorrentFile, Integer> stateMap) {
        long selectedSize = 0;
        int selectedCount = 0;
        for (Map.Entry<TorrentFile, Integer> entry : stateMap.entrySet()) {
            if (entry.getKey().isFile() && entry.getValue() == 2) {
                selectedSize += entry.getKey().length();
                selectedCount += 1;
            }
        }
        selectedCountText.setText(getString(R.string.add_task_selected_count_format, selectedCount));
        String selectSize = FormatUtil.formatSize(selectedSize);
        String totalSize = FormatUtil.formatSize(totalLength);
        selectedSizeText.setText(selectSize + "/" + totalSize);
    }

    // Files that are neither downloaded nor known to play well ask for confirmation first.
    static void confirmPlayFile(TaskDetailActivity activity, TorrentFile file) {
        // Uses the presenter's copy of the task for the good-play check. Confirming goes through
        // ConfirmPlayListener and cancelling just closes the dialog; files that need no
        // confirmation go straight to shareFile.
        if (!file.isDownloaded() && !((TaskFilePresenter) activity.presenter).taskInfo.isFilePlayGood(file.getIndex())) {
            new android.support.v7.app.AlertDialog.Builder(activity).setMessage(R.string.task_play_not_good)
                    .setPositiveButton(R.string.task_play_not_good_sure, new ConfirmPlayListener(activity, file))
                    .setNegativeButton(R.string.task_play_not_good_cancel, null).show();
        } else {
            ((TaskFilePresenter) activity.presenter).shareFile(file);
        }
    }
}
