package com.dradanex.shadows;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the display surface behind android.view.SurfaceView's holder. Robolectric's own
 * shadow (the parent) keeps the holder's callbacks but hands out no Surface (getSurface() is
 * null), where a device always has one that becomes valid once the window shows it. This holder
 * has a Surface object; a test plays the window by calling the callbacks' surfaceCreated.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceHolder extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    static final class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
