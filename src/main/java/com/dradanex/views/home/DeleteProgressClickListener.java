/*
 * Dialog button handler that shows a DeleteFileDialogFragment for a path fixed when the listener
 * is built. It uses the LocalLibraryFragment's fragment manager and the tag "delete progress".
 */
package com.dradanex.views.home;

import android.content.DialogInterface;

import com.dradanex.views.library.DeleteFileDialogFragment;

final class DeleteProgressClickListener implements DialogInterface.OnClickListener {
    final LocalLibraryFragment fragment;
    final String path;

    DeleteProgressClickListener(LocalLibraryFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeleteFileDialogFragment.newInstance(this.path).show(fragment.getFragmentManager(), "delete progress");
    }
}
