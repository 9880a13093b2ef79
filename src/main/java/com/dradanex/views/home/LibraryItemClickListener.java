/*
 * Turns taps on rows of the online task list into actions. Each row handler moves the adapter's
 * cursor to the tapped position and rebuilds a TaskInfo from that row through TaskProvider. It
 * then opens the detail screen, plays the main file (asking first when it may not play well),
 * passes the task to the presenter for a status change, opens the members screen, or opens the
 * file in a matching app. In group test mode the group handler skips the cursor and opens a test
 * screen instead.
 */
package com.dradanex.views.home;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.adapter.OnlineLibraryAdapter;
import com.dradanex.group.GroupSettings;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.group.test.BroadcastTestActivity;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.AddUrlActivity;
import com.dradanex.views.explore.FileTypeHelper;
import com.dradanex.views.explore.MimeTypeResolver;
import com.dradanex.views.library.MembersActivity;
import com.dradanex.views.library.TaskDetailActivity;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.widget.Toast;

final class LibraryItemClickListener implements OnlineLibraryAdapter.ItemClickListener {
    /**
     * The listener keeps no state of its own; it reads the fragment's package-private adapter and
     * presenter on every tap.
     */
    final OnlineLibraryFragment fragment;

    LibraryItemClickListener(OnlineLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onContentClick(int n) {
        Cursor cursor = fragment.adapter.cursor;
        // moveToPosition returns false for a position outside 0 to count-1, and then the tap does
        // nothing.
        if (cursor.moveToPosition(n)) {
            TaskInfo task = TaskProvider.taskFromCursor(cursor);
            Intent i = TaskDetailActivity.newIntent(fragment.getContext(), task);
            fragment.startActivity(i);
        }
    }

    @Override
    public void onPlayClick(int n) {
        Cursor cursor = fragment.adapter.cursor;
        if (cursor.moveToPosition(n)) {
            TaskInfo task = TaskProvider.taskFromCursor(cursor);
            // If no main file is selected, the play tap does nothing.
            TorrentFile mainFile = TorrentTaskUtil.selectMainFile(task);
            if (mainFile != null) {
                // The warning appears only when the file is incomplete and not flagged good for
                // its index. The fragment's onActivityResult writes that flag after a playback
                // session.
                if (!mainFile.isDownloaded() && !task.isFilePlayGood(mainFile.getIndex())) {
                    // The positive button makes the same showTaskFile call through
                    // ConfirmPlayClickListener. The negative button only dismisses the dialog.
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
    }

    /**
     * The presenter decides from the task's current status what a download tap means.
     */
    @Override
    public void onDownloadClick(int n) {
        Cursor cursor = fragment.adapter.cursor;
        if (cursor.moveToPosition(n)) {
            TaskInfo task = TaskProvider.taskFromCursor(cursor);
            ((TaskListPresenter) fragment.presenter).handleTaskStatus(task);
        }
    }

    @Override
    public void onGroupClick(int n) {
        // In group test mode, every group tap opens the broadcast test screen, whatever the row.
        if (GroupSettings.getInstance(fragment.getContext()).isGroupTest()) {
            fragment.startActivity(new Intent(fragment.getContext(), BroadcastTestActivity.class));
        } else {
            Cursor cursor = fragment.adapter.cursor;
            if (cursor.moveToPosition(n)) {
                TaskInfo task = TaskProvider.taskFromCursor(cursor);
                // HTTP tasks get only an explanatory dialog. Every other task type opens the
                // members screen.
                if (task.getTaskType() == ShpManager.TaskType.HTTP) {
                    new AlertDialog.Builder(fragment.getActivity())
                            .setMessage(R.string.task_http_not_support_cooperation)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    Intent i = MembersActivity.createIntent(fragment.getContext(), task);
                    fragment.startActivity(i);
                    // The coop guide flag is written only while it is still unset, so later visits
                    // leave it alone.
                    if (!XApplication.getInstance().settings.isTaskCoopGuide()) {
                        XApplication.getInstance().settings.putBoolean2("task_coop_guide", true);
                    }
                }
            }
        }
    }

    @Override
    public void onOpenClick(int n) {
        Cursor cursor = fragment.adapter.cursor;
        if (cursor.moveToPosition(n)) {
            TaskInfo task = TaskProvider.taskFromCursor(cursor);
            TorrentFile file = TorrentTaskUtil.selectMainFile(task);
            // With no main file, a placeholder is built from the task's name and lengths, so the
            // path and type lookups below still have a file to work on.
            if (file == null) {
                file = new TorrentFile();
                file.setName(task.getName());
                file.setSavePath("");
                file.setAbsolutePath(task.getName());
                file.setDoneLength(task.selectedDoneLength());
                file.setLength(task.getLength());
            }
            String fullPath = "file://" + TorrentTaskUtil.getFullPath(task, file);
            // Torrent files are handed back to this app's AddUrlActivity instead of an outside
            // viewer.
            if (FileTypeHelper.isTorrentFile(file)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setClass(fragment.getContext(), AddUrlActivity.class);
                i.setData(Uri.parse(fullPath));
                fragment.startActivity(i);
            } else {
                String mimeType = MimeTypeResolver.getInstance().getMimeType(file);
                Intent i = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK starts the viewer in its own task. If no app handles the MIME type, the
                // exception is caught and a toast is shown.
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
    }
}
