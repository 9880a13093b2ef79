/*
 * Drives a tri-state checkable file tree built on the tree-view library: updateView fills each row
 * from an IFile and its checkStates entry, the two click listeners edit that shared map, and the
 * static updateParentStates plus setSubtreeState keep directory states consistent with their
 * children. Views are tagged with their IFile so the listeners can find the node that was clicked.
 */
package com.dradanex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.model.IFile;
import com.dradanex.util.FormatUtil;
import com.dradanex.views.explore.FileTypeHelper;

import java.util.HashMap;
import java.util.Map;

public final class FileTreeAdapter extends pl.polidea.treeview.AbstractTreeViewAdapter<IFile> {

	public interface FileTreeListener {
		void onCheckStatesChanged(Map<IFile, Integer> checkStates);
	}

	// check states : 0: unchecked 1: partial 2:checked
	public Map<IFile, Integer> checkStates = new HashMap<>();

	private final View.OnClickListener contentClickListener = new DirectoryClickListener(this);
	private final View.OnClickListener checkClickListener = new FileClickListener(this);

	public FileTreeListener listener;

	public FileTreeAdapter(Activity activity, pl.polidea.treeview.TreeStateManager<IFile> manager) {
		super(activity, manager);
	}

	// update check state in parent
	static void updateParentStates(FileTreeAdapter adapter, IFile file) {
		// Walks up from file's parent, rewriting each ancestor's state from the sum of its
		// children's states: all 0 gives 0, all 2 gives 2, anything else gives 1. For example,
		// children 2, 2, 0 sum to 4, not 3*2=6, so the parent becomes partial (1).
		IFile parent = file;
		while (true) {
			parent = adapter.treeStateManager.getParent(parent);
			if (parent == null || !parent.isDirectory()) {
				break;
			}
			// A missing entry counts as unchecked; a partial child (1) keeps the sum off both
			// extremes, so its parent is partial too.
			int sum = 0;
			for (IFile child : adapter.treeStateManager.getChildren(parent)) {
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
			// Stops once a top-level ancestor (level 0 or less) has been updated.
			if (adapter.treeStateManager.getLevel(parent) <= 0) {
				break;
			}
		}
	}

	// update check state of subtree
	void setSubtreeState(IFile parent, int state) {
		// Overwrites every descendant with the same state, recursing into subdirectories;
		// ancestors are not touched here, so callers update them separately.
		for (IFile child : treeStateManager.getChildren(parent)) {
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
		return (IFile) getTreeId(position);
	}

	@Override
	public View getNewChildView(pl.polidea.treeview.TreeNodeInfo<IFile> node) {
		View vItem = layoutInflater.inflate(R.layout.torrent_tree_item, null);
		return updateView(vItem, node);
	}

	@Override
	public View updateView(View vItem, pl.polidea.treeview.TreeNodeInfo<IFile> node) {
		// The row and its check icon both carry the IFile as tag so the click listeners can cast
		// it back.
		vItem.setTag(node.id);
		vItem.setOnClickListener(contentClickListener);
		IFile file = node.id;
		ImageView ivCheck = (ImageView) vItem.findViewById(R.id.check);
		ImageView ivIcon = (ImageView) vItem.findViewById(R.id.file_icon);
		TextView tvLabel = (TextView) vItem.findViewById(R.id.file_label);
		TextView tvSize = (TextView) vItem.findViewById(R.id.file_size);
		ImageView ivArrow = (ImageView) vItem.findViewById(R.id.iv_arrow);

		ivIcon.setImageResource(FileTypeHelper.getFileIcon(file));
		tvLabel.setText(file.getName());
		tvSize.setText(FormatUtil.formatSize(file.length()));
		ivCheck.setTag(node.id);
		ivCheck.setOnClickListener(checkClickListener);
		if (file.isDirectory()) {
			ivArrow.setImageResource(node.expanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
			ivArrow.setVisibility(View.VISIBLE);
		} else {
			ivArrow.setVisibility(View.INVISIBLE);
		}
		// Files without an entry are shown unchecked; partial and checked rows are both marked
		// activated.
		int checkState = checkStates.containsKey(file) ? checkStates.get(file) : 0;
		switch (checkState) {
			case 0: {
				ivCheck.setImageResource(R.drawable.btn_check_off);
				vItem.setActivated(false);
				break;
			}
			case 1: {
				ivCheck.setImageResource(R.drawable.btn_part_check_on);
				vItem.setActivated(true);
				break;
			}
			case 2: {
				ivCheck.setImageResource(R.drawable.btn_check_on);
				vItem.setActivated(true);
				break;
			}
		}
		return vItem;
	}

	@Override
	public Drawable getBackgroundDrawable(pl.polidea.treeview.TreeNodeInfo<IFile> node) {
		return new ColorDrawable(Color.TRANSPARENT);
	}

	@Override
	protected int calculateIndentation(pl.polidea.treeview.TreeNodeInfo<IFile> node) {
		// Top-level rows (level 1) get no indent; each deeper level adds one indentWidth.
		return indentWidth * (node.level - 1);
	}

	@Override
	public boolean isExpanded(int position) {
		return super.isExpanded(position);
	}

}
