/*
 * Shows a dialog with the properties of one file, laid out as a table. onCreate reads the path
 * from the fragment arguments and keeps a File for it. It then copies duration, width and height
 * from the first media provider row whose path matches. onCreateDialog inflates the layout and
 * stores its table, then fills it through addTitle and addRow. Rows appear in the order those
 * calls are made.
 */
package com.dradanex.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.provider.MediaContract;
import com.dradanex.util.FormatUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MediaPropertyDialog extends DialogFragment {
	private File file;
	/**
	 * These keep their default of 0 when the provider has no matching row, so the dialog then
	 * shows 0*0 and a zero duration.
	 */
	private long duration;
	private int width;
	private int height;

	/**
	 * Set in onCreateDialog before any addTitle or addRow call, because both append to it.
	 */
	private TableLayout tableLayout;

	/**
	 * Use this to create dialog instance.
	 */
	public static MediaPropertyDialog newInstance(String path) {
		MediaPropertyDialog mpd = new MediaPropertyDialog();
		Bundle args = new Bundle();
		args.putString("extra.path", path);
		mpd.setArguments(args);
		return mpd;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an instance built through newInstance. Without it there is no arguments bundle to
		// read from.
		String filePath = getArguments().getString("extra.path");
		file = new File(filePath);
		ContentResolver resolver = getContext().getContentResolver();
		Cursor cursor = null;
		try {
			// The path is passed as a bound selection argument rather than spliced into the text.
			// Only the first matching row is read.
			cursor = resolver.query(MediaContract.Medias.CONTENT_URI, null, "path=?",
					new String[] { filePath }, null);
			if (cursor != null && cursor.moveToFirst()) {
				duration = cursor
						.getLong(cursor.getColumnIndex("duration"));
				width = cursor.getInt(cursor.getColumnIndex("width"));
				height = cursor.getInt(cursor.getColumnIndex("height"));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_media_property, null);
		tableLayout = (TableLayout) v.findViewById(R.id.tablayout);
		// file category
		addTitle(getString(R.string.media_property_file));
		addRow(getString(R.string.media_property_file), file.getName());
		addRow(getString(R.string.media_property_localtion), file.getParent());
		// File.length returns 0 for a file that does not exist. The same holds for lastModified
		// below, which then gives the epoch date.
		addRow(getString(R.string.media_property_size), FormatUtil.formatSize(file
				.length()));
		Date date = new Date(file.lastModified());
		// The date pattern comes from a string resource. The formatter uses the default locale.
		SimpleDateFormat format = new SimpleDateFormat(
				getString(R.string.media_property_date_format));
		String formatDate = format.format(date);
		addRow(getString(R.string.media_property_date), formatDate);
		// media category
		addTitle(getString(R.string.media_property_media));
		// Shown as width*height, for example 1920*1080.
		addRow(getString(R.string.media_property_resolution), width + "*"
				+ height);
		// The stored duration is divided by 1000 with integer division before formatting, so 90500
		// becomes 90.
		addRow(getString(R.string.media_property_duration),
				FormatUtil.formatDuration(duration / 1000));
		// The positive button has no listener, so pressing it only closes the dialog.
		return new AlertDialog.Builder(getActivity()).setTitle(file.getName())
				.setView(v).setPositiveButton(R.string.sure, null).create();
	}

	/**
	 * Adds a section heading at 17sp. The 10dp top and 4dp left margins are converted to pixels
	 * and truncated, so at density 2.0 they become 20px and 8px.
	 */
	private void addTitle(String title) {
		TextView titleView = new TextView(getContext());
		titleView.setTextSize(17);
		titleView.setTextColor(Color.parseColor("#333333"));
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		params.topMargin = topMargin;
		params.leftMargin = leftMargin;
		titleView.setLayoutParams(params);
		titleView.setText(title);
		tableLayout.addView(titleView);
	}

	/**
	 * Adds a two-column row of label and value, both at 14sp, with a 5dp gap above the row. The
	 * label gets a 15dp left margin. The value gets 10dp on the left and 5dp on the right.
	 */
	private void addRow(String title, String value) {
		TableRow tableRow = new TableRow(getContext());
		int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		TableLayout.LayoutParams rowparams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		rowparams.topMargin = topMargin;
		tableRow.setLayoutParams(rowparams);

		TextView titleView = new TextView(getContext());
		titleView.setTextSize(14);
		titleView.setTextColor(Color.parseColor("#666666"));
		TableRow.LayoutParams titleParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		int titleLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		titleParams.leftMargin = titleLeftMargin;
		titleView.setLayoutParams(titleParams);
		titleView.setText(title);
		tableRow.addView(titleView);

		TextView valueView = new TextView(getContext());
		valueView.setTextSize(14);
		valueView.setTextColor(Color.parseColor("#666666"));
		TableRow.LayoutParams valueParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		int valueLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int valueRightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		valueParams.leftMargin = valueLeftMargin;
		valueParams.rightMargin = valueRightMargin;
		valueView.setLayoutParams(valueParams);
		valueView.setText(value);
		tableRow.addView(valueView);

		tableLayout.addView(tableRow);
	}
}
