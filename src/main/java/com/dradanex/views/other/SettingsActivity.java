/*
 * Settings screen for playback, subtitles, file listing, transfer limits, task count and save
 * location. The player and subtitle switches are read once in onCreate from a fresh SubtitlePrefs
 * and written back by their handlers. The other values come from AppPreferences and are read again
 * in onResume, so they refresh each time the screen returns. The limit, task and path rows open
 * dialogs whose listener is given this activity, and onTick turns the stored save path into a
 * label.
 */
package com.dradanex.views.other;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dradanex.R;
import com.dradanex.holder.BoolHolder;
import com.dradanex.ui.DownloadLimitDialog;
import com.dradanex.ui.StoragePathDialog;
import com.dradanex.ui.TaskNumDialog;
import com.dradanex.ui.UploadLimitDialog;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.StorageUtil;
import com.dradanex.views.ToolbarActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SettingsActivity extends ToolbarActivity {

	@BindView(R.id.cb_hw_decoder)
	CheckBox cbHwDecoder;
	@BindView(R.id.cb_play_last_pos)
	CheckBox cbPlayLastPos;
	@BindView(R.id.cb_auto_search_subtitle)
	CheckBox cbAutoSearchSubtitle;
	@BindView(R.id.cb_auto_translate_subtitle)
	CheckBox cbAutoTranslateSubtitle;
	@BindView(R.id.cb_filter_hidden)
	CheckBox cbFilteHiddenFiles;
	@BindView(R.id.tv_download_limit)
	TextView tvDownloadLimit;
	@BindView(R.id.tv_upload_limit)
	TextView tvUploadLimit;
	@BindView(R.id.tv_save_path)
	TextView tvSavePath;
	@BindView(R.id.tv_task_num)
	TextView tvTaskNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Binding first also attaches the checked-change handlers, so the setChecked calls below
		// may fire them and write the values just read back.
		ButterKnife.bind(this);

		tv.danmaku.ijk.media.example.settings.SubtitlePrefs subtitlePrefs = new tv.danmaku.ijk.media.example.settings.SubtitlePrefs(this.getApplicationContext());
		boolean hwDecoderEnabled = subtitlePrefs.isHwDecoderEnabled();
		boolean lastPositionEnabled = subtitlePrefs.isPlayLastPosition();
		boolean autoSearchSubtitleEnabled = subtitlePrefs.isAutoSearchSubtitle();
		boolean autoTranslateSubtitleEnabled = subtitlePrefs.isAutoTranslateSubtitle();
		cbHwDecoder.setChecked(hwDecoderEnabled);
		cbPlayLastPos.setChecked(lastPositionEnabled);
		cbAutoSearchSubtitle.setChecked(autoSearchSubtitleEnabled);
		cbAutoTranslateSubtitle.setChecked(autoTranslateSubtitleEnabled);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read in onResume rather than onCreate, so the shown values are fetched again whenever
		// the activity comes back to the front.
		AppPreferences settings = AppPreferences.getInstance(this.getApplicationContext());
		boolean filterHiddenFiles = settings.isFilterHiddenFiles();
		long downloadLimit = settings.getDownloadLimit();
		long uploadLimit = settings.getUploadLimit();
		int maxTask =  settings.getMaxRunningTask();

		// If this changes the box's state, onFilterHiddenChanged runs and also posts a BoolHolder.
		cbFilteHiddenFiles.setChecked(filterHiddenFiles);
		tvDownloadLimit.setText(DownloadLimitDialog.formatSpeed(downloadLimit));
		// The upload limit is also formatted with the download dialog's formatSpeed.
		tvUploadLimit.setText(DownloadLimitDialog.formatSpeed(uploadLimit));
		tvTaskNum.setText(String.valueOf(maxTask));

		// Refreshes the save-path label on each resume as well.
		onTick();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Respond to the action bar's Up/Home button
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@OnCheckedChanged(R.id.cb_hw_decoder)
	void onHwDecoderChanged(boolean b) {
		tv.danmaku.ijk.media.example.settings.SubtitlePrefs subtitlePrefs = new tv.danmaku.ijk.media.example.settings.SubtitlePrefs(this.getApplicationContext());
		// Each handler builds its own SubtitlePrefs and writes through its prefs field; apply
		// saves in the background and returns no result.
		subtitlePrefs.prefs.edit().putBoolean("pref.use_hw_decoer", b).apply();
	}

	@OnCheckedChanged(R.id.cb_play_last_pos)
	void onPlayLastPosChanged(boolean b) {
		tv.danmaku.ijk.media.example.settings.SubtitlePrefs subtitlePrefs = new tv.danmaku.ijk.media.example.settings.SubtitlePrefs(this.getApplicationContext());
		subtitlePrefs.prefs.edit().putBoolean("pref.play_last_position", b).apply();
	}

	@OnCheckedChanged(R.id.cb_auto_search_subtitle)
	void onAutoSearchSubtitleChanged(boolean b) {
		tv.danmaku.ijk.media.example.settings.SubtitlePrefs subtitlePrefs = new tv.danmaku.ijk.media.example.settings.SubtitlePrefs(this.getApplicationContext());
		subtitlePrefs.prefs.edit().putBoolean("pref.auto_search_subtitle", b).apply();
	}

	@OnCheckedChanged(R.id.cb_auto_translate_subtitle)
	void onAutoTranslateSubtitleChanged(boolean b) {
		tv.danmaku.ijk.media.example.settings.SubtitlePrefs subtitlePrefs = new tv.danmaku.ijk.media.example.settings.SubtitlePrefs(this.getApplicationContext());
		subtitlePrefs.prefs.edit().putBoolean("pref.auto_translate_subtitle", b).apply();
	}

	@OnCheckedChanged(R.id.cb_filter_hidden)
	void onFilterHiddenChanged(boolean b) {
		AppPreferences settings = AppPreferences.getInstance(this.getApplicationContext());
		settings.putBoolean2("filte_hidden_files", b);
		// A sticky post keeps this BoolHolder on the default EventBus, so a subscriber that
		// registers later still gets the latest filter state.
		EventBus.getDefault().postSticky(new BoolHolder(b));
	}

	@OnClick(R.id.download_limit)
	void onDownloadLimitClicked() {
		DownloadLimitDialog downloadLimitDialog = new DownloadLimitDialog();
		// Set on the new dialog before it is shown.
		downloadLimitDialog.listener = new DownloadLimitRefresher(this);
		downloadLimitDialog.show(getSupportFragmentManager(), "download limit dialog");
	}

	@OnClick(R.id.upload_limit)
	void onUploadLimitClicked() {
		UploadLimitDialog uploadLimitDialog = new UploadLimitDialog();
		uploadLimitDialog.listener = new UploadLimitRefresher(this);
		uploadLimitDialog.show(getSupportFragmentManager(), "upload limit dialog");
	}

	@OnClick(R.id.task_num)
	void onTaskNumClicked() {
		TaskNumDialog taskNumDialog = new TaskNumDialog();
		taskNumDialog.listener = new TaskNumRefresher(this);
		taskNumDialog.show(getSupportFragmentManager(), "task num dialog");
	}

	@OnClick(R.id.save_path)
	void onSavePathClicked() {
		StoragePathDialog storagePathDialog = new StoragePathDialog();
		storagePathDialog.onClickListener = new SettingsDialogClickListener(this);
		storagePathDialog.show(getSupportFragmentManager(), "storage dialog");
	}

	/**
	 * Maps the stored save path to a label. A path equal to the external storage path shows the
	 * inner-storage text. Otherwise the path is looked up among the removable paths: index 0 gives
	 * the plain sdcard label, and a later index i gives the numbered format with i + 1, so the
	 * third entry (i = 2) shows 3. If no entry matches, the label is left as it was. sp is
	 * dereferenced, so getSaveStorage must not return null.
	 */
	final void onTick() {
		AppPreferences ap = AppPreferences.getInstance(getApplicationContext());
		String insideStorage = StorageUtil.getExternalStoragePath();
		String sp = ap.getSaveStorage();
		if (!sp.equals(insideStorage)) {
			List<String> strings = StorageUtil.getRemovableStoragePaths(this);
			for (int i = 0; i < strings.size(); i++) {
				if (sp.equals(strings.get(i))) {
					if (i > 0) {
						tvSavePath.setText(getString(R.string.settings_save_path_ext_sdcard_format, i + 1));
					} else {
						tvSavePath.setText(R.string.settings_save_path_ext_sdcard);
					}
					// Stops at the first match, so a path listed twice takes the lower index.
					break;
				}
			}
		} else {
			tvSavePath.setText(R.string.settings_save_path_inner_storage);
		}
	}

}
