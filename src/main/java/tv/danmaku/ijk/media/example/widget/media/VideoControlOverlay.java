/*
 * Gesture-driven player controller built on BaseMediaController. It adds a screen lock button, an
 * optional action bar and three centered indicators for brightness, volume and seek preview.
 * adjustBrightness, adjustVolume and adjustProgress receive gesture deltas as fractions, and each
 * shows its indicator. The matching hide methods dismiss them, and hideProgressAndSeek commits the
 * previewed position to the player. The lock flag gates showWithTimeout, and the action bar
 * follows show and hide.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tv.danmaku.ijk.media.example.R;

public final class VideoControlOverlay extends BaseMediaController {

    /**
     * Public lock flag; LockClickListener flips it and then calls setScreenLocked, so both paths
     * write the same value.
     */
    public boolean screenLocked = false;

    private BrightnessIndicator brightnessIndicator;

    /**
     * Reuses BrightnessIndicator with a volume icon, since it is just an icon plus a percentage
     * bar.
     */
    private BrightnessIndicator volumeIndicator;

    private ProgressIndicator progressIndicator;

    /**
     * Window of the hosting activity, used to apply brightness to this screen right away.
     */
    private Window window;

    private ImageView lockButton;

    private ActionBar actionBar;

    /**
     * Told when brightness can't be written because canWrite refused.
     */
    private SettingsPermissionListener permissionListener;

    public VideoControlOverlay(Activity activity) {
        super(activity);
        window = activity.getWindow();
        brightnessIndicator = new BrightnessIndicator(getContext());
        // One centered layout parameter object is shared by all three indicators, so they sit in
        // the same spot.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(brightnessIndicator, lp);
        brightnessIndicator.setVisibility(View.GONE);

        volumeIndicator = new BrightnessIndicator(getContext());
        // The volume icon is set directly on the inflated ImageView; adjustVolume later switches
        // it depending on whether the volume is zero.
        ImageView volumeIcon = (ImageView) volumeIndicator.findViewById(R.id.iv_icon);
        volumeIcon.setImageResource(R.mipmap.ic_player_volume);
        addView(volumeIndicator, lp);
        volumeIndicator.setVisibility(View.GONE);

        progressIndicator = new ProgressIndicator(getContext());
        addView(progressIndicator, lp);
        progressIndicator.setVisibility(View.GONE);

        lockButton = (ImageView) findViewById(R.id.iv_screen_lock);
        lockButton.setOnClickListener(new LockClickListener(this));

        // Starts hidden, which also hides the action bar and the lock button.
        hide();
    }

    /**
     * Syncs a newly attached action bar with the current showing state at once, so it starts
     * hidden if the controls are hidden.
     */
    public final void setSupportActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        if (showing) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    @Override
    public final boolean isLocked() {
        return screenLocked;
    }

    /**
     * Locking hides everything and then shows only the lock button for three seconds; unlocking
     * shows the full controls for three seconds. The flag is stored first because showWithTimeout
     * reads it.
     */
    public final void setScreenLocked(boolean locked) {
        screenLocked = locked;
        if (screenLocked) {
            lockButton.setImageResource(R.drawable.ic_screen_locked);
            hide();
            showWithTimeout(3000);
        } else {
            lockButton.setImageResource(R.drawable.ic_screen_unlocked);
            showWithTimeout(3000);
        }
    }

    @Override
    public final void showWithTimeout(int timeout) {
        if (!screenLocked) {
            super.showWithTimeout(timeout);
            if (actionBar != null) {
                actionBar.show();
            }
        } else {
            // While locked, the base show is skipped and only the showing flag is set, so no base
            // timeout starts in this branch.
            showing = true;
        }
        // The lock button is shown in both branches, so a locked screen can still be unlocked.
        lockButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hide() {
        // The action bar and lock button are hidden after the base controls; the lock button
        // becomes invisible rather than gone, so it keeps its space.
        super.hide();
        if (actionBar != null) {
            actionBar.hide();
        }
        lockButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void adjustBrightness(float deltaPercent) {
        // On API 23 and later, writing system settings needs the permission checked by canWrite;
        // without it, the listener is told instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getContext())) {
            if (brightnessIndicator.getVisibility() != View.VISIBLE) {
                brightnessIndicator.setVisibility(View.VISIBLE);
            }
            try {
                int screenBrightness = Settings.System.getInt(getContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
                // The delta is negated, so a negative deltaPercent brightens: -0.1 gives +25 on
                // the 0 to 255 scale.
                int delta = (int) (-deltaPercent * 255);
                int newBrigness = screenBrightness + delta;

                // Clamped to 0 to 255, so 240 + 25 stays at 255.
                newBrigness = Math.max(0, Math.min(255, newBrigness));

                // Apply the screen brightness
                Settings.System.putInt(getContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, newBrigness);

                // Apply the brightness for the current window
                WindowManager.LayoutParams lp = window.getAttributes();
                // Window brightness takes 0.0 to 1.0, so 128 becomes about 0.50.
                lp.screenBrightness = newBrigness / 255.0f;
                window.setAttributes(lp);

                brightnessIndicator.setProgress(newBrigness / 255f);

            } catch (Exception e) {
                // Failures, such as a missing brightness setting, are only logged.
                e.printStackTrace();
            }
        } else {
            if (permissionListener != null) {
                permissionListener.onWriteSettingsDenied();
            }
        }
    }

    @Override
    public final void adjustVolume(float deltaPercent) {
        if (volumeIndicator.getVisibility() != View.VISIBLE) {
            volumeIndicator.setVisibility(View.VISIBLE);
        }
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxStreamVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 取得最大音量

        // Uses the same negated scale as brightness, but in volume steps: with a maximum of 15,
        // -0.2 gives +3.
        int delta = (int) (-deltaPercent * maxStreamVolume);
        int vol = currentVolume + delta;

        vol = Math.max(0, Math.min(maxStreamVolume, vol));

        // Flags of 0 change the volume without showing the system volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        if (vol > 0) {
            volumeIndicator.setIconResource(R.mipmap.ic_player_volume);
        } else {
            volumeIndicator.setIconResource(R.mipmap.ic_player_volume_none);
        }
        // Shows the fraction of the maximum, so 3 of 15 shows 20.
        volumeIndicator.setProgress((float) vol / maxStreamVolume);
    }

    @Override
    public final void adjustProgress(float deltaPercent) {
        if (progressIndicator.getVisibility() != View.VISIBLE) {
            // The preview starts from the player's real position only when the indicator first
            // appears; later calls build on the stored preview position, so repeated deltas add
            // up.
            progressIndicator.setPosition(playerControl.getCurrentPosition());
            progressIndicator.setVisibility(View.VISIBLE);
        }
        int oldPosition = progressIndicator.getPosition();
        int duration = playerControl.getDuration();
        float minutes = 3;
        // The full deltaPercent range maps to three minutes, so 0.1 moves 18000 ms; unlike
        // brightness and volume, the sign isn't flipped.
        int delta = (int) (minutes * deltaPercent * 60 * 1000);
        int newPosition = oldPosition + delta;
        // Clamped to 0 through the duration; a duration of 0 or less pins the preview at 0.
        newPosition = Math.max(0, Math.min(duration, newPosition));
        progressIndicator.setDuration(duration);
        progressIndicator.setProgress(newPosition);
    }

    @Override
    public final void hideBrightness() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void hideVolume() {
        volumeIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Commits the preview by hiding it and seeking the player to the last previewed position;
     * because adjustProgress checks visibility, the next gesture starts again from the player's
     * position.
     */
    @Override
    public final void hideProgressAndSeek() {
        progressIndicator.setVisibility(View.INVISIBLE);
        playerControl.seekTo(progressIndicator.getPosition());
    }

    /**
     * Registers the listener called when a brightness change is refused for lack of permission.
     */
    public final void setOnActionListene(SettingsPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public interface SettingsPermissionListener {

        void onWriteSettingsDenied();
    }
}
