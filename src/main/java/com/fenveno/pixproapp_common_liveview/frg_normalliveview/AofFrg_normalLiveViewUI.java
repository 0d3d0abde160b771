/*
 * Shows the camera's live picture and the controls laid over it, all driven by the host activity
 * through request codes. On start the page registers with the host and pulls touch settings,
 * camera parameters and the latest-thumbnail location. After that, pushes in requestToDo start and
 * stop the stream, refresh the thumbnail, update state and show or hide the OSD. Network work
 * (opening the stream, downloading thumbnails) runs on two single-thread executors, and the
 * results come back on the main thread. mIsPlaying is the one flag that the stream start, stop,
 * loss report and touch focus all check.
 */
package com.fenveno.pixproapp_common_liveview.frg_normalliveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.AofLvLoadLatestThumbnail;
import com.fenveno.pixproapp_common_liveview.Aof_CommonUtilities;
import com.fenveno.pixproapp_common_liveview.Aof_LogCat;
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;
import com.fenveno.pixproapp_common_liveview.IRequest_FragmentToDo;
import com.fenveno.pixproapp_common_liveview.MjpegInputStream;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Live view of every model but DV136: the camera's MJPEG stream in an MjpegView, the latest-capture
 * thumbnail (tap opens playback), a tap on the picture for touch capture or touch focus, and
 * zoom buttons (hold to zoom continuously).
 */
public class AofFrg_normalLiveViewUI extends Fragment implements IRequest_FragmentToDo
{
    final String TAG = "[AofFrg_normalLiveView] ";

    /**
     * One shared page. The model type is written into the arguments only when it is first created,
     * so later getInstance calls with another type get back the first instance unchanged.
     */
    private static AofFrg_normalLiveViewUI mAofFrg_normalLiveViewUI = null;

    /** Zoom types: 5/6 start continuous tele/wide zoom, 0 stops it. */
    static final int ZOOM_STOP = 0;
    static final int ZOOM_TELE_CONTINUE = 5;
    static final int ZOOM_WIDE_CONTINUE = 6;
    /**
     * Frame buffer size handed to MjpegInputStream.create when a stream is opened.
     */
    private static final int MJPEG_FRAME_BUF = 400000;
    /**
     * Pixels that a finger may drift from its down point in x or y before the touch counts as a
     * drag rather than a tap.
     */
    private static final float MOVE_OFFSET = 10;

    private MjpegView mMjpegView = null;
    private MjpegInputStream mStream = null;
    private ImageView mThumbnail = null;
    private View mZoomGroup = null;

    private IRequest_ActivityToDo mCallback = null;
    private Handler mInternalHandler = null;
    /**
     * Single-thread executor, so stream opens run one after another. It is reused across starts
     * and shut down only in onDestroyView.
     */
    private ExecutorService mStreamThread = null;
    private ExecutorService mDownloadThread = null;

    private int mThumbSize;
    /**
     * 64 is one of the two op modes in which a tap never triggers touch capture, so touch capture
     * stays off until a parameter update sets the real mode.
     */
    private int mCurOpMode = 64;
    private boolean mIsEnableTouchFocus = false;
    private boolean mIsEnableTouchCapture = false;
    private boolean mInRecording = false;
    private boolean mIsPlaying = false;
    private boolean mIsZooming = false;
    private boolean mHasZoom = true;
    /**
     * The down point of the current touch on the live view, used to tell a tap from a drag.
     */
    private float mDownX, mDownY;
    private boolean mIsMoveAction = false;

    public static AofFrg_normalLiveViewUI getInstance(long modelType)
    {
        if (mAofFrg_normalLiveViewUI == null) {
            mAofFrg_normalLiveViewUI = new AofFrg_normalLiveViewUI();
            Bundle bundle = new Bundle();
            bundle.putLong("aofFrg.parameter.supportlist.value", modelType);
            mAofFrg_normalLiveViewUI.setArguments(bundle);
        }
        return mAofFrg_normalLiveViewUI;
    }

    public static void delInstance()
    {
        mAofFrg_normalLiveViewUI = null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Aof_LogCat.lifeCycle_Log(TAG, "onAttach");
        // The host must implement IRequest_ActivityToDo. Any other context fails here with a
        // message naming it, rather than later at the first request.
        try {
            mCallback = (IRequest_ActivityToDo) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IRequest_ActivityToDo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Aof_LogCat.lifeCycle_Log(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.pixproapp_common_lv_frgui_normalliveview, container, false);
        mMjpegView = (MjpegView) rootView.findViewById(R.id.pixproapp_lv_frgui_normal_mjpegview);
        mThumbnail = (ImageView) rootView.findViewById(R.id.pixproapp_lv_frgui_normal_thumbnail);
        mZoomGroup = rootView.findViewById(R.id.pixproapp_lv_frgui_normal_zoom_group);
        View zoomTele = rootView.findViewById(R.id.pixproapp_lv_frgui_normal_zoom_tele);
        View zoomWide = rootView.findViewById(R.id.pixproapp_lv_frgui_normal_zoom_wide);

        mThumbSize = getResources().getDimensionPixelSize(R.dimen.pixproapp_common_lv_normal_thumbnail_size);
        // MjpegView starts at the frame's own pixel size; the live view fills the screen instead.
        mMjpegView.setDisplayMode(MjpegView.SIZE_BEST_FIT);
        mMjpegView.registStateListener(mStreamLost);
        mMjpegView.setOnTouchListener(mLiveViewOnTouch);
        mThumbnail.setOnClickListener(mGoToPlayBack);
        zoomTele.setOnTouchListener(new ZoomKeyListener(ZOOM_TELE_CONTINUE));
        zoomWide.setOnTouchListener(new ZoomKeyListener(ZOOM_WIDE_CONTINUE));
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Aof_LogCat.lifeCycle_Log(TAG, "onStart");
        // Registration comes first so later pushes reach this page. The pulls below fill in state
        // the host already holds. Each may return null, and then the field keeps its default.
        mCallback.registLVCallBack(this);
        mInternalHandler = new Handler();

        Bundle focus = mCallback.request_ActivityToDo(-2147480591, null, null);
        if (focus != null)
            mIsEnableTouchFocus = focus.getBoolean("aofFrg.touchfocus.enable.state");
        Bundle capture = mCallback.request_ActivityToDo(-2147480589, null, null);
        if (capture != null)
            mIsEnableTouchCapture = capture.getBoolean("aofFrg.touchcapture.enable.state");
        Bundle param = mCallback.request_ActivityToDo(-2147480831, null, null);
        if (param != null)
            Aof_UpdateParameterInfo(param);

        Bundle thumb = mCallback.request_ActivityToDo(-2147480828, null, null);
        // The same download path that push 5 uses.
        if (thumb != null)
            Aof_toDownLoadLatestTHM(thumb);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Aof_LogCat.lifeCycle_Log(TAG, "onStop");
        // Sends the stop if a zoom key is still held, because the key's own up event will not come
        // once the page is gone.
        if (mIsZooming)
            Aof_StopZoom();
        Aof_StopLiveView();
        if (mDownloadThread != null) {
            // shutdownNow also interrupts a thumbnail download still running, so no result lands
            // after the page has stopped.
            mDownloadThread.shutdownNow();
            mDownloadThread = null;
        }
        mCallback.unRegistLVCallBack(this);
        // Drops the pending loss report and every frame-open result still queued for the main
        // thread.
        mInternalHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView()
    {
        // MjpegView waits for its reader to end when it leaves the window, so the reader must stop
        // first.
        Aof_StopLiveView();
        if (mStreamThread != null) {
            mStreamThread.shutdown();
            mStreamThread = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        Aof_CommonUtilities.getCommonUilitesInstance().releaseBitamp(mThumbnail);
        super.onDetach();
    }

    /***********************************************************************************************
     * Live stream
     **********************************************************************************************/
    private void Aof_StartLiveView(final String url)
    {
        // Any running stream is stopped first, so at most one stream is attached to the view.
        Aof_StopLiveView();
        mIsPlaying = true;
        if (mStreamThread == null)
            mStreamThread = Executors.newSingleThreadExecutor();
        // Opening the connection is network work, so it runs off the main thread.
        mStreamThread.execute(new Runnable() {
            @Override
            public void run() {
                final MjpegInputStream stream = MjpegInputStream.create(url, MJPEG_FRAME_BUF);
                mInternalHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page was stopped, or the view destroyed, while the connection was
                        // opening. The late stream is stopped instead of being shown.
                        if (!mIsPlaying || mMjpegView == null) {
                            if (stream != null)
                                stream.stop();
                        } else if (stream == null) {
                            // The camera did not answer: ask the activity to try again shortly.
                            mIsPlaying = false;
                            // The retry request goes through mReportStreamLost so that
                            // Aof_StopLiveView can cancel it if a stop comes within the second.
                            mInternalHandler.postDelayed(mReportStreamLost, 1000);
                        } else {
                            mStream = stream;
                            mMjpegView.setSource(stream);
                        }
                    }
                });
            }
        });
    }

    private void Aof_StopLiveView()
    {
        // The handler is null before the first onStart, for example when a stop push comes early.
        if (mInternalHandler != null)
            mInternalHandler.removeCallbacks(mReportStreamLost);
        if (mIsPlaying && mMjpegView != null)
            mMjpegView.stopPlayback();
        mIsPlaying = false;
        // Clearing the stream also turns off touch focus, which needs the stream's frame size.
        mStream = null;
    }

    private final Runnable mReportStreamLost = new Runnable() {
        @Override
        public void run() {
            // The same request the disconnect listener sends when a running stream drops.
            mCallback.request_ActivityToDo(-2147480318, null, null);
        }
    };

    private final MjpegView.onLvStateResponse mStreamLost = new MjpegView.onLvStateResponse() {
        @Override
        public void onDisconnect() {
            // A disconnect that comes after this page has already stopped the stream is not
            // reported again.
            if (!mIsPlaying)
                return;
            Aof_LogCat.flow_e(TAG, "live stream lost");
            Aof_StopLiveView();
            mCallback.request_ActivityToDo(-2147480318, null, null);
        }
    };

    /***********************************************************************************************
     * Touch focus / touch capture
     **********************************************************************************************/
    private final View.OnTouchListener mLiveViewOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch is consumed. A tap is an up event with no move of more than MOVE_OFFSET
            // since the down; for example, a drift of 6 px still taps, and 12 px does not.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mIsMoveAction = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getX() - mDownX) > MOVE_OFFSET || Math.abs(event.getY() - mDownY) > MOVE_OFFSET)
                        mIsMoveAction = true;
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    if (!mIsMoveAction)
                        Aof_OnLiveViewTap(v, event.getX(), event.getY());
                    break;
            }
            return true;
        }
    };

    private void Aof_OnLiveViewTap(View v, float x, float y)
    {
        // With touch capture on, a tap in any op mode other than 64 or 8192 asks for a capture and
        // skips touch focus.
        if (mIsEnableTouchCapture && mCurOpMode != 64 && mCurOpMode != 8192) {
            mCallback.request_ActivityToDo(-2147483492, null, null);
            return;
        }
        // The camera takes the point in the pixels of its live-view frame.
        if (!mIsEnableTouchFocus || mStream == null || mStream.getFrameWidth() == 0)
            return;
        // Until a frame has been drawn the picture's place is unknown: the whole view stands in.
        Rect pic = new Rect(mMjpegView.getDisplayBmpSize());
        // The picture's rectangle can still be empty when the view itself has no size; then the
        // tap is dropped.
        if (pic.isEmpty())
            pic.set(0, 0, v.getWidth(), v.getHeight());
        if (pic.isEmpty() || !pic.contains((int) x, (int) y))
            return;
        mMjpegView.SetMjpegFocusStatus(false);
        Bundle bundle = new Bundle();
        // Maps the tap into frame pixels. For example, a tap at x=500 on a picture with left 100
        // and width 800, over a 640-wide frame, gives (500-100)*640/800 = 320. The result is
        // truncated by the int cast.
        bundle.putInt("aofFrg.paravalue.focus.x", (int) ((x - pic.left) * mStream.getFrameWidth() / pic.width()));
        bundle.putInt("aofFrg.paravalue.focus.y", (int) ((y - pic.top) * mStream.getFrameHeight() / pic.height()));
        mCallback.request_ActivityToDo(-2147483496, bundle, null);
    }

    /***********************************************************************************************
     * Zoom
     **********************************************************************************************/
    private class ZoomKeyListener implements View.OnTouchListener
    {
        private final int mZoomType;

        ZoomKeyListener(int zoomType) {
            mZoomType = zoomType;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // The request before the zoom type goes out on every press, so the host sees the
                // key held before continuous zoom starts.
                case MotionEvent.ACTION_DOWN:
                    mIsZooming = true;
                    mCallback.request_ActivityToDo(-2147481087, null, null);
                    Aof_SendZoom(mZoomType);
                    break;
                case MotionEvent.ACTION_UP:
                    // Falls through on purpose: a lift and a cancelled gesture both end the zoom,
                    // but only a lift counts as a click.
                    v.performClick();
                case MotionEvent.ACTION_CANCEL:
                    // The guard keeps a cancel after a lift from sending a second stop.
                    if (mIsZooming)
                        Aof_StopZoom();
                    break;
            }
            return true;
        }
    }

    private void Aof_StopZoom()
    {
        mIsZooming = false;
        // The release goes first: the activity ignores it once the stop is waiting for the lens.
        mCallback.request_ActivityToDo(-2147481086, null, null);
        Aof_SendZoom(ZOOM_STOP);
    }

    private void Aof_SendZoom(int type)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("aofFrg.setzoom.type", type);
        mCallback.request_ActivityToDo(-2147483497, bundle, null);
    }

    /***********************************************************************************************
     * Thumbnail
     **********************************************************************************************/
    private void Aof_toDownLoadLatestTHM(Bundle bundle)
    {
        // Downloads run one at a time on this executor. The bitmap comes back through
        // mAofLoadThumbState, which sets it only while the view still exists.
        if (mDownloadThread == null)
            mDownloadThread = Executors.newSingleThreadExecutor();
        // The host's bundle gives the thumbnail's address, its encryption value and its URL. The
        // image is asked for at the square size of the thumbnail view.
        new AofLvLoadLatestThumbnail(bundle.getString("AofFrg.thumbip"), bundle.getString("AofFrg.thumbencrypty"),
                mThumbSize, mThumbSize, mAofLoadThumbState)
                .executeOnExecutor(mDownloadThread, bundle.getString("AofFrg.thumburl"));
    }

    private void Aof_SetThumbnail(Bitmap thumb)
    {
        // The bitmap shown before is released before the new one goes in. A null thumb (push 601)
        // leaves the view empty.
        Aof_CommonUtilities.getCommonUilitesInstance().releaseBitamp(mThumbnail);
        if (thumb != null)
            mThumbnail.setImageBitmap(Aof_CommonUtilities.getCommonUilitesInstance().createCircleBitmap(thumb));
        else
            mThumbnail.setImageDrawable(null);
    }

    private final AofLvLoadLatestThumbnail.IAofLoadThumbState mAofLoadThumbState = new AofLvLoadLatestThumbnail.IAofLoadThumbState() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void checkFileType(boolean isVideo) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onDownloadFinish(Bitmap thumbnail) {
            if (mThumbnail != null)
                Aof_SetThumbnail(thumbnail);
        }
    };

    /**
     * Pushes 9 and 701 take one frame from the stream. extractThumbnail crops it to the centred
     * square of mThumbSize before it is made round.
     */
    private final MjpegView.onthumbLoaderListener mFrameThumb = new MjpegView.onthumbLoaderListener() {
        @Override
        public void onImageLoader(Bitmap thumb) {
            // A frame taken while recording would replace the last still.
            if (thumb != null && !mInRecording && mThumbnail != null)
                Aof_SetThumbnail(ThumbnailUtils.extractThumbnail(thumb, mThumbSize, mThumbSize));
        }
    };

    private final View.OnClickListener mGoToPlayBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCallback.request_ActivityToDo(-2147483642, null, null);
        }
    };

    /***********************************************************************************************
     * Camera state
     **********************************************************************************************/
    private void Aof_UpdateParameterInfo(Bundle para)
    {
        int infoId = para.getInt("aofFrg.infoid");
        if (infoId == 0 || infoId == 18)
            mCurOpMode = (int) para.getLong("aofFrg.paravalue.opmode");
        if ((infoId == 0 || infoId == 5) && para.containsKey("aofFrg.paravalue.zoom.opt.step")) {
            // A camera with 0 optical and 0 digital zoom steps gets no zoom keys. Re-applying the
            // OSD with the thumbnail's present visibility changes only the zoom keys.
            mHasZoom = para.getInt("aofFrg.paravalue.zoom.opt.step") + para.getInt("aofFrg.paravalue.zoom.dig.step") > 0;
            Aof_UpdateUI_Osd(mThumbnail.getVisibility() == View.VISIBLE);
        }
    }

    private void Aof_UpdateDeviceStateInfo(Bundle state)
    {
        int stateId = state.getInt("aofFrg.stateid");
        // States 0 and 14 carry the orientation, which turns the drawn picture.
        if (stateId == 0 || stateId == 14)
            mMjpegView.SetMjpegRotation(state.getInt("aofFrg.state.eporientation"));
    }

    /** The thumbnail and the zoom keys are shown and hidden together. */
    private void Aof_UpdateUI_Osd(boolean show)
    {
        mThumbnail.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // The zoom keys appear only when the OSD is shown and the camera can zoom.
        mZoomGroup.setVisibility(show && mHasZoom ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void requestToDo(int requestCode, Bundle para, Object obj)
    {
        switch (requestCode) {
            case 0:
                // Each start opens a new connection to the URL the host gives, replacing any
                // stream that is running.
                Aof_StartLiveView(para.getString("AofFrg.lvurl"));
                break;
            case 1:
                Aof_StopLiveView();
                break;
            case 5:
                Aof_toDownLoadLatestTHM(para);
                break;
            case 9:
            case 701:
                mMjpegView.takeOneFrame(mFrameThumb, mThumbSize, mThumbSize);
                break;
            case 601:
                Aof_SetThumbnail(null);
                break;
            case 10:
                Aof_UpdateParameterInfo(para);
                break;
            case 11:
                Aof_UpdateDeviceStateInfo(para);
                break;
            case 17:
                // 1 = focused; the red frame stays until the next tap.
                mMjpegView.SetMjpegFocusStatus(para.getInt("aofFrg.paravalue.focus.result") == 1);
                break;
            case 91:
                if (para.containsKey("aofFrg.touchfocus.enable.state"))
                    mIsEnableTouchFocus = para.getBoolean("aofFrg.touchfocus.enable.state");
                break;
            case 92:
                if (para.containsKey("aofFrg.touchcapture.enable.state"))
                    mIsEnableTouchCapture = para.getBoolean("aofFrg.touchcapture.enable.state");
                break;
            case 24:
            case 25:
                // While recording, frames grabbed for pushes 9 and 701 do not replace the
                // thumbnail.
                mInRecording = true;
                break;
            case 26:
                mInRecording = false;
                break;
            case 13:
            case 20:
            case 22:
            case 103:
            case 105:
            case 107:
            case 109:
            case 111:
            case 113:
            case 115:
            case 117:
                // These codes hide the OSD and the paired codes below show it again. The stream
                // itself keeps running either way.
                Aof_UpdateUI_Osd(false);
                break;
            case 14:
            case 21:
            case 23:
            case 104:
            case 106:
            case 108:
            case 110:
            case 112:
            case 114:
            case 116:
            case 118:
                Aof_UpdateUI_Osd(true);
                break;
            default:
                break;
        }
    }
}
