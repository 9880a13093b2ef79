/*
 * Drives the app's screens under Robolectric with real transfers: an HTTP file served by an
 * in-process HttpServer and a three-file torrent written to external storage. Each step moves
 * between activities by reading the intent the previous one started and building the next activity
 * from it. AppDriver runs services and waits until TaskProvider reaches a state. The HTTP test
 * covers link validation, download, the list row, open, copy URL and delete. The torrent test
 * covers the picker, the add-task tree and its selection, start, share, pause and resume.
 */
package com.dradanex.views.add;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.views.AddUrlActivity;
import com.dradanex.views.explore.SelectFileActivity;
import com.dradanex.views.home.MainActivity;
import com.dradanex.views.home.OnlineLibraryFragment;
import com.dradanex.views.library.MembersActivity;
import com.dradanex.views.library.TaskDetailActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;

/**
 * Adding and managing downloads from the app's start, through the add-link screen, the add-task
 * file tree and the task list, with the engine stand-in doing the transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTaskTest {

    /**
     * Shared by both tests; stopAll in tearDown ends the tasks each test left running.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Only the HTTP test creates a server, hence the null check in tearDown.
     */
    private HttpServer server;

    @Before
    public void mountStorage() {
        // Both tests save or write under external storage, so it is mounted before each.
        AppDriver.mountStorage();
    }

    @After
    public void stopTasksAndServer() {
        app.stopAll();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void httpLinkDownloadsToTheEndAndIsDeletedWithItsFile() throws Exception {
        final byte[] body = new byte[300000];
        // Seed 1 makes the 300000 bytes the same on every run.
        new Random(1).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/movie.mp4", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            // try-with-resources closes the body and so completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/movie.mp4";

        // The add-link screen: an empty and an unknown link only get the code's messages.
        AddUrlActivity add = Robolectric.buildActivity(AddUrlActivity.class).setup().get();
        EditText edit = (EditText) add.findViewById(R.id.edt_uri);
        // A link of whitespace only counts as empty.
        edit.setText("   ");
        click(add.findViewById(R.id.btn_continue));
        assertEquals(add.getString(R.string.begin_add_task_empty), ShadowToast.getTextOfLatestToast());
        // An ftp link is reported invalid.
        edit.setText("ftp://127.0.0.1/movie.mp4");
        click(add.findViewById(R.id.btn_continue));
        assertEquals(add.getString(R.string.begin_add_task_invalid), ShadowToast.getTextOfLatestToast());
        // Neither rejected link opened another screen.
        assertNull(shadowOf(add).getNextStartedActivity());

        // An http link becomes a task at once and opens its detail screen.
        edit.setText(url);
        click(add.findViewById(R.id.btn_continue));
        // The add screen hands over to the task's detail screen and finishes itself.
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(add.isFinishing());

        // Polls the provider row by URL; the row may be null before the task is stored.
        app.waitUntil("the download finishes", () -> {
            TaskInfo task = TaskProvider.getTask(add, url);
            return task != null && task.getStatus() == TaskInfo.TaskStatus.FINISHED;
        });
        // The saved file is named movie.mp4, like the URL's last segment, under the app's save
        // path.
        File file = new File(XApplication.getInstance().savePath, "movie.mp4");
        // The whole 300000 bytes are on disk.
        assertEquals(body.length, file.length());

        // The task list shows the finished row at 100 %.
        OnlineLibraryFragment list = taskList();
        // The fragment's view and adapter appear only after the looper has run, hence the wait.
        app.waitUntil("the row is listed", () -> list.getView() != null
                && ((RecyclerView) list.getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        View row = row(list, 0);
        assertEquals("movie.mp4", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(add.getString(R.string.task_speed_finished),
                ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // A progress of 1.0 means the done length equals the total.
        assertEquals(1.0f, TaskProvider.getTask(add, url).getProgress(), 0.0001f);

        // Open hands the file to a viewer; copy URL puts the link on the clipboard.
        longPress(list, 0);
        AppDriver.chooseOption(add.getString(R.string.task_options_open));
        Intent open = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("file://" + file.getAbsolutePath(), open.getDataString());
        assertEquals("video/mp4", open.getType());
        longPress(list, 0);
        AppDriver.chooseOption(add.getString(R.string.task_options_copy_url));
        ClipboardManager clipboard = (ClipboardManager) add.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(add.getString(R.string.copy_uri_success), ShadowToast.getTextOfLatestToast());

        // Delete, downloaded files included: the row and the file go.
        longPress(list, 0);
        AppDriver.chooseOption(add.getString(R.string.task_options_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.cb_downloaded_files)).setChecked(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitUntil("the task is deleted", () -> TaskProvider.getTask(add, url) == null && !file.exists());
        assertEquals(add.getString(R.string.delete_file_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void torrentShowsItsTreeStartsWithTwoOfThreeFilesAndPausesAndResumes() throws Exception {
        // The Download folder under external storage, which the picker lists as a folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        // Files of 40000, 30000 and 500 bytes; the third sits in a subs folder, which gives four
        // tree rows.
        File torrent = AppDriver.writeTorrent(new File(folder, "show.torrent"),
                "show", new String[]{"one.mp4", "two.mp4", "subs/notes.srt"}, new long[]{40000, 30000, 500});
        // A non-torrent file that the picker must hide.
        assertTrue(new File(folder, "notes.txt").createNewFile());

        // Browse: the picker lists the storage's folders and only .torrent files, and hands back
        // the path of the one picked.
        AddUrlActivity add = Robolectric.buildActivity(AddUrlActivity.class).setup().get();
        click(add.findViewById(R.id.btn_browse));
        // Started for result; this intent is needed again to deliver the result back.
        Intent browse = shadowOf(add).getNextStartedActivityForResult().intent;
        SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class, browse).setup().get();
        FileTreeAdapterView files = new FileTreeAdapterView(picker);
        // Clicking the folder row opens it and lists its contents.
        files.click(files.indexOf("Download"));
        assertFalse(files.has("notes.txt"));
        // Clicking the torrent picks it and finishes the picker.
        files.click(files.indexOf("show.torrent"));
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the add screen, as the platform would.
        shadowOf(add).receiveResult(browse, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent next = shadowOf(add).getNextStartedActivity();
        // The add screen starts the next screen with the torrent's path in extra.uri.
        assertEquals(torrent.getAbsolutePath(), next.getStringExtra("extra.uri"));

        // The file tree: the three files and the subtitle's folder, all checked.
        AddTaskActivity addTask = Robolectric.buildActivity(AddTaskActivity.class, next).setup().get();
        FileTreeAdapterView tree = new FileTreeAdapterView(addTask);
        // Four rows, the three files plus the subs folder; the tree is filled later, so the test
        // waits for it.
        app.waitUntil("the tree shows the torrent", () -> tree.count() == 4);
        assertEquals("one.mp4", tree.label(0));
        TextView count = (TextView) addTask.findViewById(R.id.tv_selected_count);
        // The count says 3 because the folder row is not a file.
        assertEquals(addTask.getString(R.string.add_task_selected_count_format, 3), count.getText().toString());

        // Unchecking the first video beside the checked folder leaves two files, in the summary,
        // the stored task (the folder is no file) and the engine; the reloaded tree keeps it off.
        tree.check(tree.indexOf("one.mp4"));
        assertEquals(addTask.getString(R.string.add_task_selected_count_format, 2), count.getText().toString());
        TaskInfo task = onlyTask();
        // File indexes follow the torrent's order, so one.mp4 is 0 and the others are 1 and 2;
        // they are sorted because the stored order is not relied on.
        assertArrayEquals(new int[]{1, 2}, sorted(task.getFileIndexs()));
        // The row is drawn fresh from the adapter, and its first child's activated state is
        // expected off for the unchecked file.
        assertFalse(((android.view.ViewGroup) tree.row(tree.indexOf("one.mp4"))).getChildAt(0).isActivated());

        // Download starts it and returns to the task tab.
        addTask.findViewById(R.id.btn_download).performClick();
        // Download leaves for MainActivity.
        Intent home = shadowOf(addTask).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        app.waitUntil("the task runs", () -> onlyTask().isDownloading());
        // A running task has a positive id.
        assertTrue(onlyTask().getTaskId() > 0);

        // Share opens the members screen with the task.
        OnlineLibraryFragment list = taskList();
        longPress(list, 0);
        AppDriver.chooseOption(addTask.getString(R.string.task_options_share));
        Intent share = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(MembersActivity.class.getName(), share.getComponent().getClassName());
        // The task travels as a Parcelable under extra.task_info inside the bundle extra, and its
        // hash must match the stored task.
        TaskInfo shared = share.getBundleExtra("bundle").getParcelable("extra.task_info");
        assertEquals(onlyTask().getTaskHash(), shared.getTaskHash());

        // Pause, then resume, from the task options.
        longPress(list, 0);
        AppDriver.chooseOption(addTask.getString(R.string.task_options_pause));
        app.waitUntil("the task stops", () -> !onlyTask().isDownloading());
        // A paused task's id is negative.
        assertTrue(onlyTask().getTaskId() < 0);
        longPress(list, 0);
        AppDriver.chooseOption(addTask.getString(R.string.task_options_download));
        app.waitUntil("the task runs again", () -> onlyTask().isDownloading());
        // Resuming keeps the same two selected files.
        assertArrayEquals(new int[]{1, 2}, sorted(onlyTask().getFileIndexs()));
    }

    /** A tap; the butterknife buttons take the next one only after the main looper has run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] sorted(int[] indexes) {
        // Sorts a copy, leaving the task's array untouched.
        int[] copy = indexes.clone();
        java.util.Arrays.sort(copy);
        return copy;
    }

    private static TaskInfo onlyTask() {
        List<TaskInfo> tasks = TaskProvider.getAllTasks(RuntimeEnvironment.getApplication());
        // Fails unless exactly one task is stored.
        assertEquals(1, tasks.size());
        return tasks.get(0);
    }

    private OnlineLibraryFragment taskList() throws InterruptedException {
        // Each call builds a fresh MainActivity, and runServices then lets the list load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.runServices();
        // Searches the attached fragments for the task list rather than relying on a tab position.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OnlineLibraryFragment) {
                return (OnlineLibraryFragment) f;
            }
        }
        throw new AssertionError("no task list");
    }

    private static View row(OnlineLibraryFragment list, int position) {
        RecyclerView recycler = (RecyclerView) list.getView().findViewById(R.id.recycler_view);
        // Without a window the recycler has no size. Measuring it and laying it out at 1080x1920
        // makes it bind the visible rows, so a view holder exists.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        // A position outside the laid-out area has no holder and fails here.
        assertNotNull(holder);
        return holder.itemView;
    }

    private static void longPress(OnlineLibraryFragment list, int position) {
        // The long press goes to the row's content view.
        row(list, position).findViewById(R.id.content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The add-task screen's tree list, row by row as the adapter draws them. */
    private static final class FileTreeAdapterView {
        private final android.widget.ListView list;

        FileTreeAdapterView(Activity activity) {
            // The tree ListView in the given activity's layout.
            list = (android.widget.ListView) activity.findViewById(R.id.treeview);
        }

        private android.widget.ListAdapter adapter() {
            android.widget.ListAdapter adapter = list.getAdapter();
            // A ListView with header or footer views wraps its adapter; unwrapping keeps positions
            // aligned with the tree rows.
            return adapter instanceof android.widget.HeaderViewListAdapter
                    ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        }

        int count() {
            return adapter().getCount();
        }

        View row(int position) {
            // A newly inflated row from the adapter rather than the one on screen; it is used for
            // reading labels and as the view passed to clicks.
            return adapter().getView(position, null, list);
        }

        String label(int position) {
            return ((TextView) row(position).findViewById(R.id.file_label)).getText().toString();
        }

        boolean has(String name) {
            for (int i = 0; i < count(); i++) {
                if (name.equals(label(i))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the first row whose label matches, so duplicate labels give the first.
         */
        int indexOf(String name) {
            for (int i = 0; i < count(); i++) {
                if (name.equals(label(i))) {
                    return i;
                }
            }
            // A missing row fails the test at once.
            throw new AssertionError("no row " + name);
        }

        void click(int position) {
            // The position doubles as the item id.
            list.performItemClick(row(position), position, position);
            shadowOf(Looper.getMainLooper()).idle();
        }

        void check(int position) {
            // Taps the check view of a freshly drawn row, then idles so the selection change is
            // handled.
            row(position).findViewById(R.id.check).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
