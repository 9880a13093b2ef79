package tv.danmaku.ijk.media.example.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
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

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // TEMP until XApplication builds
public class VideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    private File video;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        video = folder.newFile("movie.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[4096]);
        out.close();
        // the platform player is shadowed: every source is a 60 s clip, prepared at once
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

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
        Intent intent = VideoActivity.createIntent(context, url, "Movie");
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();
        IjkVideoView videoView = activity.videoView;
        idle();
        assertTrue(videoView.isPlaying());
        assertEquals(60000, videoView.getDuration());

        int start = videoView.getCurrentPosition();
        play(2000);
        assertEquals(start + 2000, videoView.getCurrentPosition());
        videoView.seekTo(30000);
        idle();
        assertEquals(30000, videoView.getCurrentPosition());

        // the controller's play/pause button pauses
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(videoView.isPlaying());
        play(1000);
        assertEquals(30000, videoView.getCurrentPosition());

        // aspect ratio: inside -> stretch, stored as the ratio itself
        shadowOf(activity).clickMenuItem(R.id.action_toggle_aspect);
        assertEquals(IjkVideoView.AR_MATCH_PARENT,
                PreferenceManager.getDefaultSharedPreferences(context).getInt("pref.aspect_ratio", -1));
        assertEquals(IjkVideoView.AR_ASPECT_WRAP_CONTENT, videoView.getNextAspectRatio());

        // media information
        shadowOf(activity).clickMenuItem(R.id.action_show_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(containsText(dialog.getWindow().getDecorView(), "IjkMediaPlayer"));
        assertTrue(containsText(dialog.getWindow().getDecorView(), "01:00"));
        dialog.dismiss();

        // back returns the position
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(30000, shadowOf(activity).getResultIntent().getLongExtra("extra.last_timestamp", -1));
        controller.pause().stop().destroy();
        assertEquals(30000, new RecentMediaStore(context).getLastPosition(url));

        // the next start resumes there, the aspect ratio too
        activity = Robolectric.buildActivity(VideoActivity.class, VideoActivity.createIntent(context, url, "Movie")).setup().get();
        idle();
        assertTrue(activity.videoView.isPlaying());
        assertEquals(30000, activity.videoView.getCurrentPosition());
        assertEquals(IjkVideoView.AR_MATCH_PARENT, activity.videoView.currentAspectRatio);
    }

    @Test
    public void invalidUriShowsMessageAndCloses() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent(context, VideoActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(containsText(dialog.getWindow().getDecorView(), context.getString(R.string.invalid_uri)));
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
