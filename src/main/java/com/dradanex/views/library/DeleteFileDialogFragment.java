/*
 * Deletes one file in the background while a modal, indeterminate progress dialog is shown.
 * newInstance stores the path in the arguments, onCreate starts the task, and onCreateDialog
 * builds the spinner. When the task finishes, it dismisses the dialog and shows a result toast.
 * The destroyed flag is shared between the fragment's lifecycle and the task's completion
 * callback, so a finished task never touches a fragment that is already gone.
 */
package com.dradanex.views.library;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.dradanex.R;
import com.dradanex.provider.MediaProvider;

import java.io.File;

public final class DeleteFileDialogFragment extends DialogFragment {
    private DeleteFileTask deleteTask;
    private boolean destroyed = false;

    public static DeleteFileDialogFragment newInstance(String path) {
        DeleteFileDialogFragment fragment = new DeleteFileDialogFragment();
        Bundle args = new Bundle();
        args.putString("extra.path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Reset before anything else so that a recreated instance accepts its own task's result.
        destroyed = false;
        super.onCreate(savedInstanceState);
        String path = getArguments().getString("extra.path");
        deleteTask = new DeleteFileTask();
        deleteTask.execute(path);
    }

    @Override
    public final Dialog onCreateDialog(Bundle instanceState) {
        // Neither back-press nor outside taps can close the spinner; only the task's dismiss
        // removes it.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.delete_progress_message));
        return dialog;
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        // cancel(false) lets a running delete finish but suppresses onPostExecute, so no dismiss
        // or toast follows teardown.
        if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTask.cancel(false);
        }
        super.onDestroy();
    }

    private final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String path = params[0];
            File file = new File(path);
            boolean result = true;
            // A file that is already missing counts as success (result stays true), so its media
            // provider entry is still removed.
            if (file.exists()) {
                result = file.delete();
            }
            if (result) {
                MediaProvider.deleteByPath(getContext(), path);
            }

            // The recent-media entry is keyed by a file URI built from the absolute path, and it
            // is removed whether or not the delete succeeded.
            String currentUri = "file://" + file.getAbsolutePath();
            tv.danmaku.ijk.media.example.content.RecentMediaStore recentMediaStore =
                new tv.danmaku.ijk.media.example.content.RecentMediaStore(getContext());
            recentMediaStore.delete(currentUri);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Guards dismiss and getContext against a fragment that has been torn down since the
            // task started.
            if (!destroyed) {
                dismiss();
                if (aBoolean) {
                    Toast.makeText(getContext(), R.string.delete_file_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.delete_file_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
