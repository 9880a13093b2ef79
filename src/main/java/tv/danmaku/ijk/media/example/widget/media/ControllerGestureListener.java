/*
 * Turns the detector's tap and scroll callbacks into calls on the controller. The gesture is fixed
 * on the first scroll of a touch and kept until BaseMediaController.onTouchEvent resets it on
 * lift.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap shows or hides the controls. A swipe picks its gesture from its first move: horizontal
 * seeks, vertical on the left half sets brightness and on the right half volume. Moves are passed
 * on as fractions of the view's size; up and left are negative. While locked only taps count.
 */
final class ControllerGestureListener extends GestureDetector.SimpleOnGestureListener {

    final BaseMediaController owner;

    ControllerGestureListener(BaseMediaController owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event is what lets the detector go on to report scrolls and taps for
        // this touch.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (owner.showing && !owner.isLocked()) owner.hide();
        else owner.showWithTimeout(3000);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Without a player, or without a start event, the scroll is left to others.
        if (owner.isLocked() || owner.playerControl == null || e1 == null) return false;
        if (owner.gesture == 0) {
            // An exactly diagonal first move counts as a seek.
            if (Math.abs(distanceX) >= Math.abs(distanceY)) owner.gesture = 1;
            else owner.gesture = e1.getX() < owner.getWidth() / 2f ? 2 : 3;
        }
        if (owner.gesture == 1) {
            // The detector's distance is the previous point minus the current one, hence the
            // negation. A 54 px move to the right on a 1080 px view gives +0.05. Math.max guards
            // against a width of 0 before layout.
            owner.adjustProgress(-distanceX / Math.max(1, owner.getWidth()));
        } else if (owner.gesture == 2) {
            owner.adjustBrightness(-distanceY / Math.max(1, owner.getHeight()));
        } else {
            owner.adjustVolume(-distanceY / Math.max(1, owner.getHeight()));
        }
        return true;
    }
}
