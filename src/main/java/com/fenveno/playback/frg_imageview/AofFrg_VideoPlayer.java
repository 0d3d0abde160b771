/*
 * Plays one video through an ExpansionView placed in the video_surface frame, with on-screen
 * controls for the unfold mode, the view mode (up or down), play and pause, a seek bar and a
 * loading spinner. The hosting activity, cast in onAttach, supplies the file, URL, modes and EIS
 * values, and it is told each mode change, the play position and the keep-alive state. onResume
 * picks a camera HTTP URL or a local path and builds the view, which may be deferred until a
 * playback mode is set. Touch drags, pinches and double taps change the view's angles and scale by
 * unfold mode, and the view reports progress, durations and buffering back through the
 * SeekbarCallback methods. A one-second Timer hides the controls after about four idle seconds,
 * and in mode 9 the accelerometer drives a repeating auto-pan on a main-looper Handler.
 */
package com.fenveno.playback.frg_imageview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.playback.AofPlaybackActivity;
import com.fenveno.playback.FileTable;
import com.fenveno.playbackview.ExpansionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener for the mode 9 auto-pan and ExpansionView.SeekbarCallback so the
 * player view can push progress, durations and spinner state back into this fragment.
 */
public class AofFrg_VideoPlayer extends Fragment implements View.OnClickListener, ExpansionView.SeekbarCallback, View.OnTouchListener, SensorEventListener
{
    private static final String LOG_TAG = "[Comm]" + "AofFrg_VideoPlayer";
    /**
     * Built from LOG_TAG, so it changes whenever LOG_TAG changes.
     */
    public  static final String TAG_FRAGMENT_INDEX = "com.fenveno.playback." + LOG_TAG;
    /**
     * Inflated root view. deleteInstance sets it to null, and hideSeekBar, showSeekBar,
     * setTotalduration and setCurrentduration check for null so they do nothing once the view is
     * gone.
     */
    private View mFrgView = null;

    private ImageView mDome;
    private ImageView mInDome;
    private ImageView mPanorama;
    private ImageView mRing;
    private ImageView mSegment;

    private ImageView mCapture;
    private ImageView mDelete;
    private ImageView mShare;
    private ImageView mDownload;

    private ImageView mSelectDome;
    private ImageView mSelectInDome;
    private ImageView mSelectPanorama;
    private ImageView mSelectRing;
    private ImageView mSelectSegment;

    private ImageView mMoviePlay;

    private ImageView mPrevious;
    private ImageView mNext;
    private ImageView mPlay;
    private ImageView mPause;
    private ImageView mVideo_back;

    private SeekBar mSeekbar;
    private TextView mFileDurView;
    private TextView mCurTimeView;
    private TextView mVideoDur;

    private ImageView mViewModeUp;
    private ImageView mViewModeDown;
    private ImageView mSelectViewModeUp;
    private ImageView mSelectViewModeDown;

    private RelativeLayout mLayout_video_osd;
    private RelativeLayout mLayout_view_mode_up_down;
    private RelativeLayout mLayout_video_playing_seekbar;
    private RelativeLayout mLayout_unfold_mode;
    private RelativeLayout mLayout_spinner;

    private FrameLayout VideoLayout;
    private FrameLayout mSurfaceView;

    /**
     * The host activity, cast in onAttach and set to null in onDestroy; almost every method here
     * calls it, so they need to run between those two callbacks.
     */
    private AofPlaybackActivity mCallBack;


    private RelativeLayout mOSDLayout;
    /**
     * While mIsHideOSD is true the mode layouts are hidden. A touch that counts as a tap, or a
     * timed hide, flips it. mIsOSDClickable goes false on hide so that onClick swallows the next
     * click on a mode icon.
     */
    private boolean mIsHideOSD = false;
    private boolean mIsOSDClickable = true;
    private Timer mTimer = null;

    /**
     * System.nanoTime of the last touch, click or seek. The value -1 means "never set", and
     * SecTask skips its check in that case.
     */
    private long mlastInteractionForAct = -1;

    /**
     * 4000 ms, compared against elapsed time at each 1 s tick. With the last touch at t=0, the
     * tick that sees 4000 ms does not hide (not greater). The next tick, at about 5 s, does.
     */
    private final long mTimerLimit = 3000 + 1000; // 3 secs + sec task intervals 1 sec
    private final long mInterval = 1000; // 1 sec

    /**
     * Joined around a file name by getURL.
     */
    private String mURL_PreFix;
    private String mURL_PostFix;
    private RelativeLayout mProgressLayout = null;
    private RelativeLayout mActionLayout = null;
    private RelativeLayout mModeLayout = null;

    /**
     * Null until CreateVideoView gets a non-null URL, and set back to null by ReleaseFragment;
     * every use outside zoomOut checks it first.
     */
    private ExpansionView mExpView = null;
    private boolean mIsScaling = false;
    private ScaleGestureDetector mPinchDetector;
    private boolean mIsMovie = false;
    private GestureDetector mTapDetector;
    private String mMac;
    private boolean mFullZoom = false;
    private boolean mIsZoom = false;
    private Bitmap mBitmap = null;

    /**
     * Current unfold mode. The onClick mapping is segment 1, ring 2, dome 3, panorama 6 and indome
     * 9. The value -1 stands until ChangeUnfoldMode first runs.
     */
    private int mExpMode = -1;
    /**
     * Screen coordinates of the previous touch event, used as the origin of each drag step;
     * setViewPosition also seeds them with the default angles.
     */
    private float mPreviousX;
    private float mPreviousY;
    private float mAngleX;
    private float mAngleY;
    /**
     * Position of the last ACTION_DOWN, used by FingerTouch to tell a tap from a drag on
     * ACTION_UP.
     */
    private float pre_x;
    private float pre_y;
    /**
     * Its meaning depends on the mode. In modes 0, 1, 2 and 6 a larger value zooms in. In modes 3
     * and 9 a smaller value zooms in, which is why pinches divide and the full-zoom checks use <=
     * there.
     */
    private float mScaleFactor = 1;
    private int mCurrentImage = 0;
    private int mTotalImage = 0;
    private boolean mbZooming = false;


    private boolean mIsViewModeUp = true;

    private ArrayList<FileTable> mFTableList = new ArrayList<FileTable>();
    private FileTable mFTable;

    private boolean mIsCameraSelected = false;
    private boolean mIsSP360Series = false;


    private boolean mIsPinch = false;
    private ImageView mReplay;
    private boolean mIsPause = false;
    private boolean mIstouchPause = false;

    /**
     * Passed straight to the ExpansionView constructor.
     */
    private float mAspectRatio = 0.0f;

    private Intent mIntent;
    private int mHour;
    private int mMinutes;
    private int mSeconds;
    private int mVideoDuration;
    private int mCameraModelSeries = 0;
    private boolean mIsCall3rdParty = false;
    /**
     * Both stay -1 until onCreateView, and setEIS applies them only when both are positive.
     */
    private int mEIS_Depression = -1;
    private int mEIS_Margin = -1;
    private boolean mIsLog = true;
    /**
     * Commands for UI_Setting. The 3x values show a control and the matching 5x values hide it.
     */
    public static final int UI_SHOW_PLAY = 31;
    public static final int UI_SHOW_PAUSE = 32;
    public static final int UI_SHOW_PLAY_SYMBOL = 33;
    public static final int UI_SHOW_UNFOLD_MODE = 34;
    public static final int UI_SHOW_CAPTURE = 35;
    public static final int UI_SHOW_VIEW_MODE = 36;
    public static final int UI_SHOW_BACK = 37;
    public static final int UI_SHOW_SEEKBAR = 38;
    public static final int UI_SHOW_REQUIRE = 39;

    public static final int UI_HIDE_PLAY = 51;
    public static final int UI_HIDE_PAUSE = 52;
    public static final int UI_HIDE_PLAY_SYMBOL = 53;
    public static final int UI_HIDE_UNFOLD_MODE = 54;
    public static final int UI_HIDE_CAPTURE = 55;
    public static final int UI_HIDE_VIEW_MODE = 56;
    public static final int UI_HIDE_BACK = 57;
    public static final int UI_HIDE_SEEKBAR = 58;
    public static final int UI_HIDE_ALL = 59;

    private RelativeLayout mLoadingUI = null;
    private ProgressBar mprogressBar1 = null;
    /**
     * Reset in onResume. It lets bufferReady2ShowOSD run its one-time setup once per resume, and
     * the local-file path sets it at once so that later buffer callbacks do nothing.
     */
    private boolean mIsSpinnerHide = false;

    /**
     * Last play position read from the view, mirrored into the activity by setprogress.
     * mAppRestart says whether that stored position should be sought to.
     */
    private int mCurrentVideoDurationPos = 0;
    private boolean mAppRestart = false;

    /**
     * Needs mCallBack from onAttach. It inflates and binds the views, then copies the file, modes,
     * aspect ratio and EIS values from the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mFrgView = inflater.inflate(R.layout.playback_videoplayer, container, false);
        Log.i(LOG_TAG, "onCreateView()");
        initializeResources();
        mMac = mCallBack.IAof_GetMacName();
        mFTable = mCallBack.IAof_GetFileTable();
        
        mIsCameraSelected = mCallBack.IAof_IsCameraSelected();
        mIsViewModeUp = mCallBack.IAof_GetViewMode();
        mAspectRatio = mCallBack.IAof_GetAspectRatio();
        
        mCameraModelSeries = mCallBack.IAof_GetCameraModelSeries();
        // Model series 1 turns on the series flag, which decides in ShowOSDIcon whether the
        // unfold-mode row is shown.
        if(mCameraModelSeries == 1){
        	mIsSP360Series = true;
        }else{
        	mIsSP360Series = false;
        }
        mEIS_Depression = mCallBack.IAof_GetEISDepression();
        mEIS_Margin = mCallBack.IAof_GetEISMargin();

        // Starts the auto-hide timer; onResume may call createTimer again, but the null check
        // there keeps a single Timer.
        createTimer();
        mAppRestart = mCallBack.IAof_GetAppRestartFlag();
        Log.i(LOG_TAG, "onCreateView mAppRestart:" + mAppRestart);
        // Outside a restart, the stored position is cleared so a fresh open starts from 0. On a
        // restart it is kept so setprogress can seek back to it.
        if(!mAppRestart){
			mCallBack.IAof_SetCurrentVideoDuration(0);
        }
        return mFrgView;
    }

    @Override
    public void onAttach(Context context) {
        Log.d(LOG_TAG, "onAttach");
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        mCallBack = (AofPlaybackActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Sensor manager and display are kept for the mode 9 accelerometer pan, which needs the
        // display rotation to choose an axis.
        mAccSensor = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        mDisplay = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Posts to the UI thread so it may be called from any thread. It hides the bar and both time
     * labels; the first setprogress shows them again.
     */
    private void hideSeekBar() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mFrgView != null) {
                    mSeekbar.setVisibility(View.INVISIBLE);
                    mFileDurView.setVisibility(View.INVISIBLE);
                    mCurTimeView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void showSeekBar() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mFrgView != null) {
                    mSeekbar.setVisibility(View.VISIBLE);
                    mFileDurView.setVisibility(View.VISIBLE);
                    mCurTimeView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "onStart");
        super.onStart();
    }

    /**
     * Rebuilds playback on every resume. Back key handling is installed, the URL is chosen, the
     * view is created or deferred, playback starts, and the sensor is registered in mode 9.
     */
    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");
        super.onResume();
        hideSeekBar();
        // The root must be focusable and focused to receive key events. Back is handled on
        // ACTION_UP only, so the DOWN is left to the default handling.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_UP )
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        goBack();
                        return true;
                    }
                }
                return false;
            }
        } );

        // Re-arms bufferReady2ShowOSD for this resume.
        mIsSpinnerHide = false;
        
        UI_Setting(UI_HIDE_ALL);
        String url = null;
        // Camera files stream from an HTTP URL and keep the spinner until the view reports its
        // buffer is ready. Local files skip the spinner and show the controls at once.
        if(mIsCameraSelected){
            url = mCallBack.IAof_onHttpGetURL(mFTable.raw_server_path);
        }else{
            url = mFTable.raw_local_path;
            HideSpinner();
            createTimer();
            ShowOSDIcon();
            UI_Setting(UI_SHOW_REQUIRE);
            mIsSpinnerHide = true;
        }

        // A final copy for the deferred lambda, because url itself may be set to null below.
        final String videoUrl = url;
        try {
            // When neither phone mode nor the playback mode has been set yet, the video view is
            // made later: a worker thread waits for up to 10 s for a notify on the activity
            // object, and the main thread then makes it if this player is still resumed.
            synchronized(mCallBack){
                // When the creation is deferred, url becomes null. The CreateVideoView call below
                // then still applies the unfold mode, view mode and controls, only without making
                // the player view.
                if(true != mCallBack.IAof_IsPbEnterPhoneMode() && !mCallBack.IAof_IsPlaybackModeSet()){
                    mCallBack.RunWhenPlaybackModeSet(() -> { if (isResumed()) CreateVideoView(videoUrl); });
                    url = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null url here means no ExpansionView yet, so ChangePlayPause below only updates the
        // keep-alive notification.
        CreateVideoView(url);
        // Clears the restart flag both here and in the activity once the view has been set up.
        mAppRestart = false;
        mCallBack.IAof_SetAppRestartFlag(false);
        mIsPause = false;
        mIsHideOSD = false;
        ChangePlayPause();
        // Mode 9 auto-pan needs the accelerometer. Setting mCurSpeedType to -1 matches no speed
        // bucket, so the first sensor event always counts as a change and sets the speed.
        if (mExpMode == 9){
            if(mAccSensor != null){
                List<Sensor> accelerometerList = mAccSensor.getSensorList(Sensor.TYPE_ACCELEROMETER);
                if(accelerometerList.size()>0)
                {
                    mAccSensor.registerListener(this, accelerometerList.get(0),
                            SensorManager.SENSOR_DELAY_UI);
                    mCurSpeedType = -1;
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses the player, stops the auto-hide timer and any pending hide, cancels the auto-pan
        // loop and drops the sensor, so nothing keeps running while the fragment is in the
        // background.
        Log.d(LOG_TAG, "onPause");
        mIsPause = true;
        ChangePlayPause();
        removeTimer();
        mMsgHandler.removeCallbacks(mAutoMoveInDomeMode_X);
        super.onPause();
        if(mAccSensor != null){
            mAccSensor.unregisterListener(this);
        }
    }

    @Override
    public void onStop() {
        Log.d(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops the player, then ReleaseFragment repeats pause and stop, detaches the view and
        // sets mFrgView to null.
        Log.d(LOG_TAG, "onDestroyView");
        if (mExpView != null) {
            mExpView.pause();
            mExpView.stop();
        }
        ReleaseFragment();
        deleteInstance();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();
        // Any later call that reaches mCallBack would throw a NullPointerException.
        mCallBack = null;
    }

    @Override
    public void onDetach() {
        Log.d(LOG_TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(LOG_TAG, "onConfigurationChanged +");

        super.onConfigurationChanged(newConfig);
        // A rotation counts as user activity, so the controls do not hide right after it.
        mlastInteractionForAct = System.nanoTime();

        // Restores the default scale only when the user has not zoomed. Mode 3's default depends
        // on orientation, 45 in portrait and 25 in landscape. setScaleFactor also resets the
        // angles, but only the scale is sent to the view here.
        if(mExpView != null && mFullZoom == false && mIsZoom == false) {
            if (mExpMode != 9) {
                setScaleFactor(mExpMode);

                mExpView.setScale(mScaleFactor);
            }
        }

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Log.i(LOG_TAG, "onConfigurationChanged: landscape");
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Log.i(LOG_TAG, "onConfigurationChanged: portrait");
        }
    }
    
    /**
     * Pauses the player and clears the restart flag and the stored position, so a later open
     * starts at 0. It then tears down the view and asks the activity to go back and remove this
     * fragment.
     */
    private void goBack(){
    	Log.d(LOG_TAG, "goBack");
        mIsPause = true;
        ChangePlayPause();
        mAppRestart = false;
        mCallBack.IAof_SetAppRestartFlag(false);
        mCurrentVideoDurationPos = 0;
        mCallBack.IAof_SetCurrentVideoDuration(0);
        onDestroyView();
        mCallBack.IAof_GoBackPreviousFragment();
        mCallBack.IAof_Remove_AofFrg_VidoPlayer();
        mIsPause = false;
    	
    }

    @Override
    public void onClick(View view) {
        // Every click refreshes the idle timer.
        mlastInteractionForAct = System.nanoTime();
        // After a timed hide, the first click only re-enables clicks. Capture, back, pause and
        // play still act on that click, while the mode icons need a second tap.
        if( mIsOSDClickable == false ){
            mIsOSDClickable = true;
            if( (view.getId() == R.id.capture ) || (view.getId() == R.id.video_back ) || (view.getId() == R.id.pause) || (view.getId() == R.id.play)){

            }else{
                return;
            }
        }
        switch (view.getId()) {
        // Each icon maps to an unfold mode number, and ChangeUnfoldMode applies and persists that
        // number.
        case R.id.dome:

            Log.i(LOG_TAG, "dome press");
            ChangeUnfoldMode(3);
            break;
        case R.id.panorama:

            Log.i(LOG_TAG, "panorama press");
            ChangeUnfoldMode(6);
            break;
        case R.id.indome:
            Log.i(LOG_TAG, "indome press");

            ChangeUnfoldMode(9);
            break;
        case R.id.ring:

            Log.i(LOG_TAG, "ring press");
            ChangeUnfoldMode(2);
            break;
        case R.id.segment:

            Log.i(LOG_TAG, "segment press");
            ChangeUnfoldMode(1);
            break;
        // Pauses, then releases the player view before the activity switches to live view, so the
        // stream is stopped first.
        case R.id.capture:

            Log.i(LOG_TAG, "capture press");
            mIsPause = true;
            ChangePlayPause();
            ReleaseFragment();
            mCallBack.IAof_EnterLiveView();
            break;
        // The field is set before ChangeViewMode because ProcessViewMode reads the field, not the
        // argument.
        case R.id.view_mode_up:
            mIsViewModeUp = true;
            ChangeViewMode(mIsViewModeUp);

            break;
        case R.id.view_mode_down:

            mIsViewModeUp = false;
            ChangeViewMode(mIsViewModeUp);
            break;
        // The icons swap so the visible one always offers the opposite action.
        case R.id.pause:
            Log.i(LOG_TAG, "pause press");
            mIsPause = true;
            ChangePlayPause();
            UI_Setting(UI_SHOW_PLAY);
            break;
        case R.id.play:
            Log.i(LOG_TAG, "play press");
            mIsPause = false;
            ChangePlayPause();
            UI_Setting(UI_SHOW_PAUSE);
            break;

        case R.id.video_back:
            Log.i(LOG_TAG, "back");
            goBack();
        default:
            break;
        }
    }

    /**
     * Requires mFrgView to be inflated. It looks up and wires every control, then starts in the
     * playing state with the pause icon shown.
     */
    private void initializeResources() {

        VideoLayout = (FrameLayout) mFrgView.findViewById(R.id.video_surface);

        mCapture = (ImageView) mFrgView.findViewById(R.id.capture);
        mCapture.setOnClickListener(this);

        mDome = (ImageView) mFrgView.findViewById(R.id.dome);
        mDome.setOnClickListener(this);

        mInDome = (ImageView) mFrgView.findViewById(R.id.indome);
        mInDome.setOnClickListener(this);

        mRing = (ImageView) mFrgView.findViewById(R.id.ring);
        mRing.setOnClickListener(this);

        mSegment = (ImageView) mFrgView.findViewById(R.id.segment);
        mSegment.setOnClickListener(this);

        mPlay = (ImageView) mFrgView.findViewById(R.id.play);
        mPlay.setOnClickListener(this);

        mPause = (ImageView) mFrgView.findViewById(R.id.pause);
        mPause.setOnClickListener(this);

        mVideo_back = (ImageView) mFrgView.findViewById(R.id.video_back);
        mVideo_back.setOnClickListener(this);

        mSeekbar = (SeekBar) mFrgView.findViewById(R.id.seekbar);
        mSeekbar.setOnClickListener(this);
        // Seek bar moves go through seekbarchangelistener, which forwards them to the player view.
        mSeekbar.setOnSeekBarChangeListener(seekbarchangelistener);

        mFileDurView = (TextView) mFrgView.findViewById(R.id.FileDurView);
        mCurTimeView = (TextView) mFrgView.findViewById(R.id.CurTimeView);

        mVideoDur = (TextView) mFrgView.findViewById(R.id.video_dur);

        mSelectDome = (ImageView) mFrgView.findViewById(R.id.select_dome);
        mSelectInDome = (ImageView) mFrgView.findViewById(R.id.select_indome);
        mSelectRing = (ImageView) mFrgView.findViewById(R.id.select_ring);
        mSelectSegment = (ImageView) mFrgView.findViewById(R.id.select_segment);

        mPanorama = (ImageView) mFrgView.findViewById(R.id.panorama);
        mPanorama.setOnClickListener(this);
        mSelectPanorama = (ImageView) mFrgView.findViewById(R.id.select_panorama);

        mViewModeUp = (ImageView) mFrgView.findViewById(R.id.view_mode_up);
        mViewModeUp.setOnClickListener(this);

        mViewModeDown = (ImageView) mFrgView.findViewById(R.id.view_mode_down);
        mViewModeDown.setOnClickListener(this);

        mSelectViewModeUp = (ImageView) mFrgView.findViewById(R.id.select_view_mode_up);
        mSelectViewModeDown = (ImageView) mFrgView.findViewById(R.id.select_view_mode_down);

        mLayout_video_osd = (RelativeLayout) mFrgView.findViewById(R.id.layout_video_osd);
        mLayout_view_mode_up_down = (RelativeLayout) mFrgView.findViewById(R.id.layout_view_mode_up_down);
        mLayout_video_playing_seekbar = (RelativeLayout) mFrgView.findViewById(R.id.layout_video_playing_seekbar);
        mLayout_unfold_mode = (RelativeLayout) mFrgView.findViewById(R.id.layout_unfold_mode);

        mLayout_spinner = (RelativeLayout) mFrgView.findViewById(R.id.layout_spinner_pb_video);
        mLoadingUI = (RelativeLayout) mFrgView.findViewById(R.id.progressLayout_pb_video);
        mprogressBar1 = (ProgressBar) mFrgView.findViewById(R.id.progressBar1_pb_video);

        mIsPause = false;
        UI_Setting(UI_SHOW_PAUSE);
    }

    /**
     * Resets zoom flags and applies the default angles and scale of the current mode. It matches
     * setScaleFactor's table except that mode 9 also picks by orientation. For mode 9 in down view
     * the Y angle becomes -55. Modes not listed keep their current angles and scale.
     */
    private void setViewPosition(){
    	mFullZoom = false;
        mIsZoom = false;
        switch (mExpMode){
            case 0:
            case 1:{
				mAngleX = 0;
				mAngleY = 0;
				mScaleFactor = 1;
				break;
			}
            case 2:{
            	mAngleX = 0;
				mAngleY = 10;
				mScaleFactor = 0.34f;
				break;
            }
            case 3:{
            	mAngleX = 1.57f;
				mAngleY = 0;
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					mScaleFactor = 45;
				} else {
					mScaleFactor = 25;
				}
				break;
            }
            case 6:{
                mAngleX = 0;
				mAngleY = 0;
				mScaleFactor = 1;
				break;
            }
            case 9:{
            	mAngleX = 3.14f;
				mAngleY = 55;
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					mScaleFactor = 100;
				} else {
					mScaleFactor = 100;
				}
				if (mIsViewModeUp != true)
					mAngleY = -1*mAngleY;
				break;
            }
        }

    	// Seeds the drag origin with the new angles.
    	mPreviousX = mAngleX;
        mPreviousY = mAngleY;
        
        // When there is no view yet, only the fields change. CreateVideoView calls this again
        // after building the view.
        if (mExpView != null) {
			setEIS();
            mExpView.setViewPosition(mAngleX, mAngleY);
            mExpView.setScale(mScaleFactor);
        }
        Log.d(LOG_TAG, "AngleX:" + mAngleX + "AngleY:" + mAngleY + "mScaleFactor:" + mScaleFactor);
    }


	/**
	 * The stored values are tenths. For example, depression 25 and margin 50 are sent as 2.5 and
	 * 5.0. Nothing is sent unless both are above zero.
	 */
	private void setEIS()
	{
		if (mEIS_Depression > 0 && mEIS_Margin >0) {
			Log.i(LOG_TAG, "TO setEisMargin() depression:" + mEIS_Depression + " margin:" + mEIS_Margin);
			if (mExpView != null)
				mExpView.setEisMargin(mEIS_Depression / 10.0f, mEIS_Margin / 10.0f);
        }
	}

    private void setExpMode(int expMode){
    	if (mExpView != null)
            mExpView.setmode(expMode);
    }

    /**
     * Starts with every normal icon visible and every selected icon hidden. The current mode then
     * swaps its normal icon for the selected one. Mode 0 hides all normal icons, and an unlisted
     * mode such as -1 leaves them all shown.
     */
    private void setUnfold_ModeIcons(int expMode){
        mDome.setVisibility(View.VISIBLE);
        mInDome.setVisibility(View.VISIBLE);
        mRing.setVisibility(View.VISIBLE);
        mSegment.setVisibility(View.VISIBLE);
        mPanorama.setVisibility(View.VISIBLE);

        mSelectDome.setVisibility(View.INVISIBLE);
        mSelectInDome.setVisibility(View.INVISIBLE);
        mSelectRing.setVisibility(View.INVISIBLE);
        mSelectSegment.setVisibility(View.INVISIBLE);
        mSelectPanorama.setVisibility(View.INVISIBLE);

        switch (expMode){
        case 0:
        	mDome.setVisibility(View.INVISIBLE);
            mInDome.setVisibility(View.INVISIBLE);
            mRing.setVisibility(View.INVISIBLE);
            mSegment.setVisibility(View.INVISIBLE);
            mPanorama.setVisibility(View.INVISIBLE);
        	break;
        case 1:
        	mSegment.setVisibility(View.INVISIBLE);
        	mSelectSegment.setVisibility(View.VISIBLE);
        	break;
        case 2:
        	mRing.setVisibility(View.INVISIBLE);
        	mSelectRing.setVisibility(View.VISIBLE);
        	break;
        case 3:
        	mDome.setVisibility(View.INVISIBLE);
        	mSelectDome.setVisibility(View.VISIBLE);
        	break;
        case 6:
        	mPanorama.setVisibility(View.INVISIBLE);
		    mSelectPanorama.setVisibility(View.VISIBLE);
        	break;
        case 9:
            mInDome.setVisibility(View.INVISIBLE);
            mSelectInDome.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Value 1 marks up as selected and offers down, and value 2 does the reverse. Any other value
     * hides all four icons.
     */
    private void setView_ModeIcons(int viewMode){
        mViewModeUp.setVisibility(View.INVISIBLE);
        mViewModeDown.setVisibility(View.INVISIBLE);
        mSelectViewModeUp.setVisibility(View.INVISIBLE);
        mSelectViewModeDown.setVisibility(View.INVISIBLE);

    	switch(viewMode){
        case 1:
        	mSelectViewModeUp.setVisibility(View.VISIBLE);
            mViewModeDown.setVisibility(View.VISIBLE);
        	break;
        case 2:
        	mViewModeUp.setVisibility(View.VISIBLE);
            mSelectViewModeDown.setVisibility(View.VISIBLE);
        	break;
        }

    }
    /**
     * Each command changes only the views it names. UI_SHOW_PLAY_SYMBOL, UI_HIDE_PAUSE,
     * UI_HIDE_PLAY_SYMBOL, UI_HIDE_ALL and any unlisted value change nothing.
     */
    private void UI_Setting(int uiState)
    {
        switch (uiState) {
            case UI_SHOW_PLAY:
                mPause.setVisibility(View.INVISIBLE);
                mPlay.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_PAUSE:
                mPause.setVisibility(View.VISIBLE);
                mPlay.setVisibility(View.INVISIBLE);
                break;
            case UI_SHOW_PLAY_SYMBOL:
                break;
            case UI_SHOW_UNFOLD_MODE:
                mLayout_unfold_mode.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_CAPTURE:
                mCapture.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_VIEW_MODE:
                mLayout_view_mode_up_down.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_BACK:
                mVideo_back.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_SEEKBAR:
                mLayout_video_playing_seekbar.setVisibility(View.VISIBLE);
                break;
            // Leaves pause visible and play hidden, the same state as UI_SHOW_PAUSE.
            case UI_HIDE_PLAY:
                mPause.setVisibility(View.VISIBLE);
                mPlay.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_PAUSE:
                break;
            case UI_HIDE_PLAY_SYMBOL:
                break;
            case UI_HIDE_UNFOLD_MODE:
                mLayout_unfold_mode.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_CAPTURE:
                mCapture.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_VIEW_MODE:
                mLayout_view_mode_up_down.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_BACK:
                mVideo_back.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_SEEKBAR:
                mLayout_video_playing_seekbar.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_ALL:
                break;
            default:
                break;
        }

    }
    
    /**
     * Shows or hides both mode rows by the series flag and marks the selected view mode; unlike
     * ShowOSDIcon it does not look at the unfold mode.
     */
    private void InitUI()
    {
        if (mIsSP360Series) {
            UI_Setting(UI_SHOW_VIEW_MODE);
            UI_Setting(UI_SHOW_UNFOLD_MODE);
        if(mIsViewModeUp)
        	setView_ModeIcons(1);
        else
        	setView_ModeIcons(2);

        }else{
            UI_Setting(UI_HIDE_VIEW_MODE);
            UI_Setting(UI_HIDE_UNFOLD_MODE);
        }
    }
    /**
     * Same defaults as setViewPosition, with mode 9 fixed at 100. It only sets fields, so callers
     * must send the scale or position to the view themselves.
     */
    private void setScaleFactor(int expMode) {
        mFullZoom = false;
        mIsZoom = false;

        switch (expMode) {
            case 0:
            case 1: {
                mAngleX = 0;
                mAngleY = 0;
                mScaleFactor = 1;
                break;
            }
            case 2: {
                mAngleX = 0;
                mAngleY = 10;
                mScaleFactor = 0.34f;
                break;
            }
            case 3: {
                mAngleX = 1.57f;
                mAngleY = 0;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mScaleFactor = 45;
                } else {
                    mScaleFactor = 25;
                }
                break;
            }
            case 6: {
                mAngleX = 0;
                mAngleY = 0;
                mScaleFactor = 1;
                break;
            }
            case 9: {
            	mAngleX = 3.14f;
				mAngleY = 55;
				mScaleFactor = 100;
				
				if (mIsViewModeUp != true)
					mAngleY = -1*mAngleY; //down
                break;
            }
        }
    }

    /**
     * A null list from the activity is treated as zero files. Otherwise the count comes from a
     * separate activity call, not from the list size.
     */
    private void GetFileTableList() {
        if (mIsCameraSelected) {
            mFTableList = mCallBack.IAof_GetDBDataList(AofPlaybackActivity.LOC_CAMERA, mMac);
            if (mFTableList == null) {
                mTotalImage = 0;
            } else {
                mTotalImage = mCallBack.IAof_GetTotalCameraFileCount();
            }
        } else {
            mFTableList = mCallBack.IAof_GetDBDataList(104, mMac);
            if (mFTableList == null) {
                mTotalImage = 0;
            } else {
                mTotalImage = mCallBack.IAof_GetDBDataCount(104, mMac);
            }
        }
    }

    /**
     * Asks the view to convert the angles for the new view direction. Mode 3 ignores the returned
     * point and keeps its angles, and mode 0 skips the call. The icons are updated either way.
     */
    private void ProcessViewMode()
    {
        if (mExpView != null && mExpMode != 0) {
            PointF tmp = mExpView.setRoundInversedX(!mIsViewModeUp, mAngleX, mAngleY, mExpMode);
            if (mExpMode != 3) {
                mAngleX = tmp.x;
                mAngleY = tmp.y;
            }
        }

        if( mIsViewModeUp )
    	    setView_ModeIcons(1);
        else
    	    setView_ModeIcons(2);
    }

    /**
     * Refreshes mTotalImage from the activity with a query that depends on whether a camera is
     * selected.
     */
    private void CheckImageCount() {
        if (mIsCameraSelected) {
            mTotalImage = mCallBack.IAof_GetDBDataCount(104, mMac); // update
        } else {
            mTotalImage = mCallBack.IAof_GetDBDataCount(AofPlaybackActivity.LOC_PHONE_SCN, null);
        }

    }

    /**
     * The order matters. Icons and sensor come first, then the view is told the mode, then
     * defaults are computed and sent by setViewPosition, and last the activity stores the mode for
     * the next resume.
     */
    private void ChangeUnfoldMode(int expMode) {

        mExpMode = expMode;

        setUnfold_ModeIcons(mExpMode);
        EnableGSensorFunction(mExpMode);
        setExpMode(mExpMode);
        setScaleFactor(mExpMode);
        setViewPosition();
        mCallBack.IAof_SetUnfoldMode(mExpMode);

    }

    /**
     * The parameter hides the field of the same name. ProcessViewMode uses the field, so callers
     * set the field before calling.
     */
    private void ChangeViewMode(boolean mIsViewModeUp) {

        ProcessViewMode();
        mCallBack.IAof_SetViewMode(mIsViewModeUp);
    }

    /**
     * Plain concatenation of prefix, file and postfix.
     */
    private String getURL(String file) {
        return mURL_PreFix + file + mURL_PostFix;
    }


    @Override
    public void setprogress(int i)
    {   
    	// A progress of 0 is shown as 1.
    	if(i==0){
    		i = 1;
    	}

    	mSeekbar.setProgress(i);
        // The first progress report is what makes the seek bar visible after onResume hid it.
        showSeekBar();
        if (mExpView != null){
        	// On a restart, seeks once to the position saved before, then clears the flag so later
        	// reports do not seek again.
        	if(mAppRestart){
    			mCurrentVideoDurationPos = mCallBack.IAof_GetCurrentVideoDuration();
                Log.i(LOG_TAG, "setprogress() set mCurrentVideoDurationPos:" + mCurrentVideoDurationPos);
            	mExpView.SetVideoSeekTo(mCurrentVideoDurationPos);
            	mAppRestart = false;
            	mCallBack.IAof_SetAppRestartFlag(false);
          	}
            // Every report stores the current play position in the activity, which is what a later
            // restart seeks back to.
            mCurrentVideoDurationPos = mExpView.GetCurrentPlayerDuration();
            mCallBack.IAof_SetCurrentVideoDuration(mCurrentVideoDurationPos);
            Log.i(LOG_TAG, "setprogress() mCurrentVideoDurationPos:" + mCurrentVideoDurationPos);
        }
    }

    @Override
    public void setTotalduration(String s)
    {
    	// Looks the label up by id on each call instead of using mFileDurView; it does nothing
    	// once the view has been released.
    	if(mFrgView!=null){
    		((TextView)mFrgView.findViewById(R.id.FileDurView)).setText(s);
    	}
    }

    @Override
    public void setCurrentduration(String s)
    {
    	if(mFrgView!=null){
    	    ((TextView) mFrgView.findViewById(R.id.CurTimeView)).setText(s);
    	}
    }

    @Override
    public void sendstop()
    {
    	// Called by the player view to leave the player for the image fragment.
    	mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_IMAGE);
    }

    @Override
    public void hideProgressDialog()
    {
        HideSpinner();
    }
    
    @Override
    public void showProgressDialog()
    {
        ShowSpinner();
    }


    /**
     * Forwards every seek bar event to the player view. Only user-driven changes refresh the idle
     * timer, so programmatic progress updates never keep the controls visible.
     */
    SeekBar.OnSeekBarChangeListener seekbarchangelistener = new SeekBar.OnSeekBarChangeListener()
    {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if (mExpView != null)
                mExpView.stoptrackingtouch(seekBar);
            if (mIsLog)
                Log.w(LOG_TAG, "... onStopTrackingTouch ");
            onUserInteraction();
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            if (mIsLog)
                Log.w(LOG_TAG, "... onStartTrackingTouch ");
            onUserInteraction();
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (fromUser) {
                if (mIsLog)
                    Log.w(LOG_TAG, "... onProgressChanged ");
                onUserInteraction();
            }
            // Events that arrive while no player view exists are dropped.
            if (mExpView == null)
                return;
            mExpView.progresschanged(seekBar, progress, fromUser);
        }

    };

    /**
     * Pauses, stops and detaches the player view, then drops it. A second call finds mExpView null
     * and only clears mFrgView again. Because mFrgView is always cleared, the seek bar show and
     * hide helpers do nothing afterward.
     */
    public void ReleaseFragment(){
        if (mExpView != null)
        {
            mExpView.pause();
            mExpView.stop();
            mExpView.removeRunnable();
            VideoLayout.removeAllViews();
            mExpView = null;
        }
        deleteInstance();
    }
    /**
     * Drives the player from mIsPause and swaps the seek bar thumb to match. The activity's
     * keep-alive notification is updated even when no view exists.
     */
    private void ChangePlayPause() {
        if (mExpView != null) {
	        if( mIsPause )
			{
	        	mExpView.pause();
				Drawable drawable = getResources().getDrawable(R.drawable.commonapp_pb_bar_play_point);
				mSeekbar.setThumb(drawable);
			}
			else
			{
            	mExpView.play();
				Drawable drawable = getResources().getDrawable(R.drawable.commonapp_pb_bar_play_no_point);
				mSeekbar.setThumb(drawable);
			}
		}
		mCallBack.IAof_InvokingBkgndKeepAliveNotificaion(!mIsPause); //Bkgnd PB
    }
    /**
     * Reports whether the scale has reached four times the default zoom. For 0, 1 and 6 the limit
     * is 4 times 1. For 2 it is 4 times 0.34, or 1.36. For 3 it is 45 divided by 4, or 11.25, and
     * for 9 it is 100 divided by 4, or 25.
     */
    private boolean checkFullZoom() {
        switch (mExpMode){
            case 0:
            case 1:
            case 6:{
                return (mScaleFactor >= 4);
            }
            case 2:{
                return (mScaleFactor >= 1.36f);
            }
            case 3:{
                return (mScaleFactor <= 11.25f);
            }
            case 9:{
                return (mScaleFactor <= 25f);
            }
            default:
                return false;
        }
        
    }

    /**
     * Double-tap zoom goes to three times the default. That gives 3 for 0, 1 and 6, 1.02 for 2 and
     * 15 for 3. For mode 9, 100/3 is about 33.3, which the clamp to 58..100 raises to 58.
     */
    private void fullZoomImage() {

        switch (mExpMode){
            case 0:
            case 1:
                mScaleFactor = 3f;
                break;
            case 2:
                mScaleFactor = 1.02f;
                break;
            case 3:

                mScaleFactor = 15f;
                break;
            case 6:
        	    mScaleFactor = 3f;
        	    break;
            case 9:
            	mScaleFactor = 100f/3f;
            	if(mScaleFactor > 100){
            		mScaleFactor = 100;
            	}
            	if(mScaleFactor < 58){
            		mScaleFactor = 58;
            	}        		
            	break;
        }

        // The full-zoom flag is set only when the scale actually reached a view.
        if (mExpView != null) {
        	mExpView.setScale(mScaleFactor);
        	mFullZoom = true;
        }
        
        Log.i(LOG_TAG, "fullZoomImage mScaleFactor:" + mScaleFactor);
    }

    /**
     * Restores each mode's default scale; modes 0 and 6 also recenter the angles. mExpView must be
     * non-null. Double taps reach here only through FingerTouch, which returns before the
     * detectors when the view is null.
     */
    private void zoomOut() {

    	switch (mExpMode){
        case 1:
            mScaleFactor = 1;
            break;
        case 2:
            mScaleFactor = 0.34f;            
            break;
        case 3:
        	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mScaleFactor = 45;
            } else {
            	mScaleFactor = 25;
            }
            break;
        case 0:
        case 6:
    	    mScaleFactor = 1;
    	    mAngleX = 0;
    	    mAngleY = 0;
    	    mExpView.setViewPosition(mAngleX, mAngleY);
    	    break;
        case 9:
        	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mScaleFactor = 100;
			} else {
				mScaleFactor = 100;
			}
			if(mScaleFactor > 100){
				mScaleFactor = 100;
			}
			if(mScaleFactor < 58){
				mScaleFactor = 58;
			}        		
            break;
    	}
    	
    	mExpView.setScale(mScaleFactor);
        mFullZoom = false;
	    mbZooming = false;
        mIsZoom = false;
        Log.i(LOG_TAG, "zoomOut mScaleFactor:" + mScaleFactor);
    }

    /**
     * Builds new pinch and tap detectors and routes all touches on the root view to FingerTouch.
     * CreateVideoView calls it each time it makes a player view, which replaces the old detectors.
     */
    private void onPinchListener(View view) {

        mPinchDetector = new ScaleGestureDetector(getActivity().getApplicationContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener()
                {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector){
                        // While scaling, FingerTouch returns before the drag code so a pinch does
                        // not also pan.
                        mIsScaling = true;
                        return super.onScaleBegin(detector);
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector){
                        mIsScaling = false;
                        super.onScaleEnd(detector);
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector)
                    {
                    	// Modes 3 and 9 divide so spreading the fingers still zooms in. For
                    	// example, a scale of 45 with a pinch factor of 1.5 becomes 30.
                    	if(mExpMode == 3 || mExpMode == 9){
                    		mScaleFactor /= detector.getScaleFactor();
                    	}else{
                    		mScaleFactor *= detector.getScaleFactor();
                    	}

                        // Outside ring mode, a scale at or below 1 snaps to 1 and recenters, and
                        // mode 9 is then held to 58..100. Ring mode keeps its own floor of 0.34
                        // below.
                        if (mExpMode != 2) {
                            if (mScaleFactor > 1) {
                                mbZooming = true;
                            } else if (mScaleFactor <= 1) {
                                mScaleFactor = 1;
                                mAngleX = 0;
	                            mAngleY = 0;
                                mbZooming = false;
                                mFullZoom = false;
                            }
                            if(mExpMode == 9){
                            	if(mScaleFactor > 100){
                            		mScaleFactor = 100;
                            	}
                            	if(mScaleFactor < 58){
                            		mScaleFactor = 58;
                            	}
                            }

                        }

                        // Mode 0 pinches change the field but never reach the view. Once
                        // checkFullZoom is true, the new factor is not sent either, so the view
                        // keeps the last scale it got. Mode 9's 58..100 range never meets its 25
                        // limit, so every step is sent.
                        if (mExpMode != 0) {
                        	mIsZoom = true;
                            if (!checkFullZoom() && mExpView != null) {
                                switch (mExpMode) {
                                    case 2:
                                        // Hitting the zoomed-out bound clears mIsZoom, so rotation
                                        // can reset the scale again.
                                        if (mScaleFactor < 0.34f) {
                                            mScaleFactor = 0.34f;
                                            mIsZoom = false;
                                        }
                                        break;
                                    case 3:
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            if (mScaleFactor > 45) {
                                                mScaleFactor = 45;
                                                mIsZoom = false;
                                            }
                                        } else {
                                            if (mScaleFactor > 25) {
                                                mScaleFactor = 25;
                                                mIsZoom = false;
                                            }
                                        }
                                        break;                                        
                                }


                                mExpView.setScale(mScaleFactor);

                            } else {
                                Log.d(LOG_TAG, "---full zoom---" + mScaleFactor);
                            }
                        }

                        return true;

                    }

                });

        // A confirmed single tap shows the player's own controls. A double tap toggles between
        // fullZoomImage and zoomOut except in mode 0. onDown returns true so the detector keeps
        // getting the rest of the gesture.
        mTapDetector = new GestureDetector(getActivity().getApplicationContext() , new GestureDetector.SimpleOnGestureListener()
        {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
            	
            	if(mExpView == null){
            		return super.onSingleTapConfirmed(e);
            	}else{
            		mExpView.showCtrl();
            	}
            	
                Log.i(LOG_TAG, "onSingleTapConfirmed()");
                

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.i(LOG_TAG, "onDoubleTap()");
                if (mExpMode != 0){
                    if (mFullZoom) {
                        if(6 == mExpMode)
                          mbZooming = false;
                        zoomOut();
                    } else {
                        fullZoomImage();
                    }
                }

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDown(MotionEvent event)
            {

                return true;
            }
        });


        view.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                return FingerTouch( event );
            }
        } );
    }

    private boolean FingerTouch( MotionEvent event )
    {
        // Touches are consumed even when there is no event or no view, so nothing below reacts to
        // them.
        if (event == null){
            return true;
        }
        
        if(mExpView == null){
            return true;
        }
        
        int action = event.getAction();
        
        if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE ) {
		    onUserInteraction();
        }
        
		// A release within 100 px of the press on both axes counts as a tap and brings back hidden
		// controls. For example, press at (200,300) and release at (250,320) gives 50 and 20,
		// which shows them.
		if(action == MotionEvent.ACTION_UP )
		{
            float x = event.getX();
            float y = event.getY();
            
            float tmpx = x-pre_x;
            if(tmpx<0){
            	tmpx = pre_x-x;
            }
            float tmpy = y-pre_y;
            if(tmpy<0){
            	tmpy = pre_y-y;
            }
            
            if(tmpx >= 100 || tmpy >= 100){
            	//do nothing
            }else{
            	if(mIsHideOSD) showOSDLayout();
            }
		}
		
		Log.i(LOG_TAG, "FingerTouch()");

        // Both detectors see every event before the drag code, so pinch state is current by the
        // time mIsScaling is checked.
        mPinchDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);

        if (mIsScaling){
            return true;
        }

    	float offsetX;
        float offsetY;
        float x_value;
        float y_value;
        
        x_value = event.getX();
        y_value = event.getY();
        
        switch(action){
	        case MotionEvent.ACTION_DOWN:
	        {
	        	pre_x = x_value;
	            pre_y = y_value;
	        	break;
	        }
            case MotionEvent.ACTION_MOVE: {
            	// The drag step is the distance from the previous event's screen position, and
            	// each mode applies its own gain and sign to it.
            	offsetX = x_value - mPreviousX;
	            offsetY = y_value - mPreviousY;

	            switch (mExpMode) {
	        	case 0: {
	        		break;
	        	}
	            case 1:                	
	                // Small gains for segment mode: a 40 px drag to the right adds 0.02 to the X
	                // angle.
	                mAngleX += offsetX * 0.0005f;
	                mAngleY += offsetY * 0.001f;
	                break;
	            case 2:
	                mAngleX += offsetX * 0.1f;
	                mAngleY += offsetY * 0.2f;
	                break;
	            case 3:
	                // Both gains are negative, so dragging right lowers X. For example, 100 px
	                // right subtracts 0.28125, while dragging down raises Y by 0.001875 per pixel.
	                mAngleX += offsetX * -0.0028125f;
	                mAngleY += -offsetY * -0.001875f;
	                break;
	            case 6:	            	
	                // Panorama pans only sideways until zoomed, then vertically as well.
	                if (!mFullZoom && !mbZooming) {
	                    mAngleX += offsetX * -0.001f;
	                } else {
	                	mAngleX += offsetX * -0.001f;
	                    mAngleY += offsetY * -0.002f;
	                }
	                break;
	            case 9:
	            	// A step is applied only if both angle changes stay under 20. That means under
	            	// 200 px horizontally and under 100 px vertically, so a 250 px jump between
	            	// events is ignored.
	            	float tempX = mAngleX + ((-offsetX) * 0.1f);
	            	float tempY = mAngleY + ((offsetY) * 0.2f);
	            	float offsetTempX = 0, offsetTempY = 0;

	            	offsetTempX = Math.abs(tempX - mAngleX);
	            	offsetTempY = Math.abs(tempY - mAngleY);

	            	if(!(offsetTempX >= 20) && !(offsetTempY >= 20))
	            	{	            		    
	            		mAngleX = tempX;
	            		mAngleY = tempY;
	            	}
	            	
	            	// Mode 9 keeps the magnitude of mAngleY at 55 or above while dragging, with the
	            	// sign of the view mode, which matches the starting angle set in setViewPosition.
	            	if(mIsViewModeUp && mAngleY <= 55)
	            		mAngleY = 55;
	            	else if(!mIsViewModeUp && mAngleY >= -55)
	            		mAngleY = -55;
	            	break;
	            }
	            
	            // The view adjusts the new angles for the mode, and its result replaces them in
	            // every mode except 3.
	            PointF tmp = mExpView.adujstExpModePos(mAngleX, mAngleY, mExpMode);
            	
	            if(mExpMode != 3){
	            	mAngleX = tmp.x;
                    mAngleY = tmp.y;
                }

            }
            default:
	        {
	        	break;
	        }
        }
        
        // Stored for every action, so the first MOVE after a DOWN measures from the press point.
        mPreviousX = x_value;
        mPreviousY = y_value;

        return true;
    }

    /**
     * Creates the timer only once. Its first tick comes 1 s later, and the idle clock restarts
     * from now so the controls get a full interval.
     */
    private void createTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new SecTask(), mInterval, mInterval);
            mlastInteractionForAct = System.nanoTime();
        }
    }

    /**
     * Also drops a queued hide, so a hide posted just before pausing does not run afterward.
     */
    private void removeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mMsgHandler.removeCallbacks(mHideOSDCallback);
    }

    /**
     * Hides both mode rows and makes the next mode-icon click only re-enable clicks.
     */
    private void hideOSDLayout() {
        mIsOSDClickable = false;
        UI_Setting(UI_HIDE_UNFOLD_MODE);
        UI_Setting(UI_HIDE_VIEW_MODE);
    	mIsHideOSD = true;
    }

    private void showOSDLayout() {
        Log.d(LOG_TAG, "Show OSD Layout");
        mIsOSDClickable = true;
        ShowOSDIcon();
        mIsHideOSD = false;
    }

    public void onUserInteraction() {
        mlastInteractionForAct = System.nanoTime();
    }

    /**
     * Runs on the Timer's own thread, so it only posts the hide to the main-looper handler instead
     * of touching views itself.
     */
    private class SecTask extends TimerTask {

        private long now = -1;

        @Override
        public void run() {

            // Elapsed time is in nanoseconds and divided by 1,000,000 to compare in milliseconds.
            now = System.nanoTime();

            // hide the OSD once no interaction happened for longer than mTimerLimit ms
            if (!mIsHideOSD && mlastInteractionForAct != -1
                    && (now - mlastInteractionForAct) / 1000000 > mTimerLimit) {
                // Ticks may post more than once before the hide runs and sets mIsHideOSD; each run
                // applies the same state.
                mMsgHandler.postDelayed(mHideOSDCallback, 0);
            }

        }
    }

    // ==================== other ==========================//
    public void deleteInstance() {
        mFrgView = null;
    }

    /**
     * Runs on the main thread through mMsgHandler.
     */
    private Runnable mHideOSDCallback = new Runnable() {
        public void run() {
            Log.i(LOG_TAG, "time out,call hideOSDLayout()");
            hideOSDLayout();
        };
    };

    /**
     * Bound to the main looper so timer posts and auto-pan steps run on the UI thread.
     */
    Handler mMsgHandler = new Handler(Looper.getMainLooper());


    private void ShowSpinner() {
        Log.i(LOG_TAG, "ShowSpinner()");
        mLayout_spinner.setVisibility(View.VISIBLE);
        // Colour 0 is fully transparent ARGB. The literal visibilities 0 and 4 equal View.VISIBLE
        // and View.INVISIBLE.
        mLoadingUI.setBackgroundColor(0); //argb
        mprogressBar1.setVisibility(0);
        mLoadingUI.setVisibility(0);
    }
    
    private void HideSpinner() {
        Log.i(LOG_TAG, "HideSpinner()");
        mLayout_spinner.setVisibility(View.INVISIBLE);
        mLoadingUI.setBackgroundColor(0); //argb
        mprogressBar1.setVisibility(4);
        mLoadingUI.setVisibility(4);
    }
    
    /**
     * The unfold row follows the series flag, while the view-mode row depends only on the mode: it
     * is hidden for 0 or -1 and shown with the current selection for any higher mode.
     */
    private void ShowOSDIcon() {
        if (mIsSP360Series) {
            UI_Setting(UI_SHOW_VIEW_MODE);
            UI_Setting(UI_SHOW_UNFOLD_MODE);
        } else {
            UI_Setting(UI_HIDE_VIEW_MODE);
            UI_Setting(UI_HIDE_UNFOLD_MODE);
        }
        
        if( mExpMode <= 0 )
        {
            UI_Setting(UI_HIDE_VIEW_MODE);
        }
        else
        {
            UI_Setting(UI_SHOW_VIEW_MODE);
            if( mIsViewModeUp )
                setView_ModeIcons(1);
            else
                setView_ModeIcons(2);
        }
    }

    /**
     * With a null URL it still applies the activity's stored unfold mode and view mode and shows
     * the controls, with no player view. With a URL it builds the view, sets the default position,
     * replaces whatever was in the frame and attaches the gesture handling.
     */
    private void CreateVideoView(String url) {
        setEIS();
        ChangeUnfoldMode(mCallBack.IAof_GetUnfoldMode());
        if (url != null) {
			mExpView = new ExpansionView(getActivity().getApplicationContext(), url, mExpMode, this, mAspectRatio);
			setViewPosition();
            VideoLayout.removeAllViews();
            VideoLayout.addView(mExpView);
            onPinchListener(mFrgView);

		}
        // Runs after the view exists so the view-mode conversion reaches it.
        ChangeViewMode(mIsViewModeUp);
        setEIS();

        mCallBack.IAof_InvokingBkgndKeepAliveNotificaion(true); //Bkgnd PB

	    showOSDLayout();
    }

    /**
     * One-time setup when buffering finishes: it hides the spinner, starts the timer and shows the
     * controls. The mIsSpinnerHide check skips it on later calls.
     */
    @Override
    public void bufferReady2ShowOSD()
    {
        if (mIsSpinnerHide) return;
        Log.i(LOG_TAG, "bufferReady2ShowOSD() hide spinner");
        HideSpinner();
        createTimer();
        ShowOSDIcon();
        UI_Setting(UI_SHOW_REQUIRE);
        mIsSpinnerHide = true;
    }

    SensorManager mAccSensor = null;
    Display mDisplay;

    /**
     * Horizontal step passed to UpdateInDomeView on each 20 ms auto-pan tick; the sign sets the
     * direction and each faster bucket adds 10.
     */
    final float INDOME_AUTOMOVE_SPEED_1_Dx = 10.6234f;
    final float INDOME_AUTOMOVE_SPEED_2_Dx = 20.6234f;
    final float INDOME_AUTOMOVE_SPEED_3_Dx = 30.6234f;
    final float INDOME_TOUCH_SCALE_FACTOR_X = 0.1f;
    final float INDOME_TOUCH_SCALE_FACTOR_Y = 0.2f;

    boolean mInDomeAutoMove = false;
    /**
     * Current tilt bucket: 0 is idle and 1 to 3 are the speeds. The value -1 forces the next
     * sensor event to choose a bucket.
     */
    int mCurSpeedType = 0;
    int mCurUnfoldMode = -1;
    long mDelayTime = 20;
    float mIndomeOffset = INDOME_AUTOMOVE_SPEED_1_Dx;

    /**
     * The parameter hides the field of the same name. The sensor is registered only in mode 9 with
     * a sensor manager and the user's G-sensor setting on. Any other case stops the auto-pan loop
     * and unregisters.
     */
    private void EnableGSensorFunction(int mExpMode){
        boolean mGsensorOn = mCallBack.IAof_GetGensorOn();

            if (mExpMode == 9 && mAccSensor != null && mGsensorOn) {
                List<Sensor> accelerometerList =  mAccSensor.getSensorList(Sensor.TYPE_ACCELEROMETER);
                if(accelerometerList.size()>0)
                {
                    mAccSensor.registerListener(this, accelerometerList.get(0),
                            SensorManager.SENSOR_DELAY_UI);
                    mCurSpeedType = -1;
                }
            }else{
                mMsgHandler.removeCallbacks(mAutoMoveInDomeMode_X);
                if(mAccSensor != null){
                    mAccSensor.unregisterListener(this);
                }
            }
    }

    /**
     * Before each step, Y is forced to the view's sign with a size of at least 55. In up view, -30
     * becomes 30 and then 55, and -70 becomes 70. In down view, 20 becomes 55 and then -55. The
     * runnable then reposts itself every mDelayTime ms until removed or the view is gone.
     */
    private Runnable mAutoMoveInDomeMode_X = new Runnable() {
        @Override
        public void run() {
        	if (mExpView != null){
        		if (mIsViewModeUp) {
        			if(mAngleY<=0){
        				mAngleY*=-1;
        				if(mAngleY<=55){
        					mAngleY=55;
                        }
                    }
                } else {
                	if(mAngleY>=0){
						if(mAngleY<=55){
							mAngleY=55;
						}
						mAngleY*=-1;
					}
                }
                
                Log.i(LOG_TAG, "mAutoMoveInDomeMode_X() mAngleX:" + mAngleX + " mAngleY:" + mAngleY);
                mExpView.UpdateInDomeView(mIndomeOffset, INDOME_TOUCH_SCALE_FACTOR_X, mAngleY);
                mMsgHandler.postDelayed(mAutoMoveInDomeMode_X, mDelayTime);
            }
        }

    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored outside mode 9.
        if (mExpMode == 9){
            float offset = 0.0f;
            boolean chang = false;
            // Sideways tilt is read on the accelerometer axis that is horizontal for the current
            // rotation: values[0] at 0 and 180 degrees, and values[1] at 90 and 270. The sign that
            // means left flips with the rotation.
            int rotation = mDisplay.getRotation();
            boolean isLeft = false;
            switch (rotation) {
                case Surface.ROTATION_0:
                    offset = event.values[0];
                    if (offset >= 0)
                        isLeft = true;
                    else
                        isLeft = false;
                    break;
                case Surface.ROTATION_90:
                    offset = event.values[1];
                    if (offset >= 0)
                        isLeft = false;
                    else
                        isLeft = true;
                    break;
                case Surface.ROTATION_180:
                    offset = event.values[0];
                    if (offset >= 0)
                        isLeft = false;
                    else
                        isLeft = true;
                    break;
                case Surface.ROTATION_270:
                    offset = event.values[1];
                    if (offset >= 0)
                        isLeft = true;
                    else
                        isLeft = false;
                    break;
                default:
                    isLeft = true;
                    break;
            }

            // Buckets by tilt size in m/s²: below 2 stops, 2 to 3.5 is speed 1, 3.5 to 5 is speed
            // 2, and 5 and above is speed 3. For example, 4.2 selects speed 2 and an offset of
            // 20.6234.
            offset = Math.abs(offset);
            if ((offset < 2.0f) && (mCurSpeedType != 0)) {
                mCurSpeedType = 0;
                chang = true;
            } else if ((offset >= 2.0f) && (offset < 3.5f) && (mCurSpeedType != 1)) {
                mCurSpeedType = 1;
                chang = true;
            } else if ((offset >= 3.5f) && (offset < 5.0f) && (mCurSpeedType != 2)) {
                mCurSpeedType = 2;
                chang = true;
            } else if ((offset >= 5.0f) && (mCurSpeedType != 3)) {
                mCurSpeedType = 3;
                chang = true;
            }

            // Only a bucket change restarts the loop, so mIndomeOffset and its direction are set
            // on entering a bucket. The pending step is removed before reposting so only one loop
            // runs.
            if (chang) {
                mMsgHandler.removeCallbacks(mAutoMoveInDomeMode_X);

                switch (mCurSpeedType) {
                    case 0:
                        mInDomeAutoMove = false;
                        break;
                    case 1:
                        mInDomeAutoMove = true;
                        if (isLeft)
                            mIndomeOffset = INDOME_AUTOMOVE_SPEED_1_Dx;
                        else
                            mIndomeOffset = -INDOME_AUTOMOVE_SPEED_1_Dx;
                        mDelayTime = 20;
                        break;
                    case 2:
                        mInDomeAutoMove = true;
                        if (isLeft)
                            mIndomeOffset = INDOME_AUTOMOVE_SPEED_2_Dx;
                        else
                            mIndomeOffset = -INDOME_AUTOMOVE_SPEED_2_Dx;
                        mDelayTime = 20;
                        break;
                    case 3:
                        mInDomeAutoMove = true;
                        if (isLeft)
                            mIndomeOffset = INDOME_AUTOMOVE_SPEED_3_Dx;
                        else
                            mIndomeOffset = -INDOME_AUTOMOVE_SPEED_3_Dx;
                        mDelayTime = 20;
                        break;
                }

                if (mInDomeAutoMove)
                    mMsgHandler.postDelayed(mAutoMoveInDomeMode_X, mDelayTime);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
