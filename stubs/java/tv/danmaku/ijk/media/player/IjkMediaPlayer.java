// Stand-in for ijkplayer's IjkMediaPlayer: every call handed on to an android.media.MediaPlayer, whose
// events reach the IMediaPlayer listeners with this player as their first argument.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    private final MediaPlayer mPlayer = new MediaPlayer();

    public void setDataSource(String path) throws IOException { mPlayer.setDataSource(path); }
    public void setAudioStreamType(int streamType) { mPlayer.setAudioStreamType(streamType); }
    public void setScreenOnWhilePlaying(boolean screenOn) { mPlayer.setScreenOnWhilePlaying(screenOn); }
    public void setLooping(boolean looping) { mPlayer.setLooping(looping); }
    public void setSurface(Surface surface) { mPlayer.setSurface(surface); }
    public void prepareAsync() { mPlayer.prepareAsync(); }
    public void start() { mPlayer.start(); }
    public void pause() { mPlayer.pause(); }
    public boolean isPlaying() { return mPlayer.isPlaying(); }
    /**
     * Positions are narrowed to int because MediaPlayer.seekTo takes an int, unlike ijkplayer's
     * seekTo, which hands the full long to its native player.
     */
    public void seekTo(long msec) { mPlayer.seekTo((int) msec); }
    public long getCurrentPosition() { return mPlayer.getCurrentPosition(); }
    public long getDuration() { return mPlayer.getDuration(); }
    public void setVolume(float left, float right) { mPlayer.setVolume(left, right); }
    public void release() { mPlayer.release(); }

    /** Playback speed (1 = normal). */
    public void setSpeed(float speed) {
        // Speed goes through MediaPlayer.setPlaybackParams, which exists only from API 23, so this
        // stub needs that level, whereas ijkplayer sets speed inside its own native player.
        mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(speed));
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) { l.onPrepared(IjkMediaPlayer.this); }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) { l.onCompletion(IjkMediaPlayer.this); }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override public void onBufferingUpdate(MediaPlayer mp, int percent) { l.onBufferingUpdate(IjkMediaPlayer.this, percent); }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override public void onSeekComplete(MediaPlayer mp) { l.onSeekComplete(IjkMediaPlayer.this); }
        });
    }

    public void setOnErrorListener(final OnErrorListener l) {
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) { return l.onError(IjkMediaPlayer.this, what, extra); }
        });
    }

    public void setOnInfoListener(final OnInfoListener l) {
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override public boolean onInfo(MediaPlayer mp, int what, int extra) { return l.onInfo(IjkMediaPlayer.this, what, extra); }
        });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override public void onVideoSizeChanged(MediaPlayer mp, int width, int height) { l.onVideoSizeChanged(IjkMediaPlayer.this, width, height); }
        });
    }
}
