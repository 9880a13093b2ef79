/*
 * Handles taps on rows in the file picker. A directory is listed through the activity's fileFilter
 * and its children are placed under it with populateTree. A file ends the picker and returns its
 * absolute path.
 */
package com.dradanex.views.explore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dradanex.model.IFile;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
    final SelectFileActivity activity;

    FileItemClickListener(SelectFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IFile file = activity.adapter.getFile(position);
        if (file.isDirectory()) {
            IFile[] files = file.listFiles(activity.fileFilter);

            activity.populateTree(file, files);
        } else {
            Intent data = new Intent();
            // The caller reads the path from the "extra.file_path" extra of the RESULT_OK intent;
            // onBackPressed then closes the activity so the result is delivered.
            data.putExtra("extra.file_path", file.getAbsolutePath());
            activity.setResult(Activity.RESULT_OK, data);
            activity.onBackPressed();
        }
    }
}
