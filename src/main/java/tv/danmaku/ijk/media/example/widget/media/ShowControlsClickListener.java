/*
 * Click handler that toggles play and pause through the controller and keeps the controls visible
 * for three seconds; it does nothing until a player control is attached.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.view.View;

final class ShowControlsClickListener implements View.OnClickListener {

    final BaseMediaController owner;

    ShowControlsClickListener(BaseMediaController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.playerControl != null) {
            owner.doPauseResume();
            owner.showWithTimeout(3000);
        }
    }
}
