/*
 * Connects a TextureView to a video player. The four setters store the video size, sample aspect
 * ratio, rotation and aspect mode in a RenderMeasure and request a layout, and onMeasure then
 * takes that object's result as the view's size. The view is its own SurfaceTextureListener: it
 * keeps the texture while it is available, passes created, changed and destroyed events to the
 * registered callbacks, and the inner holder wraps that texture in a Surface when a player is
 * bound.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Renders into a TextureView, which can be rotated and needs no wait for resizing.
 */
public final class TextureRenderView extends TextureView implements VideoRenderView, TextureView.SurfaceTextureListener {

    /**
     * Keeps the video parameters between the setters and onMeasure; doMeasure writes measuredWidth
     * and measuredHeight, which onMeasure reads straight after.
     */
    private final RenderMeasure measure = new RenderMeasure();
    private final List<RenderCallback> callbacks = new ArrayList<>();
    /**
     * Set in onSurfaceTextureAvailable and cleared in onSurfaceTextureDestroyed, so it is null
     * while no texture exists.
     */
    private SurfaceTexture surfaceTexture;
    private final RenderHolder renderHolder = new Holder();

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        measure.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        measure.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        measure.setVideoRotation(degree);
        // The view itself is turned, and the measure gets the same degree, so at 90 or 270 it
        // swaps the width and height specs before sizing.
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measure.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measure.doMeasure(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measure.measuredWidth, measure.measuredHeight);
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        // A callback added after the texture exists is told at once that the surface was created,
        // but it gets no onSurfaceChanged until the size next changes.
        if (surfaceTexture != null) callback.onSurfaceCreated(renderHolder);
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        // Every callback hears of creation before any callback hears the size.
        for (RenderCallback callback : callbacks) callback.onSurfaceCreated(renderHolder);
        for (RenderCallback callback : callbacks) callback.onSurfaceChanged(renderHolder, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        for (RenderCallback callback : callbacks) callback.onSurfaceChanged(renderHolder, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Callbacks are told while the field still holds the texture, and only then is it cleared;
        // returning true lets the TextureView release the SurfaceTexture.
        for (RenderCallback callback : callbacks) callback.onSurfaceDestroyed(renderHolder);
        surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private final class Holder implements RenderHolder {
        @Override
        public void bindPlayer(IMediaPlayer player) {
            // Each bind wraps the texture in a new Surface; with no texture, the player is given
            // null.
            player.setSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
        }

        @Override
        public VideoRenderView getRenderView() {
            return TextureRenderView.this;
        }
    }
}
