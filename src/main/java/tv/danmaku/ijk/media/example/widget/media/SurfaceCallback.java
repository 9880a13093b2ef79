/*
 * Connects an IjkVideoView's player to whichever render surface exists. It records the holder and
 * surface size on the owner, binds the player on creation and clears its display on destruction.
 * Playback starts from onSurfaceChanged only when the owner already wants to play, is in state 2,
 * and the surface is usable for the video size.
 */
package tv.danmaku.ijk.media.example.widget.media;

/**
 * Binds the player to the render surface when it appears and starts a wanted playback once the
 * surface has the video's size.
 */
final class SurfaceCallback implements VideoRenderView.RenderCallback {

    final IjkVideoView owner;

    SurfaceCallback(IjkVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void onSurfaceCreated(VideoRenderView.RenderHolder holder) {
        // The holder is kept on the owner so a player created later can still be bound to this
        // surface.
        owner.renderHolder = holder;
        if (owner.mediaPlayer != null) {
            holder.bindPlayer(owner.mediaPlayer);
        }
    }

    @Override
    public void onSurfaceChanged(VideoRenderView.RenderHolder holder, int width, int height) {
        owner.surfaceWidth = width;
        owner.surfaceHeight = height;
        // A view that never waits is always ready. A waiting view is ready only once the surface
        // reports exactly the video's width and height. Start also needs target state 3 and
        // current state 2.
        boolean hasValidSize = !holder.getRenderView().shouldWaitForResize()
                || (owner.videoWidth == width && owner.videoHeight == height);
        // 3: target state is playing
        if (owner.mediaPlayer != null && owner.targetState == 3 && hasValidSize && owner.currentState == 2) {
            // A seek position saved earlier is applied before start, so playback begins there
            // rather than at zero.
            if (owner.seekWhenPrepared != 0) {
                owner.seekTo(owner.seekWhenPrepared);
            }
            owner.start();
        }
    }

    @Override
    public void onSurfaceDestroyed(VideoRenderView.RenderHolder holder) {
        // The holder reference and the player's display are both cleared, so nothing keeps using
        // the destroyed surface.
        owner.renderHolder = null;
        if (owner.mediaPlayer != null) {
            owner.mediaPlayer.setDisplay(null);
        }
    }
}
