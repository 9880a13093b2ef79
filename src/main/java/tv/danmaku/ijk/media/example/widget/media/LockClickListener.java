/*
 * Click handler that flips the overlay's screen lock, then lets setScreenLocked update the button,
 * hide the controls and show them again.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.view.View;

final class LockClickListener implements View.OnClickListener {

    final VideoControlOverlay owner;

    LockClickListener(VideoControlOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.screenLocked = !owner.screenLocked;
        owner.setScreenLocked(owner.screenLocked);
    }
}
