/*
 * Shows a torrent's files as a tri-state checkable tree with download progress. updateView fills
 * each row from a TorrentFile and its checkStates entry, CheckClickListener edits that map, and
 * TorrentClickListener handles row, expand and play clicks. updateParentStates and setSubtreeState
 * keep directory states matching their children. The public selected array is not written in this
 * class and only affects how the play icon is drawn.
 */
package com.dradanex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.model.TorrentFile;
import com.dradanex.util.FormatUtil;
import com.dradanex.views.explore.FileTypeHelper;

import java.util.HashMap;
import java.util.Map;

public final class TorrentTreeAdapter extends pl.polidea.treeview.AbstractTreeViewAdapter<TorrentFile> {

	/**
	 * Callbacks fired by the two click listeners; each call is skipped when listener is null.
	 */
	public interface TorrentTreeListener {
		void onFileClicked(TorrentFile file);
		void onCheckStatesChanged(Map<TorrentFile, Integer> checkStates);
		void onPlayClicked(TorrentFile file);
	}

	// check states : 0: unchecked 1: partial 2:checked
	public Map<TorrentFile, Integer> checkStates = new HashMap<>();

	private final View.OnClickListener contentClickListener = new TorrentClickListener(this);
	private final View.OnClickListener checkClickListener = new CheckClickListener(this);

	public TorrentTreeListener listener;

	// activation state of the play button, by file index
	public boolean[] selected;

	public TorrentTreeAdapter(Activity activity, pl.polidea.treeview.TreeStateManager<TorrentFile> manager) {
		super(activity, manager);
	}

	// update check state in parent
	static void updateParentStates(TorrentTreeAdapter adapter, TorrentFile file) {
		// Climbs from file through its ancestors, setting each to 0 when its children sum to 0, to
		// 2 when every child is 2, and to 1 otherwise. For example, children 2 and 1 sum to 3,
		// below 2*2, so the parent is partial.
		TorrentFile parent = file;
		while (true) {
			parent = adapter.treeStateManager.getParent(parent);
			if (parent == null || !parent.isDirectory()) {
				break;
			}
			int sum = 0;
			for (TorrentFile child : adapter.treeStateManager.getChildren(parent)) {
				int value = adapter.checkStates.containsKey(child) ? adapter.checkStates.get(child) : 0;
				sum += value;
			}
			if (sum == 0) {
				adapter.checkStates.put(parent, 0);
			} else if (sum == adapter.treeStateManager.getChildren(parent).size() * 2) {
				adapter.checkStates.put(parent, 2);
			} else {
				adapter.checkStates.put(parent, 1);
			}
			// The climb ends once a top-level node (level 0 or less) has been recomputed.
			if (adapter.treeStateManager.getLevel(parent) <= 0) {
				break;
			}
		}
	}

	// update check state of subtree
	void setSubtreeState(TorrentFile parent, int state) {
		// Recursively gives every descendant the same state; ancestors are left to
		// updateParentStates.
		for (TorrentFile child : treeStateManager.getChildren(parent)) {
			checkStates.put(child, state);
			if (child.isDirectory()) {
				setSubtreeState(child, state);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return (TorrentFile) getTreeId(position);
	}

	@Override
	public View getNewChildView(pl.polidea.treeview.TreeNodeInfo<TorrentFile> node) {
		View vItem = layoutInflater.inflate(R.layout.downloading_tree_item, null);
		return updateView(vItem, node);
	}

	@Override
	public View updateView(View vItem, pl.polidea.treeview.TreeNodeInfo<TorrentFile> node) {
		// Only the content area, not the whole row, carries the TorrentFile tag and the row click
		// listener.
		vItem.findViewById(R.id.content).setTag(node.id);
		vItem.findViewById(R.id.content).setOnClickListener(contentClickListener);
		TorrentFile file = node.id;
		ImageView ivCheck = (ImageView) vItem.findViewById(R.id.check);
		ImageView ivIcon = (ImageView) vItem.findViewById(R.id.file_icon);
		TextView tvLabel = (TextView) vItem.findViewById(R.id.file_label);
		TextView tvSize = (TextView) vItem.findViewById(R.id.file_size);
		ProgressBar bar = (ProgressBar) vItem.findViewById(R.id.progress_bar);
		TextView tvProgress = (TextView) vItem.findViewById(R.id.tv_progress);
		ImageView ivRange = (ImageView) vItem.findViewById(R.id.iv_range);
		ImageView ivPlay = (ImageView) vItem.findViewById(R.id.iv_play);
		ImageView ivArrow = (ImageView) vItem.findViewById(R.id.iv_arrow);

		ivIcon.setImageResource(FileTypeHelper.getFileIcon(file));
		tvLabel.setText(file.getName());
		tvSize.setText(FormatUtil.formatSize(file.doneLength()) + "/" + FormatUtil.formatSize(file.length()));
		ivCheck.setTag(node.id);
		ivCheck.setOnClickListener(checkClickListener);
		if (file.isDirectory()) {
			ivArrow.setImageResource(node.expanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
			ivArrow.setVisibility(View.VISIBLE);
		} else {
			// Files use GONE, so the arrow's space collapses for them.
			ivArrow.setVisibility(View.GONE);
		}
		// A file absent from checkStates is treated as unchecked, which also hides its progress
		// and play icon.
		int checkState = checkStates.containsKey(file) ? checkStates.get(file) : 0;
		switch (checkState) {
			case 0: {
				ivCheck.setImageResource(R.drawable.btn_check_off);
				vItem.findViewById(R.id.content).setActivated(false);
				break;
			}
			case 1: {
				ivCheck.setImageResource(R.drawable.btn_part_check_on);
				vItem.findViewById(R.id.content).setActivated(true);
				break;
			}
			case 2: {
				ivCheck.setImageResource(R.drawable.btn_check_on);
				vItem.findViewById(R.id.content).setActivated(true);
				break;
			}
		}
		// not checkable:
		// 1. a downloaded file
		// 2. a downloaded directory that is fully checked
		if ((file.isFile() && file.doneLength() >= file.length()) ||
				(file.isDirectory() && file.doneLength() >= file.length() && checkState == 2)) {
			ivCheck.setVisibility(View.INVISIBLE);
		} else {
			ivCheck.setVisibility(View.VISIBLE);
		}
		int progress = 0;
		// Zero-length entries stay at 0% instead of dividing by zero; the multiply is done in
		// long, so 512 of 2048 bytes gives 51200 / 2048 = 25.
		if (file.length() > 0) {
			progress = (int)(file.doneLength() * 100L / file.length());
		}
		bar.setProgress(progress);
		tvProgress.setText(String.format("%d%%", progress));
		// Progress shows only for fully checked files; directories and unchecked or partial files
		// hide both views.
		if (!file.isFile() || checkState != 2) {
			bar.setVisibility(View.GONE);
			tvProgress.setVisibility(View.GONE);
		} else {
			bar.setVisibility(View.VISIBLE);
			tvProgress.setVisibility(View.VISIBLE);
		}

		ivRange.setVisibility(View.GONE);
		// Only fully checked media files show a play icon, tagged with the file and routed through
		// contentClickListener so TorrentClickListener sees the iv_play id.
		if (FileTypeHelper.isMediaFile(file) && checkState == 2) {
			ivPlay.setVisibility(View.VISIBLE);
			ivPlay.setTag(node.id);
			int index = file.getIndex();
			// An index outside selected, or a null array, draws the icon inactive.
			ivPlay.setActivated(selected != null && index >= 0 && index < selected.length ? selected[index] : false);
			ivPlay.setOnClickListener(contentClickListener);
		} else {
			ivPlay.setVisibility(View.GONE);
		}
		return vItem;
	}

	@Override
	public Drawable getBackgroundDrawable(pl.polidea.treeview.TreeNodeInfo<TorrentFile> node) {
		return new ColorDrawable(Color.TRANSPARENT);
	}

	@Override
	protected int calculateIndentation(pl.polidea.treeview.TreeNodeInfo<TorrentFile> node) {
		// Level-1 rows get no indent; each deeper level adds indentWidth.
		return indentWidth * (node.level - 1);
	}

	@Override
	public boolean isExpanded(int position) {
		return super.isExpanded(position);
	}

}
