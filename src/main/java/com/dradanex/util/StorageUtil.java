/*
 * Lists storage locations. It reports the primary external storage path when that storage is
 * mounted, and it finds other readable mount points through StorageManager's getVolumePaths,
 * looked up by reflection, with the primary path filtered out.
 */
package com.dradanex.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StorageUtil {
	public static String getExternalStoragePath() {
		final String state = Environment.getExternalStorageState();
		String path = null;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}

	public static List<String> getRemovableStoragePaths(Context context) {
		final List<String> volumes = findStorageVolumes(context);
		final String externalStorage = getExternalStoragePath();
		final List<String> removableStorage = new ArrayList<String>();
		for (final String v : volumes) {
			// If external storage is not mounted, the primary path is null. Nothing equals it, so
			// every readable volume is reported.
			if (!v.equals(externalStorage)) {
				removableStorage.add(v);
			}
		}
		return removableStorage;
	}

	private static List<String> findStorageVolumes(Context context) {
		final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		List<String> paths = new ArrayList<String>();
		try {
			final Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
			final String[] volumes = (String[]) getVolumePathsMethod.invoke(storageManager);
			for (final String volume : volumes) {
				final File mountPoint = new File(volume);
				if (mountPoint.exists() && mountPoint.isDirectory() && mountPoint.canRead()) {
					paths.add(volume);
				}
			}
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			// Reflection failures give an immutable empty list. getRemovableStoragePaths copies
			// the volumes into its own list, so its callers still get a mutable one.
			paths = Collections.emptyList();
		}
		return paths;
	}
}
