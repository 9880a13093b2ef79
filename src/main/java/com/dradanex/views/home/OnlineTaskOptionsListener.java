/*
 * Carries out the choices from the online task options menu for one task. Open, play, copy URL,
 * share, delete and timer act directly through the fragment's context and its activity launches.
 * Download and pause both go to the presenter's handleTaskStatus, which picks the action from the
 * task's status. The timer screen is started for result with code 1, and the fragment's
 * onActivityResult applies what it returns.
 */
package com.dradanex.views.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dradanex.R;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.AddUrlActivity;
import com.dradanex.views.explore.FileTypeHelper;
import com.dradanex.views.explore.MimeTypeResolver;
import com.dradanex.views.library.DeleteTaskDialogFragment;
import com.dradanex.views.library.MembersActivity;
import com.dradanex.views.library.TaskOptionsMenu;
import com.dradanex.views.library.TaskTimerActivity;

import android.content.ActivityNotFoundException;
import android.net.Uri;

final class OnlineTaskOptionsListener implements TaskOptionsMenu.TaskOptionsListener {
    final OnlineLibraryFragment fragment;

    OnlineTaskOptionsListener(OnlineLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpen(TaskInfo task) {
        // This is the same fallback as the list's open button. A task without a main file is
        // opened as one file named after the task, with the task's done and total lengths.
        TorrentFile file = TorrentTaskUtil.selectMainFile(task);
        if (file == null) {
            file = new TorrentFile();
            file.setName(task.getName());
            file.setSavePath("");
            file.setAbsolutePath(task.getName());
            file.setDoneLength(task.selectedDoneLength());
            file.setLength(task.getLength());
        }
        String fullPath = "file://" + TorrentTaskUtil.getFullPath(task, file);
        // Torrent files go to AddUrlActivity. Anything else goes to any viewer for its MIME type,
        // and a toast appears when no viewer exists.
        if (FileTypeHelper.isTorrentFile(file)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClass(fragment.getContext(), AddUrlActivity.class);
            i.setData(Uri.parse(fullPath));
            fragment.startActivity(i);
        } else {
            String mimeType = MimeTypeResolver.getInstance().getMimeType(file);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse(fullPath), mimeType);
            try {
                fragment.startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(fragment.getContext(), R.string.open_file_activity_not_found, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onCopyUrl(TaskInfo task) {
        String url = task.getUrl();
        ClipboardManager clipboard = (ClipboardManager) fragment
                .getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the URL as plain text with a null label, then confirms with a toast.
        ClipData data = ClipData.newPlainText(null, url);
        clipboard.setPrimaryClip(data);
        Toast.makeText(fragment.getContext(), R.string.copy_uri_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShare(TaskInfo task) {
        // Share opens the same members screen as the list's group button.
        Intent i = MembersActivity.createIntent(fragment.getContext(), task);
        fragment.startActivity(i);
    }

    @Override
    public void onPlay(TaskInfo task) {
        TorrentFile mainFile = TorrentTaskUtil.selectMainFile(task);
        if (mainFile != null) {
            // Same rule as the list's play button: the warning appears only when the file is
            // incomplete and not flagged good for its index. With no main file, nothing happens.
            if (!mainFile.isDownloaded() && !task.isFilePlayGood(mainFile.getIndex())) {
                new AlertDialog.Builder(fragment.getActivity())
                        .setMessage(R.string.task_play_not_good)
                        .setPositiveButton(R.string.task_play_not_good_sure, new ConfirmPlayClickListener(fragment, task))
                        .setNegativeButton(R.string.task_play_not_good_cancel, null)
                        .show();
            } else {
                ((TaskListPresenter) fragment.presenter).showTaskFile(task);
            }
        }
    }

    /**
     * Download and pause make the same call; the task's current status decides the result.
     */
    @Override
    public void onDownload(TaskInfo task) {
        ((TaskListPresenter) fragment.presenter).handleTaskStatus(task);
    }

    @Override
    public void onPause(TaskInfo task) {
        ((TaskListPresenter) fragment.presenter).handleTaskStatus(task);
    }

    @Override
    public void onDelete(TaskInfo task) {
        // Deletion is delegated to a dialog fragment shown on the fragment's manager under the tag
        // "delete dialog".
        DeleteTaskDialogFragment fragment2 = DeleteTaskDialogFragment.newInstance(task);
        fragment2.show(fragment.getFragmentManager(), "delete dialog");
    }

    @Override
    public void onTimer(TaskInfo task) {
        // Only the hash is passed. Request code 1 sends the result to the timer branch of
        // onActivityResult.
        Intent i = TaskTimerActivity.newIntent(fragment.getContext(),
                task.getTaskHash());
        fragment.startActivityForResult(i, 1);
    }
}
