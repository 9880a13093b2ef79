/*
 * Fills a TableLayout with five rows made by MediaInfoDialogBuilder and keeps them current. It
 * reposts itself on its own handler every 500 ms for as long as a player is set, and
 * setMediaPlayer starts or stops that loop.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.os.Handler;
import android.widget.TableLayout;
import android.widget.TextView;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The HUD table over the video: player, decoder, resolution, position and length, refreshed
 * every 500 ms while a player is set.
 */
public final class HudViewHolder implements Runnable {

    private final IjkVideoView owner;
    /**
     * Bound to the looper of the thread that builds the holder; run() touches views, so that must
     * be the UI thread.
     */
    private final Handler handler = new Handler();
    private final TextView playerView;
    private final TextView codecView;
    private final TextView resolutionView;
    private final TextView positionView;
    private final TextView lengthView;
    private IMediaPlayer mediaPlayer;

    public HudViewHolder(IjkVideoView owner, TableLayout tableLayout) {
        this.owner = owner;
        MediaInfoDialogBuilder builder = new MediaInfoDialogBuilder(owner.getContext(), tableLayout);
        playerView = builder.appendRow(R.string.mi_player, "");
        codecView = builder.appendRow(R.string.mi_codec, "");
        resolutionView = builder.appendRow(R.string.mi_resolution, "");
        positionView = builder.appendRow(R.string.mi_position, "");
        lengthView = builder.appendRow(R.string.mi_length, "");
    }

    /**
     * Null stops the refresh.
     */
    public final void setMediaPlayer(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // Removing first keeps a second call from starting a second refresh loop.
        handler.removeCallbacks(this);
        if (mediaPlayer != null) handler.post(this);
    }

    @Override
    public final void run() {
        // A run already queued when the player was cleared ends the loop here.
        if (mediaPlayer == null) return;
        playerView.setText(mediaPlayer.getClass().getSimpleName());
        IjkMediaPlayer ijkMediaPlayer = PlayerInfoUtil.getIjkMediaPlayer(mediaPlayer);
        if (ijkMediaPlayer != null) {
            String[] codecs = owner.getResources().getStringArray(R.array.select_media_codecs_choices);
            // openVideo sets this option to 1 when the settings ask for MediaCodec, so 1 picks the
            // first choice and anything else the second.
            codecView.setText("1".equals(ijkMediaPlayer.getOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec")) ? codecs[0] : codecs[1]);
        }
        // Position and length are only asked of a prepared player; before that the rows keep their
        // last text.
        if (owner.isInPlaybackState()) {
            positionView.setText(IjkVideoView.formatDuration(mediaPlayer.getCurrentPosition()));
            lengthView.setText(IjkVideoView.formatDuration(mediaPlayer.getDuration()));
        }
        resolutionView.setText(IjkVideoView.formatResolution(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(),
                mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen()));
        // The loop reschedules itself; only setMediaPlayer(null) or a null player ends it.
        handler.postDelayed(this, 500);
    }
}
