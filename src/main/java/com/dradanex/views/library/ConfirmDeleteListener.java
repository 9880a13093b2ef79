/*
 * Confirm button of the delete-task dialog: it opens a progress fragment that performs the removal
 * of the task held by the owning fragment.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteTaskDialogFragment fragment;
    final CheckBox checkBox;

    ConfirmDeleteListener(DeleteTaskDialogFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The checkbox is read at click time, not when the dialog was built, so the user's last
        // toggle decides whether the task's downloaded files are deleted as well.
        DeleteTaskProgressFragment dialogFragment = DeleteTaskProgressFragment.newInstance(
            fragment.taskInfo.getTaskHash(), checkBox.isChecked());
        dialogFragment.show(fragment.getFragmentManager(), "delete progress");
    }
}
