/*
 * Keeps the control overlay in step with a MediaPlayerControl. showWithTimeout and hide toggle the
 * controls bar and drive the handler: message 1 is the delayed hide, and message 2 is the progress
 * refresh that calls setProgress. Touches go through onTouchEvent to the GestureDetector and
 * ControllerGestureListener. That listener picks the gesture field and calls the adjust* methods,
 * and lifting the finger calls the matching hide* method. setMediaPlayer must come before any call
 * that uses playerControl without a null check, such as doPauseResume.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import tv.danmaku.ijk.media.example.R;

/**
 * Controls laid over the video: play/pause, a seek bar (0–1000) with position and duration, a
 * fullscreen button, the loading / error / center-play views, and the swipe gestures: a
 * horizontal swipe previews a seek, a vertical swipe on the left half sets the brightness and on
 * the right half the volume. Subclasses show those gestures (adjust*) and end them (hide*).
 * Handler messages are listed in ControlHandler.
 */
public abstract class BaseMediaController extends FrameLayout implements MediaControl {

    /**
     * Tracks whether the controls bar is visible; a tap hides the bar when this is true and shows
     * it otherwise.
     */
    boolean showing = true;

    MediaPlayerControl playerControl;

    /**
     * While true, setProgress leaves the bar and times alone, so the refresh does not pull the
     * thumb away from a drag in progress.
     */
    boolean userSeeking;

    /**
     * Shared with the listener classes, which post and cancel messages on it.
     */
    public final Handler handler = new ControlHandler(this);

    TextView currentTimeView;

    private TextView endTimeView;

    boolean fullscreen;

    ImageView fullscreenButton;

    private ImageView pauseButton;

    private SeekBar seekBar;

    private View controlsBar;

    private final GestureDetector gestureDetector;

    /**
     * The gesture of the current touch: 0 none yet, 1 seek, 2 brightness, 3 volume.
     */
    int gesture;

    public BaseMediaController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.player_media_controller, this, true);
        controlsBar = findViewById(R.id.controls_bar);
        currentTimeView = (TextView) findViewById(R.id.tv_current_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        pauseButton = (ImageView) findViewById(R.id.btn_play);
        pauseButton.setOnClickListener(new ShowControlsClickListener(this));
        findViewById(R.id.center_play_btn).setOnClickListener(new ShowControlsClickListener(this));
        fullscreenButton = (ImageView) findViewById(R.id.btn_fullscreen);
        fullscreenButton.setOnClickListener(new FullscreenClickListener(this));
        findViewById(R.id.btn_retry).setOnClickListener(new RetryClickListener(this));
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // A range of 1000 gives steps of a tenth of a percent, and the buffer percent times 10
        // fits the same scale.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekListener(this));
        gestureDetector = new GestureDetector(context, new ControllerGestureListener(this));
    }

    /**
     * Shows the controls; unless timeout is 0 they hide after timeout ms.
     */
    public void showWithTimeout(int timeout) {
        setProgress();
        controlsBar.setVisibility(View.VISIBLE);
        showing = true;
        updatePausePlay();
        // Starts the progress refresh and cancels any pending hide, so every call restarts the
        // hide timer from now.
        handler.sendEmptyMessage(2);
        handler.removeMessages(1);
        if (timeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
        }
    }

    public final void showControls() {
        showWithTimeout(3000);
    }

    @Override
    public void hide() {
        // Stops the progress refresh while the controls are not shown.
        handler.removeMessages(2);
        controlsBar.setVisibility(View.GONE);
        showing = false;
    }

    /**
     * The subtitle menu removed the pending hide while it was open; the controls hide again on
     * their usual timeout.
     */
    public final void clearSubtitleState() {
        if (showing) showWithTimeout(3000);
    }

    /**
     * Brings the seek bar and times to the player's position; returns the position in ms.
     */
    final int setProgress() {
        // Returns 0 without a player or during a drag, and leaves the views untouched then.
        if (playerControl == null || userSeeking) {
            return 0;
        }
        int position = playerControl.getCurrentPosition();
        int duration = playerControl.getDuration();
        if (duration > 0) {
            // Long arithmetic keeps position × 1000 from overflowing int for long videos. For
            // example, 90,000 of 3,600,000 ms gives 25. A duration of 0 or less (-1 before
            // preparation) leaves the bar where it is.
            seekBar.setProgress((int) (1000L * position / duration));
        }
        // 45 percent buffered shows as 450 of 1000.
        seekBar.setSecondaryProgress(playerControl.getBufferPercentage() * 10);
        endTimeView.setText(stringForTime(duration));
        currentTimeView.setText(stringForTime(position));
        return position;
    }

    /**
     * Shows one of loading_layout, error_layout and center_play_btn, hiding the other two.
     */
    final void showCenterView(int id) {
        for (int viewId : new int[]{R.id.loading_layout, R.id.error_layout, R.id.center_play_btn}) {
            findViewById(viewId).setVisibility(viewId == id ? View.VISIBLE : View.GONE);
        }
    }

    final void finishLoading() {
        // No view has id 0, so all three center views are hidden.
        showCenterView(0);
    }

    final void updatePausePlay() {
        if (playerControl != null && playerControl.isPlaying()) {
            pauseButton.setImageResource(R.mipmap.ic_option_pause);
        } else {
            pauseButton.setImageResource(R.mipmap.ic_option_play);
        }
    }

    final void doPauseResume() {
        // Pausing sends message 7; resuming hides the center views, such as a leftover loading or
        // play button.
        if (playerControl.isPlaying()) {
            playerControl.pause();
            handler.sendEmptyMessage(7);
        } else {
            playerControl.start();
            finishLoading();
        }
        updatePausePlay();
    }

    /**
     * "h:mm:ss", or "mm:ss" under an hour.
     */
    final String stringForTime(int timeMs) {
        // Negative times show as 00:00. 3,725,000 ms is 3725 s, giving "1:02:05"; 65,000 ms gives
        // "01:05".
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A drag of the seek bar ended and the player was told to seek: the progress refresh (message
     * 2) picks up from the new position.
     */
    void onSeekFinished() {
        handler.removeMessages(2);
    }

    @Override
    public boolean isLocked() {
        // ControllerGestureListener asks this before hiding on a tap or acting on a swipe; here
        // nothing is ever locked.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The video view passes false while a player is opening and true once it can play.
        super.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    @Override
    public void onMediaPrepared() {
        finishLoading();
        updatePausePlay();
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        playerControl = player;
        updatePausePlay();
    }

    @Override
    public void release() {
        // Drops every pending hide and refresh, so none runs after the player is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setTitle(String title) {
        setContentDescription(title);
    }

    /**
     * A swipe adjusts; lifting the finger ends the gesture (the seek is applied then).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // A cancelled touch ends the gesture the same way as a lift; the reset lets the next touch
        // pick a new gesture.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (gesture == 1) hideProgressAndSeek();
            else if (gesture == 2) hideBrightness();
            else if (gesture == 3) hideVolume();
            gesture = 0;
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * What the controller needs from the video view.
     */
    public interface MediaPlayerControl {

        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        void setFullscreen(boolean fullscreen);
    }
}
