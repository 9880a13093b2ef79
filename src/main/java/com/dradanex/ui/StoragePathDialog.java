/*
 * Builds a single-choice list of storage volumes to save to. onCreate fills storages with one map
 * per volume, holding a title, a "used/total" usage string and a path. onCreateDialog preselects
 * the entry whose path equals the saved preference, then binds title and size into each row.
 * StoragePathClickListener reads storages, settings and onClickListener directly to apply the
 * pick.
 */
package com.dradanex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StatFs;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.SimpleAdapter;

import com.dradanex.R;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Select save storage.
 */
public final class StoragePathDialog extends DialogFragment {
	/**
	 * Optional extra listener, called after the choice is stored. It may be left null.
	 */
	public DialogInterface.OnClickListener onClickListener;
	List<Map<String, String>> storages = new ArrayList<Map<String, String>>();
	AppPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = AppPreferences.getInstance(getActivity()
				.getApplicationContext());

		// The built-in entry is skipped when no path is returned. The list can then start with a
		// removable volume or be empty.
		String innerStorage = StorageUtil.getExternalStoragePath();
		if (innerStorage != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title",
					getString(R.string.settings_save_path_inner_storage));
			map.put("size", getStorageUsage(innerStorage));
			map.put("path", innerStorage);
			storages.add(map);

		}

		List<String> extStorages = StorageUtil.getRemovableStoragePaths(getContext());
		for (int i = 0; i < extStorages.size(); i++) {
			String path = extStorages.get(i);
			Map<String, String> map = new HashMap<String, String>();
			// The first removable volume gets the plain title. Later ones get the formatted title
			// with their index, so the third volume gets 2.
			if (i > 0) {
				map.put("title", getString(
						R.string.settings_save_path_ext_sdcard_format, i));
			} else {
				map.put("title",
						getString(R.string.settings_save_path_ext_sdcard));
			}
			map.put("size", getStorageUsage(path));
			map.put("path", path);
			storages.add(map);
		}
	}

	/**
	 * Used space is the total minus the available space. Casting to long before multiplying keeps
	 * large counts from overflowing: 2,000,000 blocks of 4096 bytes exceeds the int range.
	 */
	private static String getStorageUsage(String path) {
		StatFs stat = new StatFs(path);
		long total = (long) stat.getBlockCount() * stat.getBlockSize();
		long laveSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();

		return FormatUtil.formatSize(total - laveSpace) + "/"
				+ FormatUtil.formatSize(total);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String savePath = settings.getSaveStorage();
		// Falls back to the first entry when no stored path matches.
		int checked = 0;
		for (int i = 0; i < storages.size(); i++) {
			if (storages.get(i).get("path").equals(savePath)) {
				checked = i;
				break;
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(getContext(), storages,
				R.layout.listitem_storage, new String[] { "title", "size" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.settings_save_path).setSingleChoiceItems(adapter, checked, new StoragePathClickListener(this)).create();
	}
}
