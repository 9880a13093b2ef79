/*
 * Reacts to check changes in the file tree. From the adapter's state map it sums the size and
 * count of fully checked files, and refreshes the activity's summary as checked size over
 * activity.totalSize. It then sends the selected file indices to the presenter. For example,
 * checked files with indices 0 and 3 become an int array holding 0 and 3 in map iteration order.
 */
package com.dradanex.views.add;

import com.dradanex.R;
import com.dradanex.adapter.FileTreeAdapter;
import com.dradanex.model.IFile;
import com.dradanex.model.TorrentFile;
import com.dradanex.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FileSelectionListener implements FileTreeAdapter.FileTreeListener {

  final AddTaskActivity activity;

  FileSelectionListener(AddTaskActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCheckStatesChanged(Map<IFile, Integer> checkStates) {
    List<Integer> selectedIndexList = new ArrayList<>();

    long checkedSize = 0;
    int checkedCount = 0;
    for (Map.Entry<IFile, Integer> entry : checkStates.entrySet()) {
      // Only fully checked files (state 2) count toward size, count and the index list; folders
      // are skipped. Each file is cast to TorrentFile to read its index.
      if (entry.getKey().isFile() && entry.getValue() == 2) {
        checkedSize += entry.getKey().length();
        checkedCount++;

        selectedIndexList.add(((TorrentFile) entry.getKey()).getIndex());
      }
    }

    activity.selectedCountView.setText(activity.getString(R.string.add_task_selected_count_format, checkedCount));
    String selectedSize = FormatUtil.formatSize(checkedSize);
    String totalSize = FormatUtil.formatSize(activity.totalSize);
    activity.selectedSizeView.setText(selectedSize + "/" + totalSize);

    // The presenter API takes a primitive array, so the boxed list is copied into one.
    int[] selectedIndices = new int[selectedIndexList.size()];
    for (int i = 0; i < selectedIndices.length; ++i) {
      selectedIndices[i] = selectedIndexList.get(i);
    }
    ((AddTaskPresenter)activity.presenter).setSelectedFiles(selectedIndices);
  }

}
