/*
 * Controller contract covering volume, brightness and seek-preview gestures with their hide calls,
 * lock state, enabling, player binding, release and title.
 */
package tv.danmaku.ijk.media.example.widget.media;

public interface MediaControl {

    void setEnabled(boolean enable);

    void hide();

    boolean isLocked();

    void hideProgressAndSeek();

    void onMediaPrepared();

    void adjustVolume(float deltaPercent);

    void hideVolume();

    void adjustBrightness(float deltaPercent);

    void hideBrightness();

    void adjustProgress(float deltaPercent);

    void setMediaPlayer(BaseMediaController.MediaPlayerControl player);

    void release();

    void setTitle(String title);
}
