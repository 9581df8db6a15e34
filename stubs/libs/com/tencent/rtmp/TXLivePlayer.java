// Stand-in for com.tencent.rtmp.TXLivePlayer (Tencent LiteAV player), written for this project from
// the app's callers only. It decodes and renders nothing: it keeps the play state (started, paused)
// and reports "playback began" (event 2004) to the listener on the main thread after startPlay.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    private static final int PLAY_EVT_PLAY_BEGIN = 2004;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mRenderMode;
    private TXCloudVideoView mPlayerView;
    private ITXLivePlayListener mListener;
    private String mUrl;
    private boolean mStarted;
    private boolean mPaused;

    public TXLivePlayer(Context context) {
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void setPlayerView(TXCloudVideoView view) {
        mPlayerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    /** Returns 0 (accepted) for a non-empty url, -1 otherwise. */
    public int startPlay(String url, int type) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        mUrl = url;
        mStarted = true;
        mPaused = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted && mListener != null) {
                    mListener.onPlayEvent(PLAY_EVT_PLAY_BEGIN, new Bundle());
                }
            }
        });
        return 0;
    }

    public void pause() {
        if (mStarted) {
            mPaused = true;
        }
    }

    public void resume() {
        if (mStarted) {
            mPaused = false;
        }
    }

    /** Ends the playback; returns 0. */
    public int stopPlay(boolean clearLastFrame) {
        mStarted = false;
        mPaused = false;
        return 0;
    }

    public boolean isPlaying() {
        return mStarted && !mPaused;
    }
}
