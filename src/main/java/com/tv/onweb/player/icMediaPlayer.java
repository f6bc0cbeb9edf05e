/*
 * Declares the player contract. It covers lifecycle and transport calls, data source and display
 * setup, and video size queries. It also holds seven callback interfaces, one setter for each, and
 * the integer codes those callbacks pass as what and extra.
 */
package com.tv.onweb.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public interface icMediaPlayer {
    void setKeepInBackground(boolean keepInBackground);

    void setAudioStreamType(int streamtype);

    void reset();

    boolean isPlaying();

    /**
     * These transport calls declare IllegalStateException, so callers should be ready for it when
     * the player's state forbids the call.
     */
    void prepareAsync() throws IllegalStateException;

    void release();

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void start() throws IllegalStateException;

    void seekTo(long msec) throws IllegalStateException;

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder sh);

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Marked deprecated, so each call to it draws a compiler warning.
     */
    @Deprecated
    void setWakeMode(Context context, int mode);

    long getCurrentPosition();

    int getVideoSarNum();

    int getVideoSarDen();

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setVolume( float leftVolume,  float rightVolume);

    void setScreenOnWhilePlaying(boolean screenOnWhilePlaying);

    boolean isPlayable();

    void setLogEnabled(boolean enable);

    interface OnPreparedListener{
        void onPrepared(icMediaPlayer player);
    }

    interface OnCompletionListener{
        void onCompletion(icMediaPlayer player);
    }

    interface OnBufferingUpdateListener{
        void onBufferingUpdate(icMediaPlayer player, int percent);
    }

    interface OnSeekCompleteListener{
        void onSeekComplete(icMediaPlayer player);
    }

    interface OnVideoSizeChangedListener{
        /**
         * Delivers width and height together with sar_num and sar_den in a single call.
         */
        void onVideoSizeChanged(icMediaPlayer player, int width, int height,
                                int sar_num, int sar_den);
    }

    interface OnErrorListener{
        boolean onError(icMediaPlayer player, int what, int extra);
    }

    interface OnInfoListener{
        boolean onInfo(icMediaPlayer player, int what, int extra);
    }

    void setOnPreparedListener(icMediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(icMediaPlayer.OnCompletionListener listener);

    void setOnBufferingUpdateListener(icMediaPlayer.OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(icMediaPlayer.OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(icMediaPlayer.OnVideoSizeChangedListener listener);

    void setOnErrorListener(icMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(icMediaPlayer.OnInfoListener listener);

    /**
     * Interface fields are implicitly public, static and final, so the explicit modifiers here
     * change nothing. These values match the same-named constants of android.media.MediaPlayer.
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    int MEDIA_ERROR_MALFORMED = -1007;

    /**
     * MEDIA_ERROR_UNKNOWN and MEDIA_INFO_UNKNOWN both equal 1, so a code of 1 is told apart only
     * by whether it came through OnErrorListener or OnInfoListener.
     */
    int MEDIA_ERROR_UNKNOWN = 1;

    int MEDIA_INFO_METADATA_UPDATE = 802;

    int MEDIA_INFO_BUFFERING_START = 701;

    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

    int MEDIA_ERROR_SERVER_DIED = 100;

    int MEDIA_INFO_UNKNOWN= 1;

    int MEDIA_INFO_BAD_INTERLEAVING = 800;

    int MEDIA_INFO_STARTED_AS_NEXT = 2;

    int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Several error codes are negative, such as -110 here and -1004, -1007 and -1010, so a handler
     * must not treat only positive values as errors.
     */
    int MEDIA_ERROR_TIMED_OUT = -110;

    int MEDIA_ERROR_UNSUPPORTED = -1010;

    int MEDIA_ERROR_IO = -1004;

    int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
}
