/*
 * Contract for a video rendering view. The player side feeds it the video size, sample aspect
 * ratio and rotation. Callbacks report the surface lifecycle with a holder that can bind a player
 * to the surface. shouldWaitForResize tells PreparedListener whether to delay start until the
 * surface matches the video size.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoRenderView {

    View getView();

    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    interface RenderCallback {
        void onSurfaceCreated(RenderHolder holder);

        void onSurfaceChanged(RenderHolder holder, int width, int height);

        void onSurfaceDestroyed(RenderHolder holder);
    }

    interface RenderHolder {

        void bindPlayer(IMediaPlayer player);

        VideoRenderView getRenderView();
    }
}
