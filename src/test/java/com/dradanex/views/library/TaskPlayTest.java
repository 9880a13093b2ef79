/*
 * Drives a torrent from the add screen to playback twice and checks the saved position. The add
 * screen's Play button starts VideoActivity with a local VOD URL, and the same URL must come back
 * when the file's play button in TaskDetailActivity's file tree is tapped and its confirm dialog
 * accepted. The player started for a result then seeks and backs out. Its result is delivered to
 * the detail screen, after which TaskProvider must hold the position for file index 1. UI steps
 * are followed by idling the main looper, since clicks and dialogs post their work there.
 */
package com.dradanex.views.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.views.add.AddTaskActivity;
import com.dradanex.views.add.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import tv.danmaku.ijk.media.example.activities.VideoActivity;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * Playing a torrent's video: from the add screen's Play, and from the task detail's file tree,
 * whose play result stores the position with the task.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskPlayTest {

    private final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage is mounted before anything else, since the test writes its torrent under
        // Environment.getExternalStorageDirectory().
        AppDriver.mountStorage();
        // the platform player is shadowed: every source is a 60 s clip; no online subtitle search
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref.auto_search_subtitle", false).commit();
    }

    @After
    public void stopTasks() {
        app.stopAll();
    }

    @Test
    public void torrentVideoStreamsFromAddScreenAndTaskDetailStoresThePosition() throws Exception {
        // notes.srt is file index 0 and movie.mp4 is index 1, which is why the URL ends in
        // /1/movie.mp4 and file index 1 is expected later; movie.mp4 is also the larger of the
        // two.
        File torrent = AppDriver.writeTorrent(new File(Environment.getExternalStorageDirectory(), "Download/show.torrent"),
                "show", new String[]{"notes.srt", "movie.mp4"}, new long[]{500, 40000});
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class,
                new Intent(context, AddTaskActivity.class).putExtra("extra.uri", torrent.getAbsolutePath())).setup().get();
        // The test polls until Play is enabled before clicking it.
        app.waitUntil("the torrent can be played", () -> add.findViewById(R.id.btn_play).isEnabled());

        // Play streams the main file through the engine's VOD URL
        add.findViewById(R.id.btn_play).performClick();
        Intent stream = shadowOf(add).getNextStartedActivity();
        String url = stream.getStringExtra("extra.video_uri");
        // The pattern requires the loopback host, any port, a numeric segment, then file index 1
        // and its name; the URL is kept to compare with the detail screen's request.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/vod/\\d+/1/movie\\.mp4"));
        playing(Robolectric.buildActivity(VideoActivity.class, stream).setup().get());

        // the task detail's play button on the file, confirmed while it is not downloaded
        TaskInfo task = TaskProvider.getAllTasks(context).get(0);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                TaskDetailActivity.newIntent(context, task)).setup().get();
        // Idle lets the detail screen fill its file tree before it is read.
        idle();
        ListView tree = (ListView) detail.findViewById(R.id.treeview);
        // The tree carries header views, so the file rows are read from the wrapped adapter, not
        // the list's own.
        android.widget.ListAdapter rows = ((HeaderViewListAdapter) tree.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // getView with a null convertView inflates a fresh row bound to item i, so clicking
            // its play icon runs the same listener the shown row would.
            android.view.View row = rows.getView(i, null, tree);
            if ("movie.mp4".equals(((TextView) row.findViewById(R.id.file_label)).getText().toString())) {
                row.findViewById(R.id.iv_play).performClick();
            }
        }
        // Idle so the confirm dialog is showing before its positive button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The detail screen starts the player for a result, which is how the position gets back to
        // the task.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(url, request.intent.getStringExtra("extra.video_uri"));
        assertEquals(task.getTaskHash(), request.intent.getStringExtra("extra.task_hash"));
        assertEquals(1, request.intent.getIntExtra("extra.file_index", -1));

        // played to 30 s and left: the task keeps 30 s for that file
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, request.intent).setup().get();
        // 30000 ms into the 60 s clip.
        playing(player).seekTo(30000);
        idle();
        player.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The player's result is handed to the detail screen by hand; this delivery is what makes
        // the task store the position.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        // seekTo took milliseconds but the stored position is expected in seconds: 30000 ms is
        // read back as 30.
        assertEquals(30, TaskProvider.getTask(context, task.getTaskHash()).getFilePlayPosition(1));
    }

    /**
     * Idles the main looper so the shadowed player finishes preparing, asserts playback has
     * started, and returns the view so callers can seek.
     */
    private static IjkVideoView playing(VideoActivity player) {
        idle();
        IjkVideoView video = (IjkVideoView) player.findViewById(R.id.video_view);
        assertTrue(video.isPlaying());
        return video;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
