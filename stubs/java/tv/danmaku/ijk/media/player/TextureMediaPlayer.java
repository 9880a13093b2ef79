/*
 * Stand-in for ijkplayer's TextureMediaPlayer (native player, served by no registry): wraps
 * another IMediaPlayer for a TextureView render and hands every call on to it.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Hands every call to the wrapped player. Unlike the library's TextureMediaPlayer, it keeps no
 * SurfaceTexture, so setDisplay and setSurface always reach the wrapped player and release frees
 * no texture.
 */
public class TextureMediaPlayer implements IMediaPlayer {

    private final IMediaPlayer internalMediaPlayer;

    public TextureMediaPlayer(IMediaPlayer internalMediaPlayer) {
        this.internalMediaPlayer = internalMediaPlayer;
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return internalMediaPlayer;
    }

    @Override public void setDisplay(SurfaceHolder holder) { internalMediaPlayer.setDisplay(holder); }
    @Override public void setSurface(Surface surface) { internalMediaPlayer.setSurface(surface); }
    @Override public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException { internalMediaPlayer.setDataSource(context, uri, headers); }
    @Override public void setDataSource(IMediaDataSource dataSource) { internalMediaPlayer.setDataSource(dataSource); }
    @Override public void prepareAsync() { internalMediaPlayer.prepareAsync(); }
    @Override public void start() { internalMediaPlayer.start(); }
    @Override public void stop() { internalMediaPlayer.stop(); }
    @Override public void pause() { internalMediaPlayer.pause(); }
    @Override public void release() { internalMediaPlayer.release(); }
    @Override public void seekTo(long msec) { internalMediaPlayer.seekTo(msec); }
    @Override public boolean isPlaying() { return internalMediaPlayer.isPlaying(); }
    @Override public long getCurrentPosition() { return internalMediaPlayer.getCurrentPosition(); }
    @Override public long getDuration() { return internalMediaPlayer.getDuration(); }
    @Override public int getVideoWidth() { return internalMediaPlayer.getVideoWidth(); }
    @Override public int getVideoHeight() { return internalMediaPlayer.getVideoHeight(); }
    @Override public int getVideoSarNum() { return internalMediaPlayer.getVideoSarNum(); }
    @Override public int getVideoSarDen() { return internalMediaPlayer.getVideoSarDen(); }
    @Override public void setAudioStreamType(int streamType) { internalMediaPlayer.setAudioStreamType(streamType); }
    @Override public void setScreenOnWhilePlaying(boolean screenOn) { internalMediaPlayer.setScreenOnWhilePlaying(screenOn); }
    @Override public ITrackInfo[] getTrackInfo() { return internalMediaPlayer.getTrackInfo(); }
    @Override public void setOnPreparedListener(OnPreparedListener listener) { internalMediaPlayer.setOnPreparedListener(listener); }
    @Override public void setOnCompletionListener(OnCompletionListener listener) { internalMediaPlayer.setOnCompletionListener(listener); }
    @Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) { internalMediaPlayer.setOnBufferingUpdateListener(listener); }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener listener) { internalMediaPlayer.setOnSeekCompleteListener(listener); }
    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) { internalMediaPlayer.setOnVideoSizeChangedListener(listener); }
    @Override public void setOnErrorListener(OnErrorListener listener) { internalMediaPlayer.setOnErrorListener(listener); }
    @Override public void setOnInfoListener(OnInfoListener listener) { internalMediaPlayer.setOnInfoListener(listener); }
}
