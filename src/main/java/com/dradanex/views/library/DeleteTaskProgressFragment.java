/*
 * Removes a task in the background behind a non-cancellable progress dialog, optionally clearing
 * its media records first. newInstance packs the hash and the delete-files flag, and onCreate
 * starts DeleteTaskAsyncTask with them. doInBackground runs the media cleanup helpers and then
 * asks the task manager to remove the task. onPostExecute dismisses the dialog and shows a toast,
 * but only while the destroyed flag, set in onDestroy, is still false.
 */
package com.dradanex.views.library;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.MediaProvider;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.explore.FileTypeHelper;

import java.io.File;
import java.util.List;

public final class DeleteTaskProgressFragment extends DialogFragment {
    private DeleteTaskAsyncTask deleteTask;
    private boolean destroyed = false;

    public static DeleteTaskProgressFragment newInstance(String taskHash, boolean delFiles) {
        DeleteTaskProgressFragment fragment = new DeleteTaskProgressFragment();
        Bundle args = new Bundle();
        args.putString("extra.task_hash", taskHash);
        args.putBoolean("extra.del_files", delFiles);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String taskHash = args.getString("extra.task_hash");
        boolean delFiles = args.getBoolean("extra.del_files");
        deleteTask = new DeleteTaskAsyncTask();
        // The boolean is autoboxed into the Object varargs and unboxed again in doInBackground, so
        // the parameter order hash, flag must match there.
        deleteTask.execute(taskHash, delFiles);
    }

    @Override
    public final Dialog onCreateDialog(Bundle instanceState) {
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
        // A non-interrupting cancel: removal already in progress runs to the end, but its result
        // is not delivered to a destroyed fragment.
        if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTask.cancel(false);
        }
        super.onDestroy();
    }

    private final class DeleteTaskAsyncTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected final Boolean doInBackground(Object[] params) {
            String taskHash = (String) params[0];
            // Unboxing the second parameter would throw if a null were passed here; newInstance
            // always stores a primitive.
            boolean delFiles = (Boolean) params[1];
            StringBuilder msg = new StringBuilder();
            msg.append("taskHash: ").append(taskHash).append(", delFiles: ").append(delFiles);
            // Both cleanup helpers read the task's file list and save path from TaskProvider, and
            // they run before removeTaskByHash is called.
            if (delFiles) {
                deleteFileMedia(taskHash);
                deleteMediaUnderSavePath(taskHash);
            }

            // Success is whatever the task manager reports for the removal; the media cleanup
            // results do not affect it.
            boolean deleted = XApplication.getInstance().taskManager.removeTaskByHash(taskHash, delFiles);
            return deleted;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            StringBuilder msg = new StringBuilder();
            msg.append("delete result: ").append(result);
            // Skips dismiss and the toast once onDestroy has run, since getContext may no longer
            // be usable.
            if (!destroyed) {
                dismiss();
                if (result) {
                    Toast.makeText(getContext(), R.string.delete_file_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.delete_file_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * For each file of the task that FileTypeHelper classifies as media, it deletes the
         * recent-media entry keyed by the file URI of its full path. A task missing from
         * TaskProvider is skipped silently.
         */
        private void deleteFileMedia(String taskHash) {
            TaskInfo taskInfo = TaskProvider.getTask(getContext(), taskHash);
            if (taskInfo != null) {
                TorrentFile[] files = taskInfo.getFiles();
                for (TorrentFile file : files) {
                    if (FileTypeHelper.isMediaFile(file)) {
                        String fullPath = TorrentTaskUtil.getFullPath(taskInfo, file);
                        String currentUri = "file://" + fullPath;
                        tv.danmaku.ijk.media.example.content.RecentMediaStore recentMediaStore =
                            new tv.danmaku.ijk.media.example.content.RecentMediaStore(getContext());
                        recentMediaStore.delete(currentUri);
                    }
                }
            }
        }

        /**
         * Builds savePath/name as a prefix and deletes every MediaProvider path starting with it.
         * If either part is null, nothing is removed.
         */
        private void deleteMediaUnderSavePath(String taskHash) {
            TaskInfo taskInfo = TaskProvider.getTask(getContext(), taskHash);
            if (taskInfo != null) {
                String savePath = null;
                if (taskInfo.getSavePath() != null && taskInfo.getName() != null) {
                    // Joining a save path that ends in a slash doubles it; for example,
                    // "/sdcard/dl/" and "Movie" give "/sdcard/dl//Movie", which is collapsed to
                    // "/sdcard/dl/Movie" so it matches stored paths.
                    savePath = (taskInfo.getSavePath() + File.separator + taskInfo.getName()).replace("//", "/");
                }
                if (savePath != null) {
                    List<String> paths = MediaProvider.getPaths(getContext());
                    for (String path : paths) {
                        // A plain prefix test, so entries for files in nested folders under the
                        // task's directory are removed as well.
                        if (path.startsWith(savePath)) {
                            MediaProvider.deleteByPath(getContext(), path);
                        }
                    }
                }
            }
        }
    }
}
