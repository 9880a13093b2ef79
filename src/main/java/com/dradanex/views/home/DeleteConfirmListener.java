/*
 * Dialog button handler that ignores which button was pressed and opens a DeleteFileDialogFragment
 * for the stored file path, shown through the owning LocalMediaFragment's fragment manager under
 * the tag "delete progress".
 */
package com.dradanex.views.home;

import android.content.DialogInterface;

import com.dradanex.views.library.DeleteFileDialogFragment;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final LocalMediaFragment fragment;

    final String path;

    DeleteConfirmListener(LocalMediaFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DeleteFileDialogFragment dialog = DeleteFileDialogFragment.newInstance(this.path);
        dialog.show(this.fragment.getFragmentManager(), "delete progress");
    }
}
