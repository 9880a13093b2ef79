/*
 * Checks under Robolectric that VideoActivity finds, times and closes external subtitles for SRT,
 * SCC, STL and TTML files beside the video, an ASS file picked in the file browser, and files
 * found online by the video's bytes through a SubtitleRpcServer. Each test writes seeded random
 * bytes as the video and text files as subtitles into a TemporaryFolder. It then starts the
 * activity, moves playback on with play and reads IjkVideoView's caption text. await waits for
 * background work by running idle until a condition holds.
 */
package tv.danmaku.ijk.media.example.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.danmaku.ijk.media.example.activities.VideoActivityTest.idle;
import static tv.danmaku.ijk.media.example.activities.VideoActivityTest.play;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import stubs.subtitles.SubtitleRpcServer;
import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.example.content.RecentMediaStore;
import tv.danmaku.ijk.media.example.subtitle.FileBrowserDialog;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoSubtitleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    private SubtitleRpcServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every data source reports a 60000 ms duration and no preparation delay, so the random
        // bytes play as a one-minute video.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Automatic online search starts off so that starting an activity contacts no server. Only
        // the online test turns it on, and only around its first start.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref.auto_search_subtitle", false).commit();
    }

    @After
    public void tearDown() {
        // Only the online test creates a server, so this is null in the others.
        if (server != null) server.stop();
    }

    /**
     * The same seed always gives the same 200 KiB and so the same content. The online test copies
     * seed 3's file under a new name and expects the server to know it, while seed 4 gives bytes
     * it doesn't know.
     */
    private File video(File dir, String name, long seed) throws IOException {
        byte[] bytes = new byte[200 * 1024];
        new Random(seed).nextBytes(bytes);
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File text(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        // Parent folders are made so that a name with a folder in it, such as subs/other.ass, can
        // be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static VideoActivity start(Context context, File video) {
        // setup() takes the activity through creation and resume. The idle afterwards lets work
        // the activity posted run before the test looks.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.createIntent(context, Uri.fromFile(video).toString(), video.getName())).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, while background tasks run: 10 s at most.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms make the 10 s limit. The condition is checked once more after the
        // loop, so a timeout fails the test through assertTrue.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Two cues: 1.0–2.5 s with an italic tag that the caption drops, and 4.0–5.0 s over two lines.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nHello <i>there</i>\n\n"
            + "2\n00:00:04,000 --> 00:00:05,000\nSecond\nline\n";

    @Test
    public void srtBesideVideoShowsCaptionsOnTimeAndCloses() throws Exception {
        File video = video(folder.getRoot(), "Movie.Name.mp4", 1);
        // The subtitle's name differs from the video's only in letter case, extension included,
        // and it is still loaded.
        text(folder.getRoot(), "movie.name.SRT", SRT);
        VideoActivity activity = start(context, video);
        IjkVideoView videoView = activity.videoView;
        assertEquals("", videoView.getCaptionText().toString());
        // Play positions add up: 1300 ms falls in the first cue, 2800 ms in the gap after it, and
        // 4300 ms in the second cue.
        play(1300);
        assertEquals("Hello there", videoView.getCaptionText().toString());
        play(1500);
        assertEquals("", videoView.getCaptionText().toString());
        play(1500);
        assertEquals("Second\nline", videoView.getCaptionText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_subtitle_close);
        // Closing clears the loaded subtitles and the shown caption. It also clears the path
        // remembered for this video, which then reads back as an empty string.
        assertNull(videoView.subtitles);
        assertEquals("", videoView.getCaptionText().toString());
        assertEquals("", new RecentMediaStore(context).getSubtitlePath(Uri.fromFile(video).toString()));
    }


    @Test
    public void sccStlAndTtmlBesideVideoShowCaptionsOnTime() throws Exception {
        // Each row holds the extension, the file text, the caption expected at 1.5 s and the
        // caption expected at 3.5 s. SCC's line at 3 s clears the caption, STL's | and TTML's br
        // become line breaks, and TTML's second cue gives dur instead of end.
        String[][] cases = {
                {"scc", "Scenarist_SCC V1.0\n\n00:00:01:00\t9420 9420 94d0 94d0 c8e5 ecec ef80 942f 942f\n\n"
                        + "00:00:03:00\t942c 942c\n", "Hello", ""},
                {"stl", "$FontName = Arial\n// comment\n00:00:01:00 , 00:00:02:12 , First|line\n"
                        + "00:00:03:00 , 00:00:04:00 , Later\n", "First\nline", "Later"},
                {"ttml", "<?xml version=\"1.0\"?><tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                        + "<p begin=\"00:00:01.000\" end=\"00:00:02.000\">One<br/>two</p>"
                        + "<p begin=\"3s\" dur=\"1s\">Three</p></div></body></tt>", "One\ntwo", "Three"},
        };
        for (String[] c : cases) {
            // Each format gets its own folder, so clip.mp4 has exactly one subtitle beside it.
            File dir = folder.newFolder(c[0]);
            File video = video(dir, "clip.mp4", 5);
            text(dir, "clip." + c[0], c[1]);
            VideoActivity activity = start(context, video);
            play(1500);
            // The extension is the assertion message, so a failure names its format.
            assertEquals(c[0], c[2], activity.videoView.getCaptionText().toString());
            play(2000);
            assertEquals(c[0], c[3], activity.videoView.getCaptionText().toString());
        }
    }

    @Test
    public void fileBrowserOpensSubtitleFromSubfolder() throws Exception {
        File video = video(folder.getRoot(), "movie.mp4", 2);
        // Text is the last Format field, so its comma stays in the caption. The override tags are
        // dropped and \N becomes a line break, which gives "Hi, you\nthere" from 1 s to 3 s.
        File ass = text(folder.getRoot(), "subs/other.ass", "[Script Info]\nTitle: t\n\n[Events]\n"
                + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.00,0:00:03.00,Default,,0,0,0,,{\\i1}Hi,{\\i0} you\\Nthere\n");
        VideoActivity activity = start(context, video);
        // A subtitle in a subfolder under another name is not loaded at start.
        assertNull(activity.videoView.subtitles);

        shadowOf(activity).clickMenuItem(R.id.action_subtitle_open);
        idle();
        FileBrowserDialog browser = (FileBrowserDialog) activity.getSupportFragmentManager().findFragmentByTag("file list");
        ListView list = (ListView) browser.getDialog().findViewById(R.id.file_list_view);
        // Clicking the folder reloads the list, and clickRow then waits for the file's name to
        // appear.
        clickRow(list, "subs");
        clickRow(list, "other.ass");
        // Picking the file both loads it and records it for this video in RecentMediaStore.
        assertEquals(ass.getAbsolutePath(), activity.videoView.getExtSubtitlePath());
        assertEquals(ass.getAbsolutePath(), new RecentMediaStore(context).getSubtitlePath(Uri.fromFile(video).toString()));
        play(1500);
        assertEquals("Hi, you\nthere", activity.videoView.getCaptionText().toString());
    }

    private static void clickRow(final ListView list, final String name) throws Exception {
        // The rows may arrive later, so the click waits until the name is listed. position is
        // called again for the index because the wait only yields true or false.
        await(() -> position(list, name) >= 0);
        int position = position(list, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static int position(ListView list, String name) {
        // Column 1 of the adapter's cursor holds the shown name. A missing adapter or no match
        // gives -1, which keeps clickRow's await waiting.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (name.equals(c.getString(1))) return i;
        }
        return -1;
    }

    @Test
    public void onlineSearchFindsByHashDownloadsOrSaysNone() throws Exception {
        File serverDir = folder.newFolder("server");
        File appDir = folder.newFolder("app");
        // the server knows the video by its bytes: the app's copy has another name and no subtitle beside it
        Files.copy(video(serverDir, "Some.Film.mkv", 3).toPath(), new File(appDir, "film.mkv").toPath());
        text(serverDir, "Some.Film.srt", SRT);
        File unknown = video(appDir, "unknown.mkv", 4);
        server = new SubtitleRpcServer(serverDir, 0);
        server.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref.opensubtitles_url", server.getUrl()).commit();

        // with automatic search on, the start finds, downloads and shows it
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref.auto_search_subtitle", true).commit();
        final VideoActivity activity = start(context, new File(appDir, "film.mkv"));
        await(() -> activity.videoView.subtitles != null);
        // The download lands in a Subtitles folder under the server file's name, not beside the
        // video.
        assertTrue(activity.videoView.getExtSubtitlePath().endsWith("Subtitles" + File.separator + "Some.Film.srt"));
        // Auto search goes off again before the unknown video starts below, so only the menu
        // search there can raise the toast.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref.auto_search_subtitle", false).commit();

        // the menu's search lists it; Download applies it
        shadowOf(activity).clickMenuItem(R.id.action_subtitle_close);
        shadowOf(activity).clickMenuItem(R.id.action_subtitle_search);
        // The results dialog only shows once the search has answered, hence the wait for its
        // fragment.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("subtitle list") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("subtitle list")).getDialog();
        ListView list = dialog.getListView();
        // Exactly one server file matches film.mkv's bytes.
        assertEquals(1, list.getAdapter().getCount());
        // The row click selects the result, and the positive button then downloads and applies it.
        // The await covers the download.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> activity.videoView.subtitles != null);
        assertTrue(activity.videoView.getExtSubtitlePath().endsWith("Subtitles" + File.separator + "Some.Film.srt"));
        // 1300 ms falls in the first SRT cue, which runs from 1.0 s to 2.5 s.
        play(1300);
        assertEquals("Hello there", activity.videoView.getCaptionText().toString());

        final VideoActivity other = start(context, unknown);
        shadowOf(other).clickMenuItem(R.id.action_subtitle_search);
        // Seed 4's bytes match nothing on the server, so the search ends in the empty-result toast
        // and no subtitles load.
        await(() -> context.getString(R.string.subtitles_searching_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(other.videoView.subtitles);
    }
}
