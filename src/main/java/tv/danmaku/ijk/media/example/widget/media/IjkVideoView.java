/*
 * Owns at most one player at a time and walks it through the states listed below. openVideo
 * creates the player, wires the listener classes that change currentState and update the
 * controller, and prepares the player asynchronously. start, pause and seekTo act at once in
 * playback states (2 to 5); otherwise they record targetState or seekWhenPrepared for later. The
 * render view can be swapped at any time, and surfaceCallback moves with it. A static set tracks
 * every open player across all views for releaseAll.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.example.settings.SubtitlePrefs;
import tv.danmaku.ijk.media.example.subtitleformat.SubtitleParser;
import tv.danmaku.ijk.media.example.subtitleformat.SubtitleTrack;
import tv.danmaku.ijk.media.example.subtitleformat.SubtitleTrackSet;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

/**
 * Plays one video through a player on a render view (SurfaceView or TextureView), with the
 * controller, the HUD table and external subtitles shown as captions.
 * States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed.
 */
public class IjkVideoView extends FrameLayout implements BaseMediaController.MediaPlayerControl {

    private static final String TAG = "IjkVideoView";

    /**
     * Values handed to the render view's setAspectRatio.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_MATCH_PARENT = 1;
    public static final int AR_ASPECT_WRAP_CONTENT = 2;

    /**
     * The aspect ratios the menu steps through: inside, stretch, original.
     */
    public static final int[] ASPECT_RATIOS = {AR_ASPECT_FIT_PARENT, AR_MATCH_PARENT, AR_ASPECT_WRAP_CONTENT};

    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * Every player opened and not yet released, by any view.
     */
    private static final Set<IMediaPlayer> players = new HashSet<>();

    /**
     * The application context serves the audio manager, the settings and the player's data source.
     */
    public Context appContext;
    public SubtitlePrefs settings;

    private Uri uri;
    private Map<String, String> headers;

    public IMediaPlayer mediaPlayer;
    /**
     * currentState is what the player is doing; targetState is the last start() or pause()
     * request, which survives a reopen, and release(true) clears it.
     */
    public int currentState = 0;
    public int targetState = 0;

    /**
     * Kept so a newly swapped render view gets the known size and sample aspect ratio at once.
     */
    public int videoWidth;
    public int videoHeight;
    public int videoSarNum;
    public int videoSarDen;
    int surfaceWidth;
    int surfaceHeight;
    private int currentBufferPercentage;
    /**
     * A seek asked for before preparation; setVideoURI resets it so an old seek does not apply to
     * a new video.
     */
    long seekWhenPrepared;
    /**
     * Every seek updates this, prepared or not.
     */
    private long seekPosition;

    BaseMediaController mediaController;
    IMediaPlayer.OnPreparedListener onPreparedListener;
    IMediaPlayer.OnCompletionListener onCompletionListener;
    IMediaPlayer.OnInfoListener onInfoListener;
    private VideoListener videoListener;

    public VideoRenderView renderView;
    VideoRenderView.RenderHolder renderHolder;
    /**
     * Index 0 is the SurfaceView render and index 1 the TextureView render; currentRenderIndex
     * points into this list.
     */
    public List<Integer> allRenders = new ArrayList<>();
    public int currentRenderIndex = 0;
    public int currentRender = RENDER_SURFACE_VIEW;

    public int currentAspectRatioIndex = 0;
    public int currentAspectRatio = ASPECT_RATIOS[0];

    public HudViewHolder hudViewHolder;

    public SubtitleTrackSet subtitles;
    private String extSubtitlePath;
    private final TextView captionView;
    final Handler handler = new Handler();
    /**
     * Posted on handler while a subtitle file is loaded; release and setExtSubtitle remove it.
     */
    private final ProgressUpdater progressUpdater = new ProgressUpdater(this);

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        settings = new SubtitlePrefs(appContext);
        allRenders.add(RENDER_SURFACE_VIEW);
        allRenders.add(RENDER_TEXTURE_VIEW);
        currentRender = allRenders.get(currentRenderIndex);
        setRender(currentRender);

        captionView = new TextView(context);
        captionView.setTextColor(Color.WHITE);
        captionView.setTextSize(18);
        captionView.setShadowLayer(2, 1, 1, Color.BLACK);
        captionView.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 32 dp in pixels: at density 2.0 the caption sits 64 px above the bottom.
        lp.bottomMargin = (int) (32 * getResources().getDisplayMetrics().density);
        // The caption goes in now, and render views are later inserted at index 0 beneath it, so
        // the caption stays on top.
        addView(captionView, lp);
        setFocusable(true);
    }

    public void setRender(int render) {
        VideoRenderView view;
        if (render == RENDER_TEXTURE_VIEW) {
            view = new TextureRenderView(getContext());
        } else {
            view = new SurfaceRenderView(getContext());
        }
        setRenderView(view);
    }

    private void setRenderView(VideoRenderView view) {
        if (renderView != null) {
            // The player is detached from the old surface before that view leaves the layout.
            if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            renderView.removeRenderCallback(surfaceCallback);
            removeView(renderView.getView());
            renderView = null;
        }
        renderView = view;
        renderView.setAspectRatio(currentAspectRatio);
        // Sizes of 0 (nothing reported yet) are not passed on.
        if (videoWidth > 0 && videoHeight > 0) renderView.setVideoSize(videoWidth, videoHeight);
        if (videoSarNum > 0 && videoSarDen > 0) renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        addView(renderView.getView(), 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        renderView.addRenderCallback(surfaceCallback);
    }

    private final VideoRenderView.RenderCallback surfaceCallback = new SurfaceCallback(this);

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // Headers are cleared, so a video opened through this path carries no request headers.
        this.headers = null;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Opens the current uri in a new player (the old one is released), prepares it
     * asynchronously and binds it to the surface when there is one.
     */
    public void openVideo() {
        if (uri == null) return;
        // Passing false keeps targetState, so a play request made before or during a reopen still
        // holds.
        release(false);
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            IjkMediaPlayer player = new IjkMediaPlayer();
            // The option is set on the inner player and read once here; a changed setting takes
            // effect on the next open, and the HUD reads it back.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", settings.isUsingMediaCodec() ? 1 : 0);
            // With the texture render the player is wrapped in TextureMediaPlayer; the option was
            // set first on the unwrapped player.
            mediaPlayer = currentRender == RENDER_TEXTURE_VIEW ? new TextureMediaPlayer(player) : player;
            // Registered so releaseAll can reach it from any view.
            players.add(mediaPlayer);
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));
            mediaPlayer.setOnInfoListener(new BufferingInfoListener(this));
            mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
            currentBufferPercentage = 0;
            mediaPlayer.setDataSource(appContext, uri, headers);
            // Without a render holder the player prepares with no surface bound.
            if (renderHolder != null) renderHolder.bindPlayer(mediaPlayer);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            if (hudViewHolder != null) hudViewHolder.setMediaPlayer(mediaPlayer);
            // Preparing: isInPlaybackState is false, so start and seekTo only record their
            // requests until the prepared listener runs.
            currentState = 1;
            if (mediaController != null) {
                mediaController.setMediaPlayer(this);
                // The controller stays disabled and shows the loading view until the player is
                // prepared.
                mediaController.setEnabled(false);
                mediaController.showCenterView(R.id.loading_layout);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to open content: " + uri, e);
            // An open failure takes the same path as a player error: state -1, and the error view
            // with its retry button.
            new ErrorListener(this).onError(mediaPlayer, 1, 0);
        }
    }

    /**
     * Releases this view's player; with clearTargetState the wish to play is dropped too.
     */
    public void release(boolean clearTargetState) {
        // The subtitle updater stops too, even though the subtitle file stays loaded.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            players.remove(mediaPlayer);
            mediaPlayer = null;
            if (hudViewHolder != null) hudViewHolder.setMediaPlayer(null);
            currentState = 0;
            if (clearTargetState) targetState = 0;
            ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    /**
     * Releases every player still open.
     */
    public static void releaseAll() {
        // Iterates over a copy, then empties the set in one step.
        for (IMediaPlayer player : new ArrayList<>(players)) {
            player.release();
        }
        players.clear();
    }

    public void setMediaController(BaseMediaController controller) {
        // The old controller is hidden before it is dropped.
        if (mediaController != null) mediaController.hide();
        mediaController = controller;
        controller.setMediaPlayer(this);
        // The controller is enabled only if a player is already prepared.
        controller.setEnabled(isInPlaybackState());
    }

    public void setHudView(TableLayout tableLayout) {
        hudViewHolder = new HudViewHolder(this, tableLayout);
    }

    public void setOnVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * Takes the aspect ratio itself (one of ASPECT_RATIOS); the menu index follows it.
     */
    public void setAspectRatio(int aspectRatio) {
        // An unknown value falls back to index 0, which is fit-to-parent. For example,
        // AR_ASPECT_WRAP_CONTENT (2) gives index 2.
        currentAspectRatioIndex = 0;
        for (int i = 0; i < ASPECT_RATIOS.length; i++) {
            if (ASPECT_RATIOS[i] == aspectRatio) currentAspectRatioIndex = i;
        }
        currentAspectRatio = ASPECT_RATIOS[currentAspectRatioIndex];
        if (renderView != null) renderView.setAspectRatio(currentAspectRatio);
    }

    /**
     * The ratio the aspect menu item switches to next.
     */
    public int getNextAspectRatio() {
        // Wraps around: from index 2 the next ratio is ASPECT_RATIOS[0].
        return ASPECT_RATIOS[(currentAspectRatioIndex + 1) % ASPECT_RATIOS.length];
    }

    /**
     * Fullscreen stretches the picture over the whole view; leaving it restores the chosen ratio.
     */
    @Override
    public void setFullscreen(boolean fullscreen) {
        if (renderView != null) renderView.setAspectRatio(fullscreen ? AR_MATCH_PARENT : currentAspectRatio);
    }

    boolean isInPlaybackState() {
        // Prepared, playing, paused and completed (2 to 5) count as playback states.
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    /**
     * Starts, or plays once prepared. After an error the video is opened again.
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        } else if (currentState == -1) {
            openVideo();
        }
        targetState = 3;
    }

    @Override
    public void pause() {
        // A pause of a player that is not playing changes no state but still records targetState
        // 4.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    /**
     * Before preparation the position is kept and applied by PreparedListener.
     */
    @Override
    public void seekTo(long msec) {
        seekPosition = msec;
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public long getSeekWhenPrepared() {
        return seekWhenPrepared;
    }

    /**
     * The target of the last seek.
     */
    public long getSeekPosition() {
        return seekPosition;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean isPlaybackComplete() {
        return currentState == 5;
    }

    @Override
    public int getDuration() {
        // -1 before preparation; the controller then leaves the seek bar unchanged.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 without a player, so a stale percent from an old player is not shown.
        return mediaPlayer != null ? currentBufferPercentage : 0;
    }

    void setBufferPercentage(int percent) {
        currentBufferPercentage = percent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Loads an external subtitle file (null closes the current one). Its captions are shown as
     * playback reaches them; the listener hears of each file loaded.
     */
    public void setExtSubtitle(String path) {
        // The old subtitles, caption and updater are cleared before anything new is read, so a
        // failed load leaves no captions.
        handler.removeCallbacks(progressUpdater);
        showCaption((SubtitleTrack) null);
        subtitles = null;
        extSubtitlePath = path;
        // An empty or null path only closes the current file.
        if (TextUtils.isEmpty(path)) return;
        try {
            subtitles = SubtitleParser.parse(new File(path));
        } catch (IOException e) {
            Log.w(TAG, "Unable to read subtitle: " + path, e);
            return;
        }
        // Caption updates start only after a successful parse, and before the listener hears of
        // the file.
        handler.post(progressUpdater);
        if (videoListener != null) videoListener.onSubtitleLoaded(path, subtitles);
    }

    public String getExtSubtitlePath() {
        return extSubtitlePath;
    }

    /**
     * Shows the caption's text (its translation when there is one); null clears it.
     */
    public void showCaption(SubtitleTrack track) {
        captionView.setText(track == null ? "" : track.getDisplayText());
    }

    public CharSequence getCaptionText() {
        return captionView.getText();
    }

    /**
     * "1920 x 1080", with "[SAR 4:3]" when the pixels are not square.
     */
    public static String formatResolution(int width, int height, int sarNum, int sarDen) {
        StringBuilder sb = new StringBuilder();
        sb.append(width).append(" x ").append(height);
        // A sample aspect ratio of 1:1 or 0:0 is left out. 1440, 1080, 4, 3 gives "1440 x 1080[SAR
        // 4:3]", with no space before the bracket.
        if (sarNum > 1 || sarDen > 1) {
            sb.append("[SAR ").append(sarNum).append(":").append(sarDen).append("]");
        }
        return sb.toString();
    }

    /**
     * "hh:mm:ss", or "mm:ss" under an hour; "--:--" without a duration.
     */
    public static String formatDuration(long duration) {
        // Zero and negative durations, including -1 before preparation, show as "--:--".
        if (duration <= 0) return "--:--";
        long seconds = duration / 1000;
        // Unlike the controller's stringForTime, hours are padded: 3,725,000 ms gives "01:02:05",
        // and 65,000 ms gives "01:05".
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The language's name for a code such as "eng"; "N/A" without one.
     */
    public static String formatLanguage(String language) {
        // The code "und" counts as no language.
        if (TextUtils.isEmpty(language) || "und".equals(language)) return "N/A";
        // The name comes in the device's default locale, and the code itself stands in when no
        // name comes back.
        String name = new Locale(language).getDisplayLanguage();
        return TextUtils.isEmpty(name) ? language : name;
    }

    /**
     * Events of the view for its activity.
     */
    public interface VideoListener {

        void onSubtitleLoaded(String path, SubtitleTrackSet subtitles);
    }
}
