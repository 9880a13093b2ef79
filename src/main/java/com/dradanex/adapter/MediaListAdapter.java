/*
 * Backs an expandable list of local media grouped by storage folder. groupNames fixes the group
 * order, childItems maps each name to its Media rows, and group headers show a friendly storage
 * label produced by toDisplayName from storage paths looked up once in the constructor. Row views
 * are recycled through holders kept in each view's tag.
 */
package com.dradanex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.provider.Media;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.StorageUtil;
import com.dradanex.util.ThumbnailCache;

import java.util.List;
import java.util.Map;

public final class MediaListAdapter extends BaseExpandableListAdapter {

	/**
	 * Caches child row subviews so recycled rows skip findViewById.
	 */
	public static final class ChildViewHolder {
		View contentView;
		ImageView coverView;
		TextView nameView;
		TextView lengthView;
		TextView durationView;
	}

	public static final class GroupViewHolder {
		View contentView;
		TextView nameView;
		TextView countView;
	}

	/**
	 * Header background colors for expanded and collapsed groups.
	 */
	public static final int expandedColor = Color.parseColor("#dde0e2");
	public static final int collapsedColor = Color.parseColor("#ecf0f4");

	private Context context;
	private List<String> groupNames;
	private Map<String, List<Media>> childItems;
	private String defaultSavePath;
	private List<String> storagePaths;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so they identify a slot, not a particular Media item.
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public MediaListAdapter(Context context, List<String> groupNames, Map<String, List<Media>> childItems) {
		this.groupNames = groupNames;
		this.childItems = childItems;

		this.context = context;
		// Storage paths are read once here; later changes to mounted storage are not reflected in
		// labels.
		defaultSavePath = StorageUtil.getExternalStoragePath();
		storagePaths = StorageUtil.getRemovableStoragePaths(this.context);
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String groupName = groupNames.get(groupPosition);
		// A group name absent from childItems counts as empty rather than failing.
		return childItems.containsKey(groupName) ? childItems.get(groupName).size() : 0;
	}

	// GET ENTRY
	public String getGroupName(int position) {
		return groupNames.get(position);
	}

	public Media getChildItem(int groupPosition, int childPosition) {
		String groupName = groupNames.get(groupPosition);
		// Returns null when the group has no entry in childItems.
		return childItems.containsKey(groupName)
				? childItems.get(groupName).get(childPosition)
				: null;
	}

	// CONVERT STORAGE PATH INTO 1ST, 2ND ... EXTERNAL STORAGE !@
	public String toDisplayName(String fullPath) {
		// Maps a folder path to a label: the default external storage path becomes the inner
		// storage string, a removable path at index 0 the plain SD card string, and one at index i
		// > 0 the numbered SD card format with i, so the third entry yields the format filled with
		// 2. Anything unmatched falls through as a custom path.
		String path = null;
		if (!TextUtils.equals(fullPath, defaultSavePath)) { // not default path
			for (int i = 0; i < storagePaths.size(); ++i) {
				if (TextUtils.equals(fullPath, storagePaths.get(i))) {
					if (i > 0) {
						path = context.getString(R.string.settings_save_path_ext_sdcard_format, i);
					} else {
						path = context.getString(R.string.settings_save_path_ext_sdcard);
					}
					break;
				}
			}
		} else {
			path = context.getString(R.string.settings_save_path_inner_storage);
		}
		if (path == null) { // custom path
			path = fullPath;
			int separatorIndex = fullPath.lastIndexOf("/");
			// Custom paths keep only their last segment, so /mnt/usb/Movies shows as Movies; when
			// the only slash is at index 0, as in /Movies, the full path is kept.
			if (separatorIndex > 0) {
				String subPath = fullPath.substring(separatorIndex + 1, fullPath.length());
				path = subPath;
			}
		}
		return path;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View vItem, ViewGroup parent) {
		GroupViewHolder holder = null;
		// Inflates and builds a holder only for a fresh view; a recycled view already carries its
		// holder in the tag.
		if (vItem == null) {
			Context context = parent.getContext();
			vItem = LayoutInflater.from(context)
					.inflate(R.layout.listitem_media_group, parent, false);

			holder = new GroupViewHolder();
			holder.contentView = vItem.findViewById(R.id.v_content);
			holder.nameView = (TextView) vItem.findViewById(R.id.tv_name);
			holder.countView = (TextView) vItem.findViewById(R.id.tv_count);

			vItem.setTag(holder);
		} else {
			holder = (GroupViewHolder) vItem.getTag();
		}
		holder.contentView.setBackgroundColor(isExpanded ? expandedColor : collapsedColor);
		String groupName = getGroupName(groupPosition);
		String path = toDisplayName(groupName);
		holder.nameView.setText(path);
		int count = getChildrenCount(groupPosition);
		// Counts above one use the plural format string; zero and one use the singular one.
		if (count > 1) {
			holder.countView.setText(context.getString(R.string.local_files_counts_format, count));
		} else {
			holder.countView.setText(context.getString(R.string.local_files_count_format, count));
		}
		return vItem;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View vItem, ViewGroup parent) {
		ChildViewHolder holder;
		if (vItem == null) {
			Context context = parent.getContext();
			vItem = LayoutInflater.from(context).inflate(R.layout.listitem_media, parent, false);

			holder = new ChildViewHolder();
			holder.contentView = vItem.findViewById(R.id.content);
			holder.coverView = (ImageView) vItem.findViewById(R.id.iv_cover);
			holder.nameView = (TextView) vItem.findViewById(R.id.tv_name);
			holder.lengthView = (TextView) vItem.findViewById(R.id.tv_length);
			holder.durationView = (TextView) vItem.findViewById(R.id.tv_duration);

			vItem.setTag(holder);
		} else {
			holder = (ChildViewHolder) vItem.getTag();
		}
		Media item = getChildItem(groupPosition, childPosition);
		holder.nameView.setText(item.name);
		holder.lengthView.setText(FormatUtil.formatSize(item.length));
		// The stored duration is divided by 1000 before formatting.
		holder.durationView.setText(FormatUtil.formatDuration(item.duration / 1000L));

		// COVER
		Bitmap bmp = ThumbnailCache.getInstance(context).getThumbnail(item.thumbnail);
		if (bmp != null) {
			holder.coverView.setImageBitmap(bmp);
		} else {
			holder.coverView.setImageDrawable(new ColorDrawable(Color.parseColor("#f1f1f1")));
		}
		return vItem;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
