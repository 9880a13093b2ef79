/*
 * Shows video in a SurfaceView. The SurfaceHolder callbacks track the surface and pass every
 * created, changed and destroyed event on to the registered RenderCallbacks, each time through the
 * same RenderHolder. Sizing is delegated to RenderMeasure. The surface buffer is fixed to the
 * video size, and because shouldWaitForResize returns true, callers hold playback until
 * surfaceChanged reports that size.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Renders into a SurfaceView. A SurfaceView can't be rotated, and playback waits for the surface
 * to take the video size.
 */
public final class SurfaceRenderView extends SurfaceView implements VideoRenderView, SurfaceHolder.Callback {

    /**
     * Holds video size, SAR and mode for onMeasure; each setter below stores into it and then
     * requests a layout.
     */
    private final RenderMeasure measure = new RenderMeasure();
    private final List<RenderCallback> callbacks = new ArrayList<>();
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; addRenderCallback and bindPlayer
     * read it.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * One holder shared by all callbacks; it always binds to whatever surface is current.
     */
    private final RenderHolder renderHolder = new Holder();

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        measure.setVideoSize(videoWidth, videoHeight);
        // The fixed buffer size is what surfaceChanged later reports, and SurfaceCallback compares
        // it with the video size before starting.
        getHolder().setFixedSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        measure.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        requestLayout();
    }

    /**
     * Left empty, so the rotation degree is dropped and the picture stays unrotated.
     */
    @Override
    public void setVideoRotation(int degree) {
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
        // A callback added after the surface exists gets onSurfaceCreated at once. It gets no
        // onSurfaceChanged until the next real size change.
        if (surfaceHolder != null) callback.onSurfaceCreated(renderHolder);
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        for (RenderCallback callback : callbacks) callback.onSurfaceCreated(renderHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is refreshed on every change as well as on creation.
        surfaceHolder = holder;
        for (RenderCallback callback : callbacks) callback.onSurfaceChanged(renderHolder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the callbacks run, so a bindPlayer made during destruction passes a null
        // display.
        surfaceHolder = null;
        for (RenderCallback callback : callbacks) callback.onSurfaceDestroyed(renderHolder);
    }

    private final class Holder implements RenderHolder {
        @Override
        public void bindPlayer(IMediaPlayer player) {
            // Passes the current SurfaceHolder, which is null after destruction.
            player.setDisplay(surfaceHolder);
        }

        @Override
        public VideoRenderView getRenderView() {
            return SurfaceRenderView.this;
        }
    }
}
