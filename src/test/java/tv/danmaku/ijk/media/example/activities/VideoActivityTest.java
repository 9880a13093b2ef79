/*
 * Drives VideoActivity under Robolectric with a 4096-byte file in a temporary folder as its
 * source; ShadowMediaPlayer reports every source as 60 s, so positions and durations can be
 * checked exactly. Time moves only through the main looper: idle runs what is due, and play
 * advances the clock by a given span, with the shadow player's position moving along. containsText
 * searches a view tree for an exact text, and swipe sends a down, five moves and an up along a
 * straight line. The tests cover playback and seeking, pausing, aspect ratio, the info dialog,
 * decoder switching, resuming at the saved position, gesture seeking and brightness, the screen
 * lock, and a start with no URI.
 */
package tv.danmaku.ijk.media.example.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.example.content.RecentMediaStore;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.PlayerInfoUtil;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so no video file
     * carries over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    private File video;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // The content is 4096 zero bytes; the played length comes from the media info set below,
        // not from the file.
        video = folder.newFile("movie.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[4096]);
        out.close();
        // the platform player is shadowed: every source is a 60 s clip, prepared at once
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // no online subtitle search from these tests (VideoSubtitleTest searches a local stand-in)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref.auto_search_subtitle", false).commit();
    }

    /**
     * Runs all work that is due now on the main looper without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock ahead and runs what comes due; while playing, the shadow
     * player counts this as playing time.
     */
    static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly; a
     * partial match does not count.
     */
    static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void playsSeeksPausesAndResumesWhereItWasLeft() {
        String url = Uri.fromFile(video).toString();
        // createIntent builds the start intent from the file URI and the title.
        Intent intent = VideoActivity.createIntent(context, url, "Movie");
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();
        IjkVideoView videoView = activity.videoView;
        idle();
        assertTrue(videoView.isPlaying());
        // 60000 is the clip length set in setUp.
        assertEquals(60000, videoView.getDuration());

        int start = videoView.getCurrentPosition();
        play(2000);
        // While playing, 2000 ms of clock adds exactly 2000 ms to the position.
        assertEquals(start + 2000, videoView.getCurrentPosition());
        videoView.seekTo(30000);
        idle();
        assertEquals(30000, videoView.getCurrentPosition());

        // the controller's play/pause button pauses
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(videoView.isPlaying());
        play(1000);
        // While paused, a second of clock leaves the position at 30000.
        assertEquals(30000, videoView.getCurrentPosition());

        // aspect ratio: inside -> stretch, stored as the ratio itself
        shadowOf(activity).clickMenuItem(R.id.action_toggle_aspect);
        // One toggle stores AR_MATCH_PARENT itself, and the next toggle would move to
        // AR_ASPECT_WRAP_CONTENT.
        assertEquals(IjkVideoView.AR_MATCH_PARENT,
                PreferenceManager.getDefaultSharedPreferences(context).getInt("pref.aspect_ratio", -1));
        assertEquals(IjkVideoView.AR_ASPECT_WRAP_CONTENT, videoView.getNextAspectRatio());

        // media information
        shadowOf(activity).clickMenuItem(R.id.action_show_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(containsText(dialog.getWindow().getDecorView(), "IjkMediaPlayer"));
        // 01:00 is the 60 000 ms duration shown as minutes and seconds.
        assertTrue(containsText(dialog.getWindow().getDecorView(), "01:00"));
        dialog.dismiss();

        // hardware decoding (the default) switched to software reopens the video where it was
        assertEquals("1", PlayerInfoUtil.getIjkMediaPlayer(videoView.mediaPlayer).getOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec"));
        shadowOf(activity).clickMenuItem(R.id.action_toggle_media_codec);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 selects software decoding; idling lets the video reopen before the option and the
        // position are read.
        idle();
        assertEquals("0", PlayerInfoUtil.getIjkMediaPlayer(videoView.mediaPlayer).getOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec"));
        assertEquals(30000, videoView.getCurrentPosition());

        // back returns the position
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the position under extra.last_timestamp; the -1 default would show it
        // is missing.
        assertEquals(30000, shadowOf(activity).getResultIntent().getLongExtra("extra.last_timestamp", -1));
        controller.pause().stop().destroy();
        // RecentMediaStore keeps the last position per URL after the activity is destroyed.
        assertEquals(30000, new RecentMediaStore(context).getLastPosition(url));

        // the next start resumes there, the aspect ratio too
        activity = Robolectric.buildActivity(VideoActivity.class, VideoActivity.createIntent(context, url, "Movie")).setup().get();
        idle();
        assertTrue(activity.videoView.isPlaying());
        // The resumed position is allowed 100 ms of drift from 30000.
        assertEquals(30000, activity.videoView.getCurrentPosition(), 100);
        // The aspect ratio stored by the first run is applied on the next start.
        assertEquals(IjkVideoView.AR_MATCH_PARENT, activity.videoView.currentAspectRatio);
    }


    /**
     * Points are spaced 10 ms apart; move i of 5 lies at fraction i/5 of the way, so a swipe from
     * 0.3 to 0.4 of the width advances 0.02 of the width per step, and the up lands on the target
     * 60 ms after the down.
     */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void swipesSeekAndSetBrightnessLockKeepsThePlayerOpen() {
        String url = Uri.fromFile(video).toString();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.createIntent(context, url, "Movie")).setup().get();
        idle();
        // The controls bar's parent is the view that receives the gestures; after setup it is laid
        // out, so it has a width.
        View overlay = activity.findViewById(R.id.controls_bar).getParent() instanceof View
                ? (View) activity.findViewById(R.id.controls_bar).getParent() : null;
        int width = overlay.getWidth();
        assertTrue(width > 0);

        // a swipe across a tenth of the width seeks 18 s forward when released; past the end it stops there
        int start = activity.videoView.getCurrentPosition();
        // A tenth of the width maps to 18 s, which makes the whole width worth 180 s; the seek is
        // applied when the finger is released.
        swipe(overlay, width * 0.3f, 100, width * 0.4f, 100);
        idle();
        assertEquals(start + 18000, activity.videoView.getCurrentPosition(), 100);
        // 0.8 of the width would be 144 s, far past the end of the 60 s clip, so the position
        // stops at 60000.
        swipe(overlay, width * 0.1f, 100, width * 0.9f, 100);
        idle();
        assertEquals(60000, activity.videoView.getCurrentPosition());

        // swiping up on the left half brightens; without the permission to write settings it is asked for
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // Upward from y 300 to 100 at a quarter of the width, which is inside the left half.
        swipe(overlay, width * 0.25f, 300, width * 0.25f, 100);
        idle();
        // Brightness must rise both in system settings and on the window; 100 / 255f is the window
        // value that matches the starting system level of 100.
        assertTrue(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) > 100);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 100 / 255f);
        // With the WRITE_SETTINGS op errored, canWrite returns false, so the next brightness swipe
        // asks for the permission instead.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(context));
        swipe(overlay, width * 0.25f, 300, width * 0.25f, 100);
        idle();
        assertTrue(containsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                context.getString(R.string.require_settings_permission_title)));
        ShadowDialog.getLatestDialog().dismiss();

        // locked, back does nothing
        activity.findViewById(R.id.iv_screen_lock).performClick();
        // While locked, back leaves the activity running; after unlocking, the same call finishes
        // it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_screen_lock).performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidUriShowsMessageAndCloses() {
        // The intent has no data URI, so the invalid-URI message shows as soon as setup ends.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent(context, VideoActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(containsText(dialog.getWindow().getDecorView(), context.getString(R.string.invalid_uri)));
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the OK button is clicked, idling runs the dismissal, and the activity is
        // finishing.
        idle();
        assertTrue(activity.isFinishing());
    }
}
