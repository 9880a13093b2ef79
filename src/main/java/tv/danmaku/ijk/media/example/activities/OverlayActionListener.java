/*
 * Forwards the overlay's denied-write-settings callback to the static
 * VideoActivity.showSettingsPermissionDialog, passing the activity it holds.
 */
package tv.danmaku.ijk.media.example.activities;

import tv.danmaku.ijk.media.example.widget.media.VideoControlOverlay;

/**
 * A brightness swipe without the permission to write settings asks for it.
 */
final class OverlayActionListener implements VideoControlOverlay.SettingsPermissionListener {

    final VideoActivity activity;

    OverlayActionListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWriteSettingsDenied() {
        // The dialog itself is built in VideoActivity; this listener only routes the event to it.
        VideoActivity.showSettingsPermissionDialog(activity);
    }
}
