/*
 * Plays the given URL in a MediaPlayer whose picture goes into the SurfaceTexture that the
 * renderer reports, and passes playback state to a SeekbarCallback. The constructor builds the
 * player and the renderer. onSurfaceCreated then hands each new texture to the main thread, which
 * attaches it as the player's Surface and, the first time only, sets the source and starts async
 * preparation. onPrepared starts playback and a 500 ms refresh loop that feeds progress and time
 * to the callback, until completion or stop ends it. mMediaPlayer and mIsPrepared gate every
 * player call. The view setters run on the GL thread, and the two position helpers clamp angles to
 * the renderer's limits, keeping the last result in mPF.
 */
package com.fenveno.playbackview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.widget.SeekBar;

import com.obletix.IAofExpander;

import java.util.Locale;

/**
 * GL view of the video player: a MediaPlayer (created on the main thread, so its listeners and
 * the SeekbarCallback run there) plays into the SurfaceTexture that AofRenderer gets from the
 * expander. Renderer setters go to the GL thread through queueEvent.
 */
public class ExpansionView extends GLSurfaceView implements AofRenderer.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    private static final String LOG_TAG = "[Comm]" + "ExpansionView";
    /**
     * Refresh period of the progress loop, so the shown time and bar change twice a second.
     */
    private static final int PROGRESS_PERIOD_MS = 500;
    /**
     * showCtrl reports progress on a 0..100 scale: 30000 ms played of 120000 ms gives 25.
     */
    private static final int PROGRESS_MAX = 100; // the SeekBar's default range

    public interface SeekbarCallback {
        void setprogress(int progress);
        void setTotalduration(String text);
        void setCurrentduration(String text);
        void sendstop();
        void hideProgressDialog();
        void showProgressDialog();
        void bufferReady2ShowOSD();
    }

    private final String mUrl;
    private final SeekbarCallback mCB;
    private final AofRenderer mRenderer;
    /**
     * Tied to the main looper, so every posted runnable, including the refresh loop, runs on the
     * thread the player was created on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null after stop(), and each method tests for that before touching the player.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Set in onPrepared and cleared in stop; start, pause, seek and position reads are skipped
     * until it is true.
     */
    private boolean mIsPrepared = false;
    /**
     * Set once the source is given, so a later SurfaceTexture only swaps the Surface and does not
     * call setDataSource on a player that is no longer idle.
     */
    private boolean mIsDataSourceSet = false;
    /**
     * Last clamped view position; adujstExpModePos replaces it and UpdateInDomeView moves its x by
     * a drag.
     */
    private PointF mPF = new PointF(0.0f, 0.0f);

    /**
     * Re-posts itself each run, and removeRunnable is the only thing that ends it. The loop keeps
     * running even while showCtrl returns early.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            showCtrl();
            mHandler.postDelayed(this, PROGRESS_PERIOD_MS);
        }
    };

    public ExpansionView(Context context, String url, int expMode, SeekbarCallback cb, float aspectRatio) {
        super(context);
        mUrl = url;
        mCB = cb;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        // Has to come before setRenderer, which is where GLSurfaceView picks its context version.
        setEGLContextClientVersion(2);
        // NaN or 0 leaves the expander's own front-mode aspect
        mRenderer = new AofRenderer(mMediaPlayer, expMode, this, Float.isNaN(aspectRatio) ? 0 : aspectRatio);
        setRenderer(mRenderer);
    }

    /** GL thread: the renderer has a new SurfaceTexture; the player is fed on the main thread. */
    @Override
    public void onSurfaceCreated(final MediaPlayer mp, final SurfaceTexture st) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Drops a report for a player that stop() has released or that is no longer the
                // current one.
                if (mMediaPlayer != mp || mp == null)
                    return;
                // A fresh Surface is attached for every SurfaceTexture the renderer creates, but
                // the source is set only once.
                mp.setSurface(new Surface(st));
                if (mIsDataSourceSet)
                    return;
                // A bad URL or a setDataSource or prepareAsync failure is logged and reported
                // through sendstop.
                try {
                    mCB.showProgressDialog();
                    mp.setDataSource(mUrl);
                    mIsDataSourceSet = true;
                    mp.prepareAsync();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "cannot open " + mUrl, e);
                    mCB.sendstop();
                }
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before playback starts so that the refresh loop and the controls see a prepared
        // player.
        mIsPrepared = true;
        mp.start();
        mCB.setTotalduration(FormatTime(mp.getDuration()));
        mCB.hideProgressDialog();
        mCB.bufferReady2ShowOSD();
        // Removing first keeps a second onPrepared from running two loops, which would refresh
        // twice as often.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends the refresh loop; the player stays allocated until stop().
        removeRunnable();
        mCB.sendstop();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
            mCB.showProgressDialog();
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
            mCB.hideProgressDialog();
        else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
            mCB.bufferReady2ShowOSD();
        return false;
    }

    /**
     * Negative input, such as an unknown duration of -1, counts as 0. 3725000 ms gives 3725 s,
     * which prints as "01:02:05". Hours do not wrap.
     */
    private static String FormatTime(int ms) {
        int sec = Math.max(ms, 0) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
    }

    public void play() {
        if (mMediaPlayer != null && mIsPrepared)
            mMediaPlayer.start();
    }

    public void pause() {
        if (mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    /**
     * After release nothing here creates another player, so play, seek and later surface reports
     * do nothing.
     */
    public void stop() {
        removeRunnable();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mIsPrepared = false;
        }
    }

    public void removeRunnable() {
        mHandler.removeCallbacks(mProgressRunnable);
    }

    /** Shows the controls by sending the current position and time. */
    public void showCtrl() {
        if (mMediaPlayer == null || !mIsPrepared)
            return;
        int duration = mMediaPlayer.getDuration();
        int pos = mMediaPlayer.getCurrentPosition();
        // The long product keeps pos * 100 from overflowing int for positions past about 21
        // million ms. A duration of zero or less gives 0.
        mCB.setprogress(duration > 0 ? (int) ((long) pos * PROGRESS_MAX / duration) : 0);
        mCB.setCurrentduration(FormatTime(pos));
    }

    public void SetVideoSeekTo(int positionMs) {
        if (mMediaPlayer != null && mIsPrepared)
            mMediaPlayer.seekTo(positionMs);
    }

    /** The current playback position in ms. */
    public int GetCurrentPlayerDuration() {
        return (mMediaPlayer != null && mIsPrepared) ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Maps the bar back to milliseconds: progress 25 of max 100 on a 120000 ms clip seeks to 30000
     * ms.
     */
    public void stoptrackingtouch(SeekBar seekBar) {
        if (mMediaPlayer == null || !mIsPrepared || seekBar.getMax() <= 0)
            return;
        SetVideoSeekTo((int) ((long) seekBar.getProgress() * mMediaPlayer.getDuration() / seekBar.getMax()));
    }

    public void progresschanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time text, which shows the target time while dragging; the
        // seek itself happens when the touch ends.
        if (fromUser && mMediaPlayer != null && mIsPrepared && seekBar.getMax() > 0)
            mCB.setCurrentduration(FormatTime((int) ((long) progress * mMediaPlayer.getDuration() / seekBar.getMax())));
    }

    /**
     * queueEvent runs the change on the GL thread, so the renderer's state is touched only there.
     * The three setters below work the same way.
     */
    public void setScale(final float scale) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setScale(scale);
            }
        });
    }

    public void setViewPosition(final float x, final float y) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setViewPosition(x, y);
            }
        });
    }

    public void setEisMargin(final float horzKeepDeg, final float vertKeepDeg) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setEisMargin(horzKeepDeg, vertKeepDeg);
            }
        });
    }

    public void setmode(final int mode) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setmode(mode);
            }
        });
    }

    /**
     * The inversion is queued for the GL thread, while the clamping in adujstExpModePos runs at
     * once on the caller's thread.
     */
    public PointF setRoundInversedX(final boolean bInversed, float angleX, float angleY, int expMode) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setRoundInversed(bInversed);
            }
        });
        return adujstExpModePos(angleX, angleY, expMode);
    }

    /** Clamps to the expander's limits, wrapping x in modes 1, 6 and 10, as AofImageViewer does. */
    public PointF adujstExpModePos(float angleX, float angleY, int expMode) {
        // In cycling modes an angle past one end jumps to the other end rather than to the wrapped
        // value: with limits 0..1, an angle of 1.2 becomes 0.
        boolean cycle = (expMode == 1 || expMode == 6 || expMode == 10);
        IAofExpander.LimitPos limitX = new IAofExpander.LimitPos();
        IAofExpander.LimitPos limitY = new IAofExpander.LimitPos();
        mRenderer.getLimitedPos(limitX, limitY);
        if (angleX < limitX.min)
            angleX = cycle ? limitX.max : limitX.min;
        else if (angleX > limitX.max)
            angleX = cycle ? limitX.min : limitX.max;
        // Y is clamped in every mode.
        angleY = Math.max(limitY.min, Math.min(limitY.max, angleY));
        setViewPosition(angleX, angleY);
        // Also sends the clamped position to the renderer. The returned point is mPF itself.
        mPF = new PointF(angleX, angleY);
        return mPF;
    }

    public void UpdateInDomeView(float dx, float scale, float angleY) {
        IAofExpander.LimitPos limitX = new IAofExpander.LimitPos();
        IAofExpander.LimitPos limitY = new IAofExpander.LimitPos();
        mRenderer.getLimitedPos(limitX, limitY);
        // The drag moves x the opposite way, scaled: x 10, dx 4 and scale 0.5 give 8. X is clamped
        // here, never wrapped, and y is taken as given.
        mPF.x = Math.max(limitX.min, Math.min(limitX.max, mPF.x - dx * scale));
        mPF.y = angleY;
        setViewPosition(mPF.x, mPF.y);
    }
}
