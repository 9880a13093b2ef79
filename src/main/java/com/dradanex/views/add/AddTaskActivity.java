/*
 * Shows a task's files as a checkable tree beneath a header that holds task info, a selection
 * summary and play, download and group buttons. onCreate sets uri and isDirectUrl before calling
 * super.onCreate, and createPresenter reads both to pick the presenter. The presenter calls back
 * into showTaskInfo, which rebuilds the tree model, derives each node's check state from the
 * task's selected file indices and writes the selected count and size. Separate listener classes
 * hold this activity and read its presenter, totalSize and summary views to handle button clicks
 * and tree check changes.
 */
package com.dradanex.views.add;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.adapter.FileTreeAdapter;
import com.dradanex.base.BaseActivity;
import com.dradanex.base.BasePresenter2;
import com.dradanex.model.IFile;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.ui.DiskSpaceLineView;
import com.dradanex.ui.TaskInfoView;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.home.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.polidea.treeview.TreeListView;

import tv.danmaku.ijk.media.example.activities.VideoActivity;

public class AddTaskActivity extends BaseActivity implements AddTaskView {

  private TaskInfoView taskInfoView;
  private TreeListView treeView;
  private FileTreeAdapter treeAdapter;
  /**
   * In-memory tree model that the adapter is built over; showTaskInfo empties and refills it on
   * every call that has files.
   */
  private pl.polidea.treeview.TreeStateManager<IFile> treeModel = new pl.polidea.treeview.InMemoryTreeStateManager<>();
  private LinearLayout footerContainer;
  private View selectedContainer;
  /**
   * Package-private, like selectedCountView and totalSize, so FileSelectionListener can rewrite
   * the summary when checks change.
   */
  TextView selectedSizeView;
  TextView selectedCountView;
  private ImageView playButton;
  private ImageView downloadButton;
  private ImageView groupButton;
  private com.b.a.BadgeView countBadge;
  private DiskSpaceLineView diskSpaceView;

  /**
   * Source of the task: the "extra.uri" extra, or the data of a VIEW intent when that extra is
   * absent.
   */
  private String uri;
  /**
   * True only for http or https sources, which makes createPresenter choose NewTaskPresenter.
   */
  private boolean isDirectUrl;
  private boolean fromViewIntent;

  /**
   * Sum in bytes of every file in the current tree, set in showTaskInfo and used as the
   * denominator of the "selected/total" size text.
   */
  long totalSize;

  /**
   * A direct URL always wins; otherwise a "extra.task_hash" extra selects the stored-task
   * presenter, and with neither, the uri (for example a magnet link or a torrent path) goes to
   * BtAddTaskPresenter.
   */
  @Override
  protected final BasePresenter2 createPresenter() {
    if (isDirectUrl) {
      return new NewTaskPresenter();
    } else {
      String taskHash = getIntent().getStringExtra("extra.task_hash");
      if (taskHash != null) {
        return new ExistingTaskPresenter(taskHash);
      } else {
        return new BtAddTaskPresenter(uri);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Not null: Create task with uri
    // Null: Get task from DB to show
    Intent intent = getIntent();

    // The explicit extra takes precedence; the VIEW intent's data is read only when the extra is
    // missing.
    uri = getIntent().getStringExtra("extra.uri");
    if (uri == null && Intent.ACTION_VIEW.equals(intent.getAction())) {
      fromViewIntent = true;
      uri = intent.getDataString();
    }
    isDirectUrl = URLUtil.isHttpUrl(uri) || URLUtil.isHttpsUrl(uri);

    // uri and isDirectUrl are already assigned when the base onCreate runs, so createPresenter
    // sees them if it is called from there.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_task);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    treeView = (TreeListView) findViewById(R.id.treeview);
    diskSpaceView = (DiskSpaceLineView) findViewById(R.id.disk_space_view);

    // The header is inflated against the list for its layout params but not attached;
    // addHeaderView below inserts it.
    View header = getLayoutInflater().inflate(R.layout.layout_add_task_header, treeView, false);
    taskInfoView = (TaskInfoView) header.findViewById(R.id.task_info_view);

    selectedContainer = header.findViewById(R.id.selected_container);
    selectedSizeView = (TextView) header.findViewById(R.id.tv_selected_size);
    selectedCountView = (TextView) header.findViewById(R.id.tv_selected_count);
    playButton = (ImageView) header.findViewById(R.id.btn_play);
    downloadButton = (ImageView) header.findViewById(R.id.btn_download);
    groupButton = (ImageView) header.findViewById(R.id.btn_group);
    // The badge sits on the group button and shows how many links came back from the group screen.
    countBadge = new com.b.a.BadgeView(this, groupButton);
    countBadge.setTypeface(android.graphics.Typeface.DEFAULT);
    countBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    countBadge.setBackgroundResource(R.drawable.bg_group_num_badge);

    // The last argument marks the header as not selectable.
    treeView.addHeaderView(header, null, false);
    // All three buttons stay disabled until showTaskInfo receives at least one root file.
    playButton.setEnabled(false);
    downloadButton.setEnabled(false);
    groupButton.setEnabled(false);

    // footerContainer is a 20 dp spacer. Its LinearLayout.LayoutParams suit its LinearLayout
    // parent, and that outer layout is the view handed to the list.
    footerContainer = new LinearLayout(this);
    LinearLayout parent = new LinearLayout(this);
    parent.addView(footerContainer);

    // Converts 20 dp to pixels; for example, at density 2.0 the spacer is 40 px tall.
    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        20, getResources().getDisplayMetrics());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, height);
    footerContainer.setLayoutParams(layoutParams);

    treeView.addFooterView(parent, null, false);

    treeAdapter = new FileTreeAdapter(this, treeModel);
    treeView.setAdapter(treeAdapter);

    // Hidden until a task with files arrives, so no empty count or size is shown.
    selectedContainer.setVisibility(View.GONE);

    // Shows disk usage for the configured save path, where downloads are written.
    String path = XApplication.getInstance().settings.getSavePath();
    diskSpaceView.updateUsage(path);

    // Each listener receives this activity so it can reach the presenter and the summary views.
    treeAdapter.listener = new FileSelectionListener(this);
    playButton.setOnClickListener(new PlayClickListener(this));
    downloadButton.setOnClickListener(new DownloadClickListener(this));
    groupButton.setOnClickListener(new GroupClickListener(this));
  }

  // Handle back key from UI
  @Override
  public void onBackPressed() {
    Intent intent = MainActivity.createIntent(getContext(), MainActivity.HomeTab.TASK);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 100 is the one GroupClickListener uses to open the offline group screen.
    if (requestCode == 100 && resultCode == RESULT_OK) { // Links picked in the offline group
      String[] selectList =
          data.getStringArrayExtra("extra.links");

      if (selectList != null) {
        // A positive count shows the badge with that number, and zero hides it. A null array
        // leaves the badge as it was.
        int selectedSize = selectList.length;
        if (selectedSize > 0) {
          countBadge.setText(String.valueOf(selectedSize));
          countBadge.show();
          // Gives the badge a 14 dp square at the bottom-right with a 2 dp bottom margin; at
          // density 3.0 that is a 42 px square with a 6 px margin.
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

          layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              14, getContext().getResources().getDisplayMetrics());
          layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              14, getContext().getResources().getDisplayMetrics());
          layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
          layoutParams.setMargins(0, 0,
              (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                  0, getContext().getResources().getDisplayMetrics()),
              (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                  2, getContext().getResources().getDisplayMetrics()));
          countBadge.setGravity(Gravity.CENTER);
          countBadge.setPadding(0, 0, 0, 0);
          countBadge.setLayoutParams(layoutParams);

        } else {
          countBadge.hide();
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow follows the same path as the back key.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void clearTaskInfo() {
    taskInfoView.setTaskInfo(null);
  }

  /**
   * The tree, buttons and summary are rebuilt only when the task has at least one root file;
   * otherwise only the header info changes.
   */
  @Override
  public final void showTaskInfo(TaskInfo taskInfo) {
    taskInfoView.setTaskInfo(taskInfo);

    TorrentFile[] rootFiles = taskInfo.getFiles();
    if (rootFiles != null && rootFiles.length > 0) {
      playButton.setEnabled(true);
      downloadButton.setEnabled(true);
      groupButton.setEnabled(true);

      selectedContainer.setVisibility(View.VISIBLE);

      // Clear tree
      treeModel.expandDirectChildren(null);
      treeModel.clear();
      for (IFile child : treeModel.getChildren(treeModel.getParent(null))) {
        treeModel.removeChildrenRecursively(child);
      }

      // Play file
      TorrentFile mainFile = TorrentTaskUtil.selectMainFile(taskInfo);
      // Play stays enabled only when TorrentTaskUtil picks a main file to stream.
      playButton.setEnabled(mainFile != null);

      // Init file tree
      TorrentFile[] treeFiles = TorrentTaskUtil.buildFileTree(rootFiles);
      // addChildren recurses, so directories are filled depth-first.
      addChildren(null, TorrentTaskUtil.buildFileTree(rootFiles));

      // The selected file indices are put in a set for constant-time lookup while walking the
      // tree.
      Set<Integer> checkedIndexSet = new HashSet<>();
      int[] checkedIndices = taskInfo.getFileIndexs();
      for (int i : checkedIndices) {
        checkedIndexSet.add(i);
      }

      // The states are computed bottom-up from the checked files and handed to the adapter before
      // it redraws.
      Map<IFile, Integer> checkStates = new HashMap<>();
      collectSelection(null, checkStates, checkedIndexSet);
      treeAdapter.checkStates = checkStates;
      treeAdapter.notifyDataSetChanged();

      // Expands only the top-level nodes; deeper folders start collapsed.
      for (IFile file : treeModel.getChildren((IFile) null)) {
        treeAdapter.expandNode(treeModel.getNodeInfo(file));
      }

      totalSize = totalSize(treeFiles);
      updateSummary(checkStates);
    }
  }

  @Override
  public final void playVideo(String title, String url) {
    VideoActivity.start(this, url, title);
  }

  // Check states: 0 unchecked, 1 partly checked, 2 checked
  private void collectSelection(IFile node,
                                            Map<IFile, Integer> checkStates,
                                            Set<Integer> checkedIndexSet) {
    for (IFile child : treeModel.getChildren(node)) {
      if (child.isFile()) {
        if (checkedIndexSet.contains(((TorrentFile) child).getIndex())) {
          checkStates.put(child, 2);

          // 向上标记父目录状态
          IFile parent = child;
          while ((parent = treeModel.getParent(parent)) != null
              && parent.isDirectory()) {
            int checkSum = 0;
            for (IFile f : treeModel.getChildren(parent)) {
              // Children with no entry, which are unchecked files and folders with nothing
              // checked, count as 0.
              int flag = checkStates.containsKey(f) ? checkStates.get(f) : 0;
              checkSum += flag;
            }

            if (checkSum == 0) {
              checkStates.put(parent, 0);
            } else if (checkSum == 2 * treeModel.getChildren(parent).size()) {
              checkStates.put(parent, 2);
            } else {
              checkStates.put(parent, 1);
            }

            // The walk stops once a top-level node (level 0) has been updated.
            if (treeModel.getLevel(parent) <= 0) {
              break;
            }
          }
        }
      } else {
        collectSelection(child, checkStates, checkedIndexSet);
      }
    }
  }

  /**
   * Sums only file lengths, recursing into directories, so a folder's own length is never added.
   */
  private static long totalSize(TorrentFile[] rootFiles) {
    long totalSize = 0;
    for (TorrentFile file : rootFiles) {
      if (file.isDirectory()) {
        totalSize += totalSize(file.listFiles());
      } else {
        totalSize += file.length();
      }
    }
    return totalSize;
  }

  /**
   * Adds all of one parent's children, then recurses into each directory, so every directory is in
   * the model before its own children are added.
   */
  private void addChildren(IFile parent, IFile[] children) {
    List<IFile> childList = new ArrayList<>();
    childList.addAll(Arrays.asList(children));

    treeModel.addChildren(parent, childList);
    for (IFile f : childList) {
      if (f.isDirectory()) {
        addChildren(f, f.listFiles());
      }
    }
  }

  /**
   * Only fully checked files count, so folders don't add their contents twice. For example,
   * checked files of 1 MB and 3 MB give a count of 2 and "4 MB" over the formatted total.
   */
  private void updateSummary(Map<IFile, Integer> checkStates) {
    long checkedSize = 0;
    int checkedCount = 0;
    for (Map.Entry<IFile, Integer> entry : checkStates.entrySet()) {
      if (entry.getKey().isFile() && entry.getValue() == 2) {
        checkedSize += entry.getKey().length();
        checkedCount++;
      }
    }

    selectedCountView.setText(getString(R.string.add_task_selected_count_format, checkedCount));
    String selectedSize = FormatUtil.formatSize(checkedSize);
    String totalSize = FormatUtil.formatSize(this.totalSize);
    selectedSizeView.setText(selectedSize + "/" + totalSize);
  }

}
