/*
 * Runs a fullscreen video player activity around an IjkVideoView and manages its subtitles.
 * onCreate resolves the source URI from the launching intent, restores the last playback position
 * from RecentMediaStore, starts playback, then loads a remembered or sibling subtitle file or
 * starts an online search. Search results and picked files come back through the three listener
 * callbacks, which download a chosen subtitle on a background task, load it into the view and
 * store its path; translation can then run over the loaded tracks. On back the activity returns
 * the position, buffering times and per-action click counts as its result, and onDestroy saves the
 * position before it releases the player. The `destroyed` flag stops late async callbacks from
 * touching the torn-down UI, and `resumeAfterBrowse` links the pause done by the subtitle-open
 * menu action to the file dialog callbacks.
 */
package tv.danmaku.ijk.media.example.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.wtekiela.opensub4j.api.OpenSubtitles;
import com.github.wtekiela.opensub4j.impl.OpenSubtitlesImpl;
import com.github.wtekiela.opensub4j.response.SubtitleFile;
import com.neovisionaries.i18n.LocaleCode;

import org.apache.xmlrpc.XmlRpcException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.example.content.RecentMediaSaveTask;
import tv.danmaku.ijk.media.example.content.RecentMediaStore;
import tv.danmaku.ijk.media.example.settings.SubtitlePrefs;
import tv.danmaku.ijk.media.example.subtitle.FileBrowserDialog;
import tv.danmaku.ijk.media.example.subtitle.SubtitleEntry;
import tv.danmaku.ijk.media.example.subtitle.SubtitleListDialog;
import tv.danmaku.ijk.media.example.subtitle.SubtitleSearchDialog;
import tv.danmaku.ijk.media.example.subtitle.SubtitleSearchTask;
import tv.danmaku.ijk.media.example.subtitleformat.SubtitleTrack;
import tv.danmaku.ijk.media.example.subtitleformat.SubtitleTrackSet;
import tv.danmaku.ijk.media.example.web.SubtitleTranslator;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaInfoDialogBuilder;
import tv.danmaku.ijk.media.example.widget.media.PlayerInfoUtil;
import tv.danmaku.ijk.media.example.widget.media.VideoControlOverlay;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

/**
 * Receives subtitle results from the file dialog, the search task and the subtitle list through
 * the three implemented callbacks; all of them end in onSubtitleSelected or onFileSelected, which
 * load the subtitle into videoView.
 */
public class VideoActivity extends AppCompatActivity
        implements FileBrowserDialog.FileSelectListener, SubtitleSearchTask.SearchCallback,
        SubtitleListDialog.SubtitleSelectListener {

    private static final String TAG = "VideoActivity";

    // settings
    Dialog settingsDialog;
    SubtitlePrefs playerSettings;

    // video player
    Uri videoUri;
    IjkVideoView videoView;
    /**
     * Shown in the action bar; onCreate falls back to the last path segment of the URI, and the
     * hash-based subtitle search also sends it.
     */
    private String videoTitle;
    /**
     * Comes from the "extra.movie_hash" extra and is the only way to search or pick subtitles
     * online when the URI is not a file URL.
     */
    private String movieHash;
    /**
     * Read from "extra.movie_size" with a default of 0, and sent together with movieHash.
     */
    private long movieSize;
    private VideoControlOverlay mediaController;

    // subtitle
    private SubtitleSearchTask subtitleSearchTask;
    private SubtitleDownloadTask downloadTask;
    private TextView promptView;
    /**
     * Set only when the subtitle-open action paused a playing video; onFileSelected and
     * onFileListDismissed clear it and resume playback, so playback that was already paused stays
     * paused.
     */
    private boolean resumeAfterBrowse;
    /**
     * Read by onCreateOptionsMenu, so the translate item can show as checked when the flag is set
     * before the menu is built.
     */
    boolean translateChecked = false;

    // subtitle translator
    SubtitleTranslator subtitleTranslator;

    // recent store
    RecentMediaStore recentMediaStore;

    // menu
    MenuItem codecMenuItem;
    MenuItem translateMenuItem;

    /**
     * Shown and hidden by the HUD menu action and passed to videoView in onCreate.
     */
    private TableLayout hudView;

    /**
     * Static helper that reaches into the activity's fields. codecMenuItem must already exist, so
     * it can only run after onCreateOptionsMenu.
     */
    static void switchMediaCodec(VideoActivity activity, boolean useMediaCodec) {
        activity.playerSettings.setUsingMediaCodec(useMediaCodec);
        if (activity.playerSettings.isUsingMediaCodec())
            activity.codecMenuItem.setTitle(R.string.toggle_player_media_codec_hard);
        else activity.codecMenuItem.setTitle(R.string.toggle_player_media_codec_soft);
        // Position and play state are read before setVideoURI, which reopens the source, so that
        // playback can resume from the same place afterwards.
        int currentPosition = activity.videoView.getCurrentPosition();
        boolean wasPlaying = activity.videoView.isPlaying();
        if (activity.videoUri != null) {
            // Reopen the video and continue from the same position.
            activity.videoView.setVideoURI(activity.videoUri);
            // For example, if the user switches codec at 42000 ms while playing, the reopened
            // video seeks to 42000 and starts again; a paused video stays paused at that point.
            activity.videoView.seekTo(currentPosition);
            if (wasPlaying) {
                activity.videoView.start();
            }
        } else {
            Log.e(TAG, "Null Data Source\n");
            // Without a source there is nothing to reopen, so the activity closes.
            activity.finish();
        }
    }

    /**
     * Always returns true. It only sets the flag; the menu item itself gets checked the next time
     * onCreateOptionsMenu runs.
     */
    static boolean markTranslateChecked(VideoActivity activity) {
        activity.translateChecked = true;
        return true;
    }

    static void showSettingsPermissionDialog(VideoActivity activity) {
        // Builds a new dialog only when none exists or the last one is no longer showing, so
        // repeated calls never stack dialogs.
        if (activity.settingsDialog == null || !activity.settingsDialog.isShowing()) {
            activity.settingsDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.require_settings_permission_title)
                    .setMessage(R.string.require_settings_permission_message)
                    .setPositiveButton(R.string.require_settings_permission_sure, new SettingsPermissionListener(activity)).show();
        }
    }

    /**
     * The extra keys here, including the spelling "extra.vide_title", must match the keys onCreate
     * reads, or the title and URL are lost.
     */
    public static Intent createIntent(Context context, String videoUrl, String videoTitle) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("extra.video_uri", videoUrl);
        intent.putExtra("extra.vide_title", videoTitle);
        return intent;
    }

    public static void start(Context context, String videoUrl, String videoTitle) {
        context.startActivity(createIntent(context, videoUrl, videoTitle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before anything else so that callbacks arriving for this instance are not dropped
        // by their `destroyed` checks.
        destroyed = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);
        // Hide the navigation bar and enter immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        playerSettings = new SubtitlePrefs(this);
        // The decoder choice is reset from the hardware-decoder preference on every start, so a
        // codec switch made from the menu does not carry over to the next launch.
        playerSettings.setUsingMediaCodec(playerSettings.isHwDecoderEnabled());

        String videoUrl = getIntent().getStringExtra("extra.video_uri");
        if (videoUrl != null) {
            videoUri = Uri.parse(videoUrl);
        }

        // Source precedence: the "extra.video_uri" extra first, then ACTION_VIEW data or the
        // ACTION_SEND stream, which replace it when present.
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                videoUrl = intent.getDataString();
                if (videoUrl != null) {
                    videoUri = Uri.parse(videoUrl);
                }
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // Below Ice Cream Sandwich a shared stream is accepted only with the
                // android.resource scheme; a content, unknown or empty scheme finishes the
                // activity before any view is set up.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = videoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        Log.e(TAG, "Null unknown scheme\n");
                        finish();
                        return;
                    }
                    if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        // Resource URIs can be played directly.
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        Log.e(TAG, "Can not resolve content below Android-ICS\n");
                        finish();
                        return;
                    } else {
                        Log.e(TAG, "Unknown scheme " + scheme + "\n");
                        finish();
                        return;
                    }
                }
            }
        }

        movieHash = intent.getStringExtra("extra.movie_hash");
        movieSize = intent.getLongExtra("extra.movie_size", 0);

        long lastPostion = 0;
        recentMediaStore = new RecentMediaStore(getApplicationContext());
        // An explicit "extra.last_timestamp" wins over the stored position; for example, a value
        // of 0 passed by the caller forces a start from the beginning even if the store holds
        // 90000.
        if (intent.hasExtra("extra.last_timestamp")) {
            lastPostion = intent.getLongExtra("extra.last_timestamp", 0);
        } else if (videoUri != null) {
            lastPostion = recentMediaStore.getLastPosition(videoUri.toString());
            // A RecentMediaSaveTask is started for the URL only when the store returned 0 for it.
            if (!TextUtils.isEmpty(videoUri.toString()) && lastPostion == 0) {
                new RecentMediaSaveTask(recentMediaStore).execute(new String[]{videoUri.toString()});
            }
        }

        // Set support action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar gets its own touch listener because it sits over the video surface and would
        // otherwise absorb touches.
        toolbar.setOnTouchListener(new ToolbarTouchListener(this));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Setup media controller
        mediaController = new VideoControlOverlay(this);
        // The overlay gets its actions from the listener and the action bar so that it can show
        // and hide them together with its controls.
        mediaController.setOnActionListene(new OverlayActionListener(this));
        mediaController.setSupportActionBar(actionBar);

        videoTitle = getIntent().getStringExtra("extra.vide_title");
        // Fallback title, for example a path "/sdcard/Movies/clip.mp4" gives "clip.mp4"; a path
        // without "/" is used whole because lastIndexOf returns -1.
        if (videoTitle == null && videoUri != null) {
            videoTitle = videoUri.getPath().substring(videoUri.getPath().lastIndexOf("/") + 1);
        }
        actionBar.setTitle(videoTitle);
        // Config settings
        hudView = (TableLayout) findViewById(R.id.hud_view);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        // The native player libraries must be loaded before the view creates an IjkMediaPlayer
        // when setVideoURI is called below.
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setMediaController(mediaController);
        videoView.setHudView(hudView);
        // videoListener is a field initializer, so it already exists when onCreate passes it here.
        videoView.setOnVideoListener(videoListener);
        // Restores the aspect ratio value stored by the aspect toggle action, with 0 when nothing
        // was saved.
        int aspectRatio = playerSettings.prefs.getInt("pref.aspect_ratio", 0);
        videoView.setAspectRatio(aspectRatio);
        // The overlay is added as a child of the video view so that it draws over the video.
        videoView.addView(mediaController);

        if (videoUri != null) {
            videoView.setVideoURI(videoUri);
            videoView.setOnInfoListener(new VideoInfoListener(this));

            boolean playLastPosition = playerSettings.isPlayLastPosition();
            // Seeks only for a positive position and only when the play-last-position preference
            // is on; otherwise playback starts at 0.
            if (lastPostion > 0 && playLastPosition) videoView.seekTo(lastPostion);
            videoView.start();

            if (videoUri != null) {
                // Subtitle lookup order: the path stored for this URL, then for file URLs a
                // sibling file with the same base name, and only when neither exists on disk an
                // online search if auto-search is enabled.
                String subtitlePath = recentMediaStore.getSubtitlePath(videoUri.toString());
                if (TextUtils.isEmpty(subtitlePath) && URLUtil.isFileUrl(videoUri.toString()))
                    subtitlePath = findSubtitleFile(videoUri.getPath());
                if (!TextUtils.isEmpty(subtitlePath) && new File(subtitlePath).exists()) {
                    videoView.setExtSubtitle(subtitlePath);
                } else if (playerSettings.isAutoSearchSubtitle()) {
                    if (URLUtil.isFileUrl(videoUri.toString())) {
                        String filePath = videoUri.getPath();
                        Locale locale = getResources().getConfiguration().locale;
                        // Three-letter ISO 639-2/B language code of the device locale, for example
                        // "eng" for an English locale, used for the subtitle language.
                        String localeLang = LocaleCode.getByLocale(locale).getLanguage().getAlpha3().getAlpha3B().toString();
                        String language = locale.getLanguage();
                        String url = playerSettings.getSubtitleUrl();
                        String username = playerSettings.getUsername();
                        String password = playerSettings.getPassword();
                        String userAgent = playerSettings.getUserAgent();
                        // File URLs are searched by local path, so the search task can work from
                        // the file itself.
                        subtitleSearchTask = new SubtitleSearchTask(url, username, password, language, userAgent, localeLang, filePath, this);
                        subtitleSearchTask.execute();
                        showPrompt(getString(R.string.subtitles_searching));
                    } else if (movieHash != null) {
                        Locale locale = getResources().getConfiguration().locale;
                        String localeLang = LocaleCode.getByLocale(locale).getLanguage().getAlpha3().getAlpha3B().toString();
                        String language = locale.getLanguage();
                        String url = playerSettings.getSubtitleUrl();
                        String username = playerSettings.getUsername();
                        String password = playerSettings.getPassword();
                        String userAgent = playerSettings.getUserAgent();
                        // Non-file sources are searched by title, hash and size; when there is no
                        // hash, no search starts and no prompt is shown.
                        subtitleSearchTask = new SubtitleSearchTask(url, username, password, language, userAgent, localeLang, videoTitle, movieHash, movieSize, this);
                        subtitleSearchTask.execute();
                        showPrompt(getString(R.string.subtitles_searching));
                    }
                }
            }
        } else {
            Log.e(TAG, "Null Data Source\n");
            // The dialog cannot be cancelled, so the user has to go through the OK listener to
            // leave the screen when no source was found.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.invalid_uri).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new InvalidUriDismissListener(this)).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are set again whenever focus returns, because dialogs and other
        // windows can bring the system bars back.
        if (hasFocus) {
            // Hide the navigation bar and enter immersive mode:
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Wall-clock start of the current buffering interval; 0 means no interval is open, and
     * onBackPressed closes any open one.
     */
    long bufferStartTime;
    /**
     * Compared with the view's seek position at back press to decide whether an open interval
     * counts as seek buffering.
     */
    long seekStartPosition;
    /**
     * Durations in milliseconds of buffering intervals classified as seek-caused.
     */
    List<Long> seekBufferingTimes = new ArrayList<>();
    /**
     * Durations in milliseconds of all other buffering intervals.
     */
    List<Long> bufferingTimes = new ArrayList<>();
    /**
     * Number of uses of each subtitle action, keyed by "browse_subtitle", "search_subtitle" and
     * "translate_subtitle", returned to the caller on back.
     */
    private Map<String, Integer> clickCounts = new HashMap<>();

    @Override
    public void onBackPressed() {
        // While the overlay's screen lock is on, back is ignored entirely, so no result is set and
        // the activity stays open.
        if (mediaController.screenLocked) return;

        backPressed = true;

        // A finished video reports 0, so the caller resumes a completed video from the start.
        long currentPosition = videoView.getCurrentPosition();
        if (videoView.isPlaybackComplete()) {
            currentPosition = 0;
        }
        Intent intent = getIntent();
        intent.putExtra("extra.last_timestamp", currentPosition);

        // Buffering times
        if (bufferStartTime > 0) {
            long bufferTime = System.currentTimeMillis() - bufferStartTime;
            // For example, a buffering interval that began 1500 ms ago with the seek position
            // unchanged since it began is added to the seek list as 1500; otherwise it goes to the
            // general list.
            if (seekStartPosition == videoView.getSeekPosition()) {
                seekBufferingTimes.add(bufferTime);
            } else {
                bufferingTimes.add(bufferTime);
            }
            bufferStartTime = 0;
        }
        // The lists are copied into long arrays because the extras are put as long[].
        long[] buffTimes = new long[bufferingTimes.size()];
        for (int i = 0; i < buffTimes.length; i++) {
            buffTimes[i] = bufferingTimes.get(i);
        }
        long[] seekBuffTimes = new long[seekBufferingTimes.size()];
        for (int i = 0; i < seekBuffTimes.length; i++) {
            seekBuffTimes[i] = seekBufferingTimes.get(i);
        }
        intent.putExtra("extra.buffering_times", buffTimes);
        intent.putExtra("extra.seek_buffering_times", seekBuffTimes);

        // Click counts
        String[] keys = new String[clickCounts.size()];
        int[] values = new int[clickCounts.size()];
        int counter = 0;
        for (Map.Entry<String, Integer> entry : clickCounts.entrySet()) {
            keys[counter] = entry.getKey();
            values[counter] = entry.getValue();
            counter++;
        }
        intent.putExtra("extra.click_identifiers", keys);
        intent.putExtra("extra.click_counts", values);

        // Set activity result
        setResult(RESULT_OK, intent);
        // setResult must come before super.onBackPressed, which finishes the activity and delivers
        // the result.
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Pauses when the activity leaves the screen and shows the controls, so the user finds a
        // paused player with its controls visible on return.
        if (videoView.isPlaying()) {
            videoView.pause();
            mediaController.showControls();
        }
        super.onStop();
    }

    /**
     * Read by the search callbacks and the download task's onPostExecute, which may finish after
     * the activity is gone.
     */
    boolean destroyed = false;

    @Override protected void onDestroy() {
        destroyed = true;
        // A finished video has its stored position cleared, so the next open starts from the
        // beginning.
        if (videoView.isPlaybackComplete()) recentMediaStore.clearLastPosition(videoUri.toString());
        else {
            int currentPosition = videoView.getCurrentPosition();
            if (videoUri != null) {
                // Insert or update the recent media entry with the current position.
                String url = videoUri.toString();
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("last_access", System.currentTimeMillis());
                values.put("name", RecentMediaStore.getNameFromUrl(url));
                values.put("last_position", currentPosition);
                // Writes the RecentMedia row directly: the query by url decides between updating
                // the existing row and inserting a new one, so each URL keeps at most one row from
                // this path.
                SQLiteDatabase database = new RecentMediaStore.DatabaseHelper(recentMediaStore.context)
                        .getWritableDatabase();
                Cursor cursor = null;
                try {
                    cursor = database.query("RecentMedia", null, "url=?", new String[]{url}, null, null, null);
                    // A null cursor or a count of 0 means no row exists yet, so the insert branch
                    // runs.
                    if (cursor != null && cursor.getCount() > 0) {
                        database.update("RecentMedia", values, "url=?", new String[]{url});
                    } else {
                        database.insert("RecentMedia", null, values);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The database is closed only after the cursor has been closed in the finally
                // block above.
                database.close();
            }
        }
        // An unfinished download is cancelled so its onPostExecute does not run against the
        // destroyed activity.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED)
            downloadTask.cancel(true);
        releaseTranslator();
        // Stop playback and release the player.
        if (videoView.mediaPlayer != null) {
            videoView.mediaPlayer.stop();
            videoView.mediaPlayer.release();
            videoView.mediaPlayer = null;
            if (videoView.hudViewHolder != null) {
                videoView.hudViewHolder.setMediaPlayer(null);
            }
            // Both current and target state go back to 0, so the view does not try to resume
            // playback later.
            videoView.currentState = 0;
            videoView.targetState = 0;
            ((AudioManager) videoView.appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
        // releaseAll and native_profileEnd come last, after this view's player is gone, and close
        // the profiling that onCreate began.
        videoView.release(true);
        IjkVideoView.releaseAll();
        IjkMediaPlayer.native_profileEnd();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        // The codec and translate items are kept in fields because switchMediaCodec,
        // markTranslateChecked and onFileSelected update them later.
        codecMenuItem = menu.findItem(R.id.action_toggle_media_codec);
        translateMenuItem = menu.findItem(R.id.action_subtitle_translate);
        if (playerSettings.isUsingMediaCodec())
            codecMenuItem.setTitle(R.string.toggle_player_media_codec_hard);
        else codecMenuItem.setTitle(R.string.toggle_player_media_codec_soft);
        // The aspect item shows the ratio that the next tap will select, not the current one: 0
        // shows inside, 1 stretch, 2 original, and any other value leaves the item as inflated.
        int aspectRatio = videoView.getNextAspectRatio();
        MenuItem item = menu.findItem(R.id.action_toggle_aspect);
        switch (aspectRatio) {
            case 0:
                item.setIcon(R.drawable.ic_zoom_inside);
                item.setTitle(R.string.aspect_inside);
                break;
            case 1:
                item.setIcon(R.drawable.ic_zoom_stretch);
                item.setTitle(R.string.aspect_stretch);
                break;
            case 2:
                item.setIcon(R.drawable.ic_zoom_original);
                item.setTitle(R.string.aspect_original);
                break;
            default:
                break;
        }
        // Only sets the check; a false flag leaves the item in its inflated state.
        if (translateChecked) translateMenuItem.setChecked(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button behaves exactly like back, so the same result extras are returned.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_toggle_media_codec) {
            // Index 0 in the choices array is the MediaCodec (hardware) choice and 1 the other;
            // the listener receives the current index to compare with the picked one.
            int checkedItem = playerSettings.isUsingMediaCodec() ? 0 : 1;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_media_codes_title);
            String[] choices = getResources().getStringArray(R.array.select_media_codecs_choices);
            CodecSelectListener listener = new CodecSelectListener(this, checkedItem);
            // Single-choice list of codecs with the current one checked.
            builder.setSingleChoiceItems(choices, checkedItem, listener);
            builder.show();
        } else if (id == R.id.action_toggle_oritation) {
            // Toggles between sensor landscape and sensor portrait; any other orientation,
            // including the initial unspecified one, switches to landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (id == R.id.action_toggle_aspect) {
            // Switch to the next aspect ratio and remember it.
            videoView.currentAspectRatioIndex++;
            // The index wraps, so a tap on the last ratio goes back to index 0.
            videoView.currentAspectRatioIndex %= IjkVideoView.ASPECT_RATIOS.length;
            videoView.currentAspectRatio = IjkVideoView.ASPECT_RATIOS[videoView.currentAspectRatioIndex];
            if (videoView.renderView != null) {
                videoView.renderView.setAspectRatio(videoView.currentAspectRatio);
            }
            int aspectValue = videoView.currentAspectRatio;
            // The ratio value itself is stored, not the index, because onCreate hands the stored
            // value straight to setAspectRatio.
            playerSettings.prefs.edit().putInt("pref.aspect_ratio", aspectValue).apply();
            // After the change the item again shows the ratio the following tap will select, using
            // the same mapping as onCreateOptionsMenu.
            int aspectRatio = videoView.getNextAspectRatio();
            switch (aspectRatio) {
                case 0:
                    item.setIcon(R.drawable.ic_zoom_inside);
                    item.setTitle(R.string.aspect_inside);
                    break;
                case 1:
                    item.setIcon(R.drawable.ic_zoom_stretch);
                    item.setTitle(R.string.aspect_stretch);
                    break;
                case 2:
                    item.setIcon(R.drawable.ic_zoom_original);
                    item.setTitle(R.string.aspect_original);
                    break;
                default:
                    break;
            }
            // Returns early, so super.onOptionsItemSelected is not called for this item.
            return true;
        } else if (id == R.id.action_toggle_player) {
            // Release the current player and open the video again.
            if (videoView.mediaPlayer != null) {
                // The old player is released before openVideo, which builds a new one for the same
                // URI.
                videoView.mediaPlayer.release();
            }
            if (videoView.renderView != null) {
                videoView.renderView.getView().invalidate();
            }
            videoView.openVideo();
            videoView.settings.getPlayerType();
            return true;
        } else if (id == R.id.action_toggle_render) {
            videoView.currentRenderIndex++;
            // Cycles through the view's render list and wraps to the first render after the last
            // one.
            videoView.currentRenderIndex %= videoView.allRenders.size();
            videoView.currentRender = videoView.allRenders.get(videoView.currentRenderIndex);
            videoView.setRender(videoView.currentRender);
            return true;
        } else if (id == R.id.action_show_info) {
            // Without a player nothing is shown, so the dialog never reports an unprepared state.
            if (videoView.mediaPlayer != null) {
                int selectedVideoTrack = PlayerInfoUtil.getSelectedTrack(videoView.mediaPlayer,
                        ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
                int selectedAudioTrack = PlayerInfoUtil.getSelectedTrack(videoView.mediaPlayer,
                        ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                MediaInfoDialogBuilder infoBuilder = new MediaInfoDialogBuilder(videoView.getContext());
                infoBuilder.appendSection(R.string.mi_player);
                IMediaPlayer player = videoView.mediaPlayer;
                String playerName;
                // TextureMediaPlayer wraps another player, so its name is shown as
                // "TextureMediaPlayer <Inner>", with "null" when no inner player is set.
                if (player == null) {
                    playerName = "null";
                } else if (player instanceof TextureMediaPlayer) {
                    StringBuilder nameBuilder = new StringBuilder("TextureMediaPlayer <");
                    IMediaPlayer internalMediaPlayer = ((TextureMediaPlayer) player).getInternalMediaPlayer();
                    if (internalMediaPlayer == null) {
                        nameBuilder.append("null>");
                    } else {
                        nameBuilder.append(internalMediaPlayer.getClass().getSimpleName());
                        nameBuilder.append(">");
                    }
                    playerName = nameBuilder.toString();
                } else {
                    playerName = player.getClass().getSimpleName();
                }
                infoBuilder.appendRow(R.string.mi_player, playerName);
                infoBuilder.appendSection(R.string.mi_media);
                infoBuilder.appendRow(R.string.mi_resolution, IjkVideoView.formatResolution(videoView.videoWidth,
                        videoView.videoHeight, videoView.videoSarNum, videoView.videoSarDen));
                infoBuilder.appendRow(R.string.mi_length, IjkVideoView.formatDuration(videoView.mediaPlayer.getDuration()));
                // Tracks are numbered by their position in getTrackInfo, and that number is
                // compared with the selected video and audio track indices.
                ITrackInfo[] trackInfos = videoView.mediaPlayer.getTrackInfo();
                if (trackInfos != null) {
                    // Starts at -1 because it is incremented before each track is used, making the
                    // first track 0.
                    int index = -1;
                    for (ITrackInfo trackInfo : trackInfos) {
                        index++;
                        int trackType = trackInfo.getTrackType();
                        Context viewContext = videoView.getContext();
                        if (index == selectedVideoTrack) {
                            infoBuilder.appendTitle(viewContext.getString(R.string.mi_stream_fmt1, index) + " "
                                    + viewContext.getString(R.string.mi__selected_video_track));
                        } else if (index == selectedAudioTrack) {
                            infoBuilder.appendTitle(viewContext.getString(R.string.mi_stream_fmt1, index) + " "
                                    + viewContext.getString(R.string.mi__selected_audio_track));
                        } else {
                            infoBuilder.appendTitle(viewContext.getString(R.string.mi_stream_fmt1, index));
                        }
                        String typeName;
                        switch (trackType) {
                            case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                                typeName = viewContext.getString(R.string.TrackType_video);
                                break;
                            case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                                typeName = viewContext.getString(R.string.TrackType_audio);
                                break;
                            case ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                                typeName = viewContext.getString(R.string.TrackType_timedtext);
                                break;
                            case ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                                typeName = viewContext.getString(R.string.TrackType_subtitle);
                                break;
                            case ITrackInfo.MEDIA_TRACK_TYPE_METADATA:
                                typeName = viewContext.getString(R.string.TrackType_metadata);
                                break;
                            default:
                                typeName = viewContext.getString(R.string.TrackType_unknown);
                                break;
                        }
                        infoBuilder.appendRow(R.string.mi_type, typeName);
                        infoBuilder.appendRow(R.string.mi_language, IjkVideoView.formatLanguage(trackInfo.getLanguage()));
                        IMediaFormat mediaFormat = trackInfo.getFormat();
                        // Codec, profile, format and rate rows are added only for video and audio
                        // tracks with IjkMediaFormat formats; other tracks get only their type and
                        // language rows.
                        if (mediaFormat != null && mediaFormat instanceof IjkMediaFormat) {
                            switch (trackType) {
                                case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                                    infoBuilder.appendRow(R.string.mi_codec, mediaFormat.getString("ijk-codec-long-name-ui"));
                                    infoBuilder.appendRow(R.string.mi_profile_level, mediaFormat.getString("ijk-profile-level-ui"));
                                    infoBuilder.appendRow(R.string.mi_pixel_format, mediaFormat.getString("ijk-pixel-format-ui"));
                                    infoBuilder.appendRow(R.string.mi_resolution, mediaFormat.getString("ijk-resolution-ui"));
                                    infoBuilder.appendRow(R.string.mi_frame_rate, mediaFormat.getString("ijk-frame-rate-ui"));
                                    infoBuilder.appendRow(R.string.mi_bit_rate, mediaFormat.getString("ijk-bit-rate-ui"));
                                    break;
                                case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                                    infoBuilder.appendRow(R.string.mi_codec, mediaFormat.getString("ijk-codec-long-name-ui"));
                                    infoBuilder.appendRow(R.string.mi_profile_level, mediaFormat.getString("ijk-profile-level-ui"));
                                    infoBuilder.appendRow(R.string.mi_sample_rate, mediaFormat.getString("ijk-sample-rate-ui"));
                                    infoBuilder.appendRow(R.string.mi_channels, mediaFormat.getString("ijk-channel-ui"));
                                    infoBuilder.appendRow(R.string.mi_bit_rate, mediaFormat.getString("ijk-bit-rate-ui"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // The dialog displays the table that the builder filled above.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(infoBuilder.context);
                dialogBuilder.setView(infoBuilder.tableLayout);
                dialogBuilder.setTitle(R.string.media_information);
                dialogBuilder.setNegativeButton(R.string.close, null);
                dialogBuilder.show();
            }
        } else if (id == R.id.action_show_tracks) {
            // Nothing to do here; handled by the default implementation.
        } else if (id == R.id.action_show_hud) {
            // Toggles between VISIBLE and INVISIBLE; INVISIBLE keeps the HUD's space in the
            // layout.
            if (hudView.getVisibility() == View.VISIBLE)
                hudView.setVisibility(View.INVISIBLE);
            else hudView.setVisibility(View.VISIBLE);
        } else if (id == R.id.action_subtitle) {
            // Removes queued messages with what value 1 from the overlay's handler.
            mediaController.handler.removeMessages(1);
        } else if (id == R.id.action_subtitle_open) {
            mediaController.clearSubtitleState();
            // Start folder for the file browser: the video's own folder for an existing local
            // file, else the "extra.video_dir" extra, else the external storage root.
            String folderPath = null;
            if (URLUtil.isFileUrl(videoUri.toString())) {
                File videoFile = new File(videoUri.getPath());
                if (videoFile.exists()) {
                    File videoDir = videoFile.getParentFile();
                    if (videoDir != null && videoDir.exists()) folderPath = videoDir.getAbsolutePath();
                }
            } else if (getIntent().hasExtra("extra.video_dir")) {
                folderPath = getIntent().getStringExtra("extra.video_dir");
            }
            if (folderPath == null) {
                folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            FileBrowserDialog.newInstance(folderPath).show(getSupportFragmentManager(), "file list");
            // Only a playing video is paused and flagged, so closing the browser resumes just the
            // playback it interrupted.
            if (videoView.isPlaying()) {
                resumeAfterBrowse = true;
                videoView.pause();
                mediaController.showControls();
            }
            // Each use adds one to the count, starting at 1 on first use.
            if (clickCounts.containsKey("browse_subtitle")) {
                clickCounts.put("browse_subtitle", clickCounts.get("browse_subtitle") + 1);
            } else {
                clickCounts.put("browse_subtitle", 1);
            }
        } else if (id == R.id.action_subtitle_search) {
            Locale locale = getResources().getConfiguration().locale;
            String localeLang = LocaleCode.getByLocale(locale).getLanguage().getAlpha3().getAlpha3B().toString();
            // Local files are searched by path and other sources by title, hash and size; with
            // neither, no dialog opens, but the click is still counted below.
            if (URLUtil.isFileUrl(videoUri.toString())) {
                SubtitleSearchDialog.newPathInstance(localeLang, videoUri.getPath())
                        .show(getSupportFragmentManager(), "search subtitles");
            } else if (movieHash != null) {
                SubtitleSearchDialog.newMovieInstance(localeLang, videoTitle, movieHash, movieSize)
                        .show(getSupportFragmentManager(), "search subtitles");
            }
            if (clickCounts.containsKey("search_subtitle")) {
                clickCounts.put("search_subtitle", clickCounts.get("search_subtitle") + 1);
            } else {
                clickCounts.put("search_subtitle", 1);
            }
        } else if (id == R.id.action_subtitle_close) {
            mediaController.clearSubtitleState();
            videoView.setExtSubtitle(null);
            // An empty path is stored instead of removing the entry; onCreate treats an empty path
            // as no subtitle and goes on to the sibling file and search steps.
            recentMediaStore.saveSubtitlePath(videoUri.toString(), "");
        } else if (id == R.id.action_subtitle_translate) {
            // isChecked still holds the state from before this tap, so a checked item means
            // translation is being turned off; the flip happens at the end.
            if (item.isChecked()) {
                if (subtitleTranslator != null && subtitleTranslator.running) {
                    releaseTranslator();
                    hidePrompt();
                }
                // Clearing `translated` on each track drops the translations already produced for
                // the loaded subtitles.
                if (videoView.subtitles != null) {
                    Collection<SubtitleTrack> tracks = videoView.subtitles.tracks.values();
                    for (SubtitleTrack track : tracks) {
                        track.translated = null;
                    }
                }
                if (videoUri != null) {
                    recentMediaStore.setTranslateEnabled(videoUri.toString(), false);
                }
            } else {
                if (videoView.subtitles != null) {
                    // Translation starts only when subtitles are loaded and no translator is
                    // running, so repeated taps do not start a second pass.
                    if (subtitleTranslator == null || !subtitleTranslator.running) {
                        translateSubtitles(videoView.getExtSubtitlePath(), videoView.subtitles);
                    }
                }
                if (clickCounts.containsKey("translate_subtitle")) {
                    clickCounts.put("translate_subtitle", clickCounts.get("translate_subtitle") + 1);
                } else {
                    clickCounts.put("translate_subtitle", 1);
                }
            }
            // Flips the check after both branches, whether or not translation actually started.
            item.setChecked(!item.isChecked());
        }

        // Every branch except the aspect, player and render actions falls through to the
        // superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the first file in the video's folder named as the video's base name plus a subtitle
     * extension, or null. Matching ignores case: "Movie.MKV" gives the base "movie", so
     * "movie.srt" matches, while "movie.en.srt" does not because ".en.srt" is left after the base.
     */
    private static String findSubtitleFile(String videoPath) {
        if (videoPath == null) return null;
        final File videoFile = new File(videoPath);
        if (!videoFile.exists()) return null;
        File videoDir = videoFile.getParentFile();
        if (!videoDir.exists()) return null;
        String videoName = "";
        int extensionIndex = videoFile.getName().lastIndexOf('.');
        // Without an extension the base stays empty, so only a file named exactly like ".srt"
        // would match.
        if (extensionIndex >= 0) videoName = videoFile.getName().substring(0, extensionIndex).toLowerCase();
        // The remainder after the base name must be a single dot and one of the five extensions,
        // case-insensitive through the inline flag.
        final Pattern subtitlePattern = Pattern.compile("^\\.(?i)(srt|ass|scc|stl|ttml)$");
        if (videoDir.listFiles() == null) return null;
        for (File f: videoDir.listFiles()) {
            String filename = f.getName().toLowerCase();
            // Files are checked in the order listFiles returns them, so when several names match,
            // the first listed one wins.
            if (filename.startsWith(videoName) && subtitlePattern.matcher(filename.substring(videoName.length())).matches()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    private void showPrompt(String prompt) {
        // Visible until hidePrompt; each later call replaces the text.
        promptView.setText(prompt);
        promptView.setVisibility(View.VISIBLE);
    }

    final void hidePrompt() {
        promptView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onFileSelected(String path) {
        // A newly chosen subtitle has no translation, so the item is unchecked and any running
        // translator is stopped and its prompt hidden.
        translateMenuItem.setChecked(false);
        if (subtitleTranslator != null && subtitleTranslator.running) {
            releaseTranslator();
            hidePrompt();
        }
        videoView.setExtSubtitle(path);
        // Stores the path under the video URL so onCreate loads the same subtitle next time; the
        // download task also calls this with the saved file's path.
        recentMediaStore.saveSubtitlePath(videoUri.toString(), path);
        // Resumes only playback that the subtitle-open action paused.
        if (resumeAfterBrowse) {
            resumeAfterBrowse = false;
            videoView.start();
            mediaController.showControls();
        }
    }

    @Override
    public final void onFileListDismissed() {
        // Cancelling the browser also resumes playback paused by the subtitle-open action.
        if (resumeAfterBrowse) {
            resumeAfterBrowse = false;
            videoView.start();
            mediaController.showControls();
        }
    }

    @Override
    public final void onSubtitlesFound(List<SubtitleEntry> subInfoList) {
        // Results that arrive after onDestroy are dropped before any view is touched.
        if (destroyed) return;
        hidePrompt();
        if (subInfoList == null || subInfoList.size() <= 0) return;
        // Device language name in English, for example "English", matched as a prefix of each
        // entry's lowercased language; the first match wins.
        String language = getResources().getConfiguration().locale
                .getDisplayLanguage(Locale.ENGLISH);
        SubtitleEntry preferredInfo = null;
        for (SubtitleEntry subInfo : subInfoList) {
            String subLanguage = subInfo.language == null ? "" : subInfo.language.
                    toLowerCase();
            if (subLanguage.startsWith(language.toLowerCase())) {
                preferredInfo = subInfo;
                break;
            }
        }
        // With no language match, the first result is downloaded, so any non-empty result list
        // leads to a download.
        if (preferredInfo == null) preferredInfo = subInfoList.get(0);
        onSubtitleSelected(preferredInfo);
    }

    @Override
    public final void onSubtitleSelected(SubtitleEntry subInfo) {
        if (destroyed) return;
        // Only one download runs at a time: a newer selection cancels an unfinished earlier one.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED)
            downloadTask.cancel(true);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Subtitles";
        File dir = new File(path);
        boolean dirCreated = false;
        // The folder is reused if present, or created with mkdir, which creates only this one
        // level; if it cannot be created, a toast is shown and nothing is downloaded.
        if (dir.exists() && dir.isDirectory()) dirCreated = true;
        else dirCreated = dir.mkdir();
        if (dirCreated) {
            String url = playerSettings.getSubtitleUrl();
            String username = playerSettings.getUsername();
            String password = playerSettings.getPassword();
            String language = getResources().getConfiguration().locale.getLanguage();
            String userAgent = playerSettings.getUserAgent();
            // The task uses the same service URL, credentials and user agent as the search, plus
            // the two-letter locale language for the login.
            downloadTask = new SubtitleDownloadTask(url, username, password, language, userAgent, subInfo, path);
            downloadTask.execute();
        } else {
            Toast.makeText(this, R.string.subttiles_download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner AsyncTask that downloads one subtitle into saveDirectory and returns the saved path,
     * or null; it reads the activity's `destroyed` flag and calls its prompt and file methods.
     */
    private final class SubtitleDownloadTask extends AsyncTask {

        private final String downloadUrl;

        private final String username;

        private final String password;

        private final String language;

        private final String userAgent;

        /**
         * The entry's fileName sets the saved file name and its fileId the file to download.
         */
        private SubtitleEntry subtitleInfo;

        private String saveDirectory;

        public SubtitleDownloadTask(String url, String username,
                                    String password, String language,
                                    String userAgent, SubtitleEntry info, String path) {
            super();
            downloadUrl = url;
            this.username = username;
            this.password = password;
            this.language = language;
            this.userAgent = userAgent;
            subtitleInfo = info;
            saveDirectory = path;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the prompt appears at once.
            showPrompt(getString(R.string.subttiles_downloading));
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs off the UI thread; its return value, a path or null, goes to onPostExecute.
            return fetchSubtitle();
        }

        @Override
        protected final void onPostExecute(Object object) {
            // fetchSubtitle returns only String or null, so the cast holds.
            String result = (String) object;
            super.onPostExecute(result);
            // A download that finishes after onDestroy only hides nothing and returns.
            if (destroyed) return;
            hidePrompt();
            if (result != null) {
                onFileSelected(result);
            } else {
                Toast.makeText(VideoActivity.this, R.string.subttiles_download_failed, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Rejects any target whose canonical path resolves outside the save folder, such as a
         * fileName containing "..", and returns false when a path cannot be resolved.
         */
        private boolean isInsideSaveDirectory(File file) {
            try {
                String base = new File(saveDirectory).getCanonicalPath();
                String target = file.getCanonicalPath();
                // A separator is appended to the base before the prefix test, so with base
                // "/sdcard/Subtitles" a target in "/sdcard/Subtitles2" fails while
                // "/sdcard/Subtitles/a.srt" passes.
                return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Returns false on any write error; the caller then deletes the file and reports failure.
         */
        private boolean writeSubtitleFile(File subtitleFile, String content) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(subtitleFile, false);
                OutputStreamWriter writer =
                        new OutputStreamWriter(fos);
                if (subtitleFile.length() != 0L) {
                    writer.write("\n");
                }
                writer.write(content);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // The stream is closed again in finally so it is closed even if writing throws.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        /**
         * Returns the saved path or null; it never throws, because every error leads to a null
         * return.
         */
        private String fetchSubtitle() {
            String path = saveDirectory + File.separator + subtitleInfo.fileName;
            File file = new File(path);
            // The path check runs before any file is created, so a rejected name leaves nothing on
            // disk.
            if (!isInsideSaveDirectory(file)) return null;
            // An existing file of that name is reused without contacting the service.
            if (file.exists()) return path;

            try {
                // createNewFile returns false if the file appeared in the meantime, and null is
                // returned then.
                if (!file.createNewFile()) return null;
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
            try {
                URL url = new URL(downloadUrl);
                OpenSubtitles connection = new OpenSubtitlesImpl(url);
                // The call must log in before downloadSubtitles can run on the same connection.
                connection.login(username, password, language, userAgent);
                List<SubtitleFile> list = connection.downloadSubtitles(subtitleInfo.fileId);

                // Only the first returned file is written; an empty or null list falls through to
                // cleanup.
                if (list != null && list.size() > 0) {
                    SubtitleFile subFile = list.get(0);
                    // Decode the subtitle content (base64 of gzip) in the default charset.
                    SubtitleFile.Content content = subFile.getContent();
                    if (writeSubtitleFile(file, content.getContent()))
                        return path;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (XmlRpcException e) {
                e.printStackTrace();
            }
            // A failed download leaves no empty file to be reused next time.
            file.delete();
            // Reached on every failure after the file was created, including an empty list and a
            // failed write.
            return null;
        }

    }

    /**
     * Starts translating from the subtitle the playback has reached, in the device language. The
     * translator is created once and reused; its callback reports progress back to this activity.
     */
    public final void translateSubtitles(String path, SubtitleTrackSet subtitles) {
        if (subtitleTranslator == null) {
            subtitleTranslator = new SubtitleTranslator(this, new TranslatorCallback(this));
        }
        Collection<SubtitleTrack> tracks = subtitles.tracks.values();
        // A pending seek target counts over the current position, so translation starts where
        // playback is about to resume.
        long position = videoView.getSeekWhenPrepared() != 0L ? videoView.getSeekWhenPrepared() : videoView.getCurrentPosition();
        int counter = 0;
        Iterator iterator = tracks.iterator();
        // Counts tracks that start before the position; with starts 0, 2000 and 5000 and a
        // position of 3000 the loop gives 2, which is the index of the first track not yet shown
        // when the tracks iterate in start-time order.
        while (iterator.hasNext() && position > ((SubtitleTrack)iterator.next()).timing.startTime)
            counter++;
        Locale locale = getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        // Chinese needs the region, so an "zh" locale in "CN" sends "zh-CN"; every other language
        // is sent as its two-letter code alone.
        if (TextUtils.equals(locale.getLanguage(), "zh")) lang = lang + "-" + locale.getCountry();
        showPrompt(getString(R.string.subttiles_translating));
        subtitleTranslator.translate(path, subtitles, counter, lang);
        // Persisting the flag records for this URL that translation was turned on.
        if (videoUri != null) recentMediaStore.setTranslateEnabled(videoUri.toString(), true);
    }

    private void releaseTranslator() {
        // Safe to call when no translator was ever created; the translator object is kept for
        // reuse.
        if (subtitleTranslator != null) subtitleTranslator.stop();
    }

    private Handler messageHandler = new MessageHandler(this);
    private boolean backPressed;

    /**
     * Created as a field initializer so it exists before onCreate registers it with the view.
     */
    private IjkVideoView.VideoListener videoListener = new VideoViewListener(this);

}
