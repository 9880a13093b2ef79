/*
 * File picker screen with a row of storage buttons above a tree of files from the selected volume.
 * The buttons cover internal storage and each removable volume and show used and total space. Once
 * the write-storage permission is held or granted, onTick builds the buttons and loads the first
 * volume. StorageClickListener switches volumes, and FileItemClickListener expands directories or
 * returns the chosen file's path. Intent extras set the title and the allowed extensions, and
 * every listing goes through populateTree, sorted by FileNameComparator, into one
 * TreeStateManager.
 */
package com.dradanex.views.explore;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.dradanex.R;
import com.dradanex.model.IFile;
import com.dradanex.model.LocalFile;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.StorageUtil;
import com.dradanex.views.ToolbarActivity;
import com.dradanex.widget.CheckedLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.polidea.treeview.TreeListView;
import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeStateManager;

public class SelectFileActivity extends ToolbarActivity {
	private TreeListView treeView;
	/**
	 * Holds the tree nodes; the adapter reads them and populateTree rewrites them.
	 */
	private TreeStateManager<IFile> treeManager = new InMemoryTreeStateManager<IFile>();
	/**
	 * Package-private so the listener classes in this package can use the adapter and the storage
	 * row directly.
	 */
	FileTreeAdapter adapter;
	LinearLayout storageContainer;

    /**
     * An empty set means no extension filtering; it is filled once in onCreate from the
     * "extra.filter_extensions" string array.
     */
    Set<String> filterExtensions = new HashSet<String>();

	/**
	 * The same filter is used for the first load, storage switches and directory opens, so the
	 * visibility rules match everywhere.
	 */
	protected FileFilter fileFilter = new ExtensionFileFilter(this);
	private View.OnClickListener storageClickListener = new StorageClickListener(this);

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.activity_explore);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String title = getIntent().getStringExtra("extra.title");
        if (title != null) {
            setTitle(title);
        }

        // hasExtra guards the asList call, because Arrays.asList on a null array throws.
        if (getIntent().hasExtra("extra.filter_extensions")) {
            final String[] filterExts = getIntent().getStringArrayExtra("extra.filter_extensions");
            filterExtensions.addAll(Arrays.asList(filterExts));
        }

        storageContainer = (LinearLayout) findViewById(R.id.storages);
        treeView = (TreeListView) findViewById(R.id.treeview);
        adapter = new FileTreeAdapter(this, treeManager);
        treeView.setAdapter(adapter);
        treeView.setOnItemClickListener(new FileItemClickListener(this));

		boolean permitted = true;
		// Below API 23 permissions are granted at install, so permitted stays true and loading
		// starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permitted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
		if (permitted) {
            onTick();
		} else {
			// Request code 100 must match the check in onRequestPermissionsResult; if the user
			// refuses, nothing loads and the screen stays empty.
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
		}
    }

	/**
	 * Adds one storage button with zero width and weight 1, so all buttons share the row evenly.
	 * The button is tagged with its path, which onTick and StorageClickListener read back.
	 */
	private void addStorageView(int iconResId, String text, String path) {
		CheckedLinearLayout sv = new CheckedLinearLayout(storageContainer.getContext(), 0);
		sv.setOrientation(LinearLayout.VERTICAL);
		sv.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		storageContainer.addView(sv, params);

		sv.setTag(path);
		sv.setOnClickListener(storageClickListener);

		CheckedTextView labelView = new CheckedTextView(storageContainer.getContext());
		labelView.setTextSize(13);
		labelView.setTextColor(getResources().getColorStateList(R.color.storage_color));
		labelView.setText(text);
		labelView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
		labelView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		sv.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		CheckedTextView sizeView = new CheckedTextView(storageContainer.getContext());
		sizeView.setTextSize(9);
		sizeView.setTextColor(getResources().getColorStateList(R.color.storage_color));

		StatFs fs = new StatFs(path);
		// Casting to long before multiplying avoids int overflow: 8,000,000 blocks of 4096 bytes
		// is 32,768,000,000 bytes, far beyond the int range.
		long totalSize = (long) fs.getBlockCount() * fs.getBlockSize();
		long freeSize = (long) fs.getAvailableBlocks() * fs.getBlockSize();

		// Used space is total minus available, so 32 GB total with 12 GB available shows 20 GB
		// used over 32 GB.
		String sizeText = FormatUtil.formatSize(totalSize - freeSize) + "/" + FormatUtil.formatSize(totalSize);
		sizeView.setText(sizeText);
		LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sizeParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 0, 0);
		sv.addView(sizeView, sizeParams);
	}

	/**
	 * Clears the storage row first so repeat calls do not duplicate buttons. It then checks the
	 * first button and loads that volume into a fresh tree.
	 */
	private void onTick() {
		storageContainer.removeAllViews();

		String extStoragePath = StorageUtil.getExternalStoragePath();
		if (extStoragePath != null) {
			addStorageView(R.drawable.ic_storage_phone, getString(R.string.settings_save_path_inner_storage), extStoragePath);
		}

		List<String> removableStorages = StorageUtil.getRemovableStoragePaths(this);
		for (int i = 0; i < removableStorages.size(); i++) {
			// The first removable volume gets the plain SD card label; later ones use the format
			// string with their index, e.g. 1 for the second volume.
			String hintText = i > 0 ? getString(R.string.settings_save_path_ext_sdcard_format, i) : getString(R.string.settings_save_path_ext_sdcard);
			addStorageView(R.drawable.ic_storage_sdcard, hintText, removableStorages.get(i));
		}

		// When no storage is found, no button is checked and the tree is left as it was.
		if (storageContainer.getChildCount() > 0) {
			CheckedLinearLayout firstStorage = (CheckedLinearLayout) storageContainer.getChildAt(0);
			firstStorage.setChecked(true);

			String path = (String) firstStorage.getTag();
			IFile file = new LocalFile(path);
			IFile[] childFiles = file.listFiles(fileFilter);
			// A null parent makes populateTree clear the tree and list these files as roots.
			populateTree(null, childFiles);

			adapter.notifyDataSetChanged();

		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Only a grant of the one requested permission loads storage; an empty result array,
            // as from a cancelled request, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onTick();
            }
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	public final void populateTree(IFile managerFile, IFile[] children) {
		// Sorts the caller's array in place: directories first, then names A to Z ignoring case.
		Arrays.sort(children, new FileNameComparator());

		treeManager.expandDirectChildren(managerFile);
		if (managerFile == null) {
			treeManager.clear();
		}

		// Removes the subtrees under managerFile and all its siblings. Opening a folder therefore
		// closes any other open folder at the same level, and relisting a folder does not add its
		// children twice.
		List<IFile> mChildren = treeManager.getChildren(treeManager.getParent(managerFile));
		for (IFile childManagedFile : mChildren) {
			treeManager.removeChildrenRecursively(childManagedFile);
		}

		List<IFile> childList = new ArrayList<IFile>();
		childList.addAll(Arrays.asList(children));
		treeManager.addChildren(managerFile, childList);
	}
}
