package com.tv.onweb.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.tv.onweb.setopbox.StbEvent;

/**
 * The portal's player view. It reports the player's state to the page as StbEvent codes: got info
 * and play start when prepared, EOF on completion, play error on an error.
 */
public class VideoView extends android.widget.VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface reportVideoEvent {
        void sendEvent(int e);
    }

    private reportVideoEvent mReportListener = null;
    private MediaPlayer.OnPreparedListener mPreparedListener = null;
    private boolean mPaused = false;

    public VideoView(Context context) {
        super(context);
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
    }

    public void setReportEventLinstener(reportVideoEvent listener) {
        mReportListener = listener;
    }

    /**
     * The listener hears prepared after the page has been told.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void start() {
        super.start();
        mPaused = false;
    }

    @Override
    public void pause() {
        super.pause();
        mPaused = true;
    }

    private void report(int event) {
        if (mReportListener != null)
            mReportListener.sendEvent(event);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        report(StbEvent.STB_EVENT_GOT_INFO);
        report(StbEvent.STB_EVENT_PLAY_START);
        if (mPreparedListener != null)
            mPreparedListener.onPrepared(mp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        report(StbEvent.STB_EVENT_EOF);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        report(StbEvent.STB_EVENT_PLAY_ERROR);
        return true;
    }
}
