/*
 * Renders the picker's tree of IFile nodes, which is held by a TreeStateManager. Each row shows
 * the file's type icon and its name, and directories also show an arrow for their expanded state.
 * Positions map to IFile ids through getTreeId. Every row gets a transparent background and an
 * indent one step less than its tree level.
 */
package com.dradanex.views.explore;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.model.IFile;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public final class FileTreeAdapter extends AbstractTreeViewAdapter<IFile> {
	private final View.OnClickListener itemClickListener = new DirectoryClickListener(this);

	@Override
	public final Object getItem(int position) {
		return this.getFile(position);
	}

	public FileTreeAdapter(Activity activity, TreeStateManager<IFile> treeManager) {
		super(activity, treeManager);
	}

	@Override
	public final long getItemId(int position) {
		// Returns 0 for every position; rows are identified by their IFile through getFile
		// instead.
		return 0;
	}

	public final IFile getFile(int position) {
		return this.getTreeId(position);
	}

	@Override
	public final View updateView(View treeNodeView, TreeNodeInfo<IFile> treeNodeInfo) {
		IFile file = treeNodeInfo.id;
		boolean isDirectory = file.isDirectory();

		ImageView fileIcon = (ImageView) treeNodeView.findViewById(R.id.file_icon);
		TextView fileName = (TextView) treeNodeView.findViewById(R.id.file_label);
		ImageView arrow = (ImageView) treeNodeView.findViewById(R.id.iv_arrow);

		fileIcon.setActivated(true);
		fileIcon.setImageResource(FileTypeHelper.getFileIcon(file));
		fileName.setText(file.getName());

		if (isDirectory) {
			arrow.setImageResource(treeNodeInfo.expanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.INVISIBLE);
		}

		return treeNodeView;
	}

	@Override
	public final View getNewChildView(TreeNodeInfo<IFile> treeNodeInfo) {
		LayoutInflater inflater = layoutInflater;

		// Inflated without a parent, so no parent-derived LayoutParams apply; updateView then
		// fills in the content.
		View treeNodeView = inflater.inflate(R.layout.simple_file_tree_item, null);
		return updateView(treeNodeView, treeNodeInfo);
	}

	@Override
	public final Drawable getBackgroundDrawable(TreeNodeInfo<IFile> treeNodeInfo) {
		return new ColorDrawable(0);
	}

	@Override
	protected final int calculateIndentation(TreeNodeInfo<IFile> treeNodeInfo) {
		// For example, a node at level 3 with an indentWidth of 20 is indented 40.
		return (treeNodeInfo.level - 1) * indentWidth;
	}

	@Override
	public final boolean isExpanded(int position) {
		return super.isExpanded(position);
	}
}
