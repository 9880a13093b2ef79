/*
 * Click handler that toggles the controller's fullscreen flag, swaps the button image to match and
 * passes the flag to the player control, which must be set before the first click.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.view.View;

import tv.danmaku.ijk.media.example.R;

final class FullscreenClickListener implements View.OnClickListener {

    final BaseMediaController owner;

    FullscreenClickListener(BaseMediaController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.fullscreen = !owner.fullscreen;
        if (owner.fullscreen) {
            owner.fullscreenButton.setImageResource(R.drawable.uvv_star_zoom_in);
        } else {
            owner.fullscreenButton.setImageResource(R.drawable.uvv_player_scale_btn);
        }
        owner.playerControl.setFullscreen(owner.fullscreen);
    }
}
