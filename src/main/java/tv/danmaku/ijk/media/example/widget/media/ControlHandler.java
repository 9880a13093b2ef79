/*
 * Message handler for BaseMediaController that maps message codes to UI actions. Code 1 hides the
 * controls, and 2 refreshes progress and reschedules itself while playing. Codes 3, 5 and 7 show
 * the loading, error or play center view, and 4 ends loading. Codes 6 and 8 hide and then end
 * loading, and 9 refreshes the play/pause button.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.os.Handler;
import android.os.Message;

import tv.danmaku.ijk.media.example.R;

final class ControlHandler extends Handler {

    final BaseMediaController owner;

    ControlHandler(BaseMediaController owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        int pos;
        switch (msg.what) {
            case 1:
                owner.hide();
                break;
            case 2:
                pos = owner.setProgress();
                // Rescheduling stops while the user drags, when hidden or when paused;
                // SeekListener sends 2 again after a drag. For example, at 4300 ms the next tick
                // is 700 ms away.
                if (!owner.userSeeking && owner.showing && owner.playerControl != null && owner.playerControl.isPlaying()) {
                    // ask again in the remaining time
                    sendMessageDelayed(obtainMessage(2), 1000 - pos % 1000);
                }
                break;
            case 3:
                owner.showCenterView(R.id.loading_layout);
                break;
            case 6:
            case 8:
                owner.hide();
                // falls through
            case 4:
                owner.finishLoading();
                break;
            case 5:
                owner.showCenterView(R.id.error_layout);
                break;
            case 7:
                owner.showCenterView(R.id.center_play_btn);
                break;
            case 9:
                owner.updatePausePlay();
                break;
            default:
                break;
        }
    }
}
