/*
 * Holds the activity and file for one dialog. At click time it casts the activity's presenter to
 * TaskFilePresenter, so that screen's presenter must be one. The dialog and which arguments are
 * never read.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;

import com.dradanex.model.TorrentFile;

/**
 * Dialog button handler. Whichever button is pressed, it hands the file to the presenter's
 * shareFile.
 */
final class ConfirmPlayListener implements DialogInterface.OnClickListener {
    final TaskDetailActivity activity;
    final TorrentFile file;

    ConfirmPlayListener(TaskDetailActivity activity, TorrentFile file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((TaskFilePresenter) activity.presenter).shareFile(file);
    }
}
