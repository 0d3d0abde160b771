/*
 * Shows one photo or video preview, from either the connected camera or phone storage, in a
 * full-screen AofImageViewer, and handles navigation, zoom, unfold modes, sharing, download,
 * delete and the hand-off to playback. Lifecycle callbacks drive the flow: onAttach stores the
 * host as the iAof_Playback callback, onCreateView binds views and touch detectors, onResume
 * decodes the current item's bitmap and builds the viewer, and ReleaseFragment tears everything
 * down before the activity switches to another fragment. Touch, pinch, double-tap and fling
 * handlers, the accelerometer listener and configuration changes all read and write the shared
 * view state (mExpMode, mScaleFactor, mAngleX and mAngleY) and then push it to the viewer. A
 * one-second Timer watches for four seconds without interaction and posts to a main-looper Handler
 * to hide the on-screen buttons, and the same Handler runs the repeating in-dome auto-rotation.
 */
package com.fenveno.playback.frg_imageview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.mediamgr.AofMediaInfo;
import com.fenveno.playback.AoScopedStorage;
import com.fenveno.playback.AofPlaybackActivity;
import com.fenveno.playback.AofPlaybackUtility;
import com.fenveno.playback.FileTable;
import com.fenveno.playback.iAof_Playback;
import com.fenveno.playbackview.AofImageRenderer;
import com.fenveno.playbackview.AofImageViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialogs are shown with this fragment as their target and answer through these interfaces:
 * onOKClick starts playback, the IFrg_Delete methods finish or cancel a delete, and the
 * IFrg_*_Click methods pick a share type. SensorEventListener feeds accelerometer readings to the
 * in-dome auto-rotation.
 */
public class AofFrg_ImageViewer extends Fragment implements View.OnClickListener, View.OnTouchListener,
                                                            AofFrg_VideoPlaySlowDlg.IFrg_AofFrg_VideoPlaySlowDlg,
                                                            AofFrg_DeleteDlg.IFrg_AofFrg_DeleteDlg,
                                                            AofFrg_ShareTypeDlg.IFrg_AofFrg_ShareTypeDlg,
                                                            SensorEventListener{

    /**
     * Set from the host context in onAttach and cleared in onDestroy. Nearly every method
     * dereferences it, so they must run between those two callbacks. The host must implement
     * iAof_Playback, or the cast in onAttach throws.
     */
    public iAof_Playback mCallBack = null;

    private ImageView mIndex;
    private ImageView mPrevious;
    private ImageView mNext;
    private ImageView mShare;
    private ImageView mShare2;
    private ImageView mDownload;
    private ImageView mRotate;
    private ImageView mDelete;
    private ImageView mCapture;

    private ImageView mDome;
    private ImageView mInDome;
    private ImageView mRing;
    private ImageView mSegment;
    private ImageView mPanorama;

    private FrameLayout mSurfaceView = null;

    private RelativeLayout mOSDLayout;
    private RelativeLayout mProgressLayout = null;

    /**
     * pre_x and pre_y hold where the current touch went down. On lift, FingerTouch compares
     * against them to tell a tap (under SWIPE_DISTANCE_THRESHOLD pixels on both axes) from a
     * swipe.
     */
    private float pre_x;
    private float pre_y;
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    private AofImageViewer mAofImageViewer;
    private ViewGroup mContainer;
    private LayoutInflater mInflater;
    /**
     * Fling limits for changing items: horizontal travel above 100 pixels and horizontal speed
     * above 400 pixels per second, both strictly greater, as checked in onFling. The distance
     * limit also separates taps from swipes in FingerTouch.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 400;
    private static final String LOG_TAG = "[Comm]" + "AofFrg_ImageViewer";

    public static final String TAG_FRAGMENT_INDEX = "com.fenveno.playback." + LOG_TAG;

    private ImageView mMoviePlay;
    private TextView mVideoDur;

    private ScaleGestureDetector mPinchDetector;

    private ViewGroup.LayoutParams mParam = null;

    private boolean mIsScaling = false;

    private float mScaleFactor = 1;

    /**
     * Action of the last event FingerTouch fully processed. A move only pans when this was
     * ACTION_DOWN or ACTION_MOVE. It is not updated while a pinch is in progress, because
     * FingerTouch returns early then.
     */
    private int mPreviousMotionEvent = -1;
    private boolean mIsMovie = false;
    private float mPreviousX;
    private float mPreviousY;

    /**
     * mFullZoom is set by a double-tap zoom-in and mIsZoom by any pinch step. Both are cleared by
     * setScaleFactor and zoomOut. While mFullZoom is set, orientation changes keep the current
     * scale instead of reapplying the default.
     */
    private boolean mFullZoom = false;
    private boolean mIsZoom = false;
    private boolean mIsDoubleTap = false;


    private GestureDetector mTapDetector;
    private RelativeLayout mActionLayout = null;
    private RelativeLayout mModeLayout = null;

    /**
     * Item count for the active source, camera or phone, refreshed by CheckImageCount and
     * CreateImageView. The indices run from 0 to mTotalImage - 1 and are written back to the
     * callback by SetCurrentImage.
     */
    private int mTotalImage = 0;
    private int mCurrentImage_Camera;
    private int mCurrentImage_Phone;

    private RelativeLayout mLayout_pre_next_image;
    private RelativeLayout mLayout_share_download_rotate_delete;
    private RelativeLayout mLayout_view_mode_up_down;
    private RelativeLayout mLayout_nocontents;
    private RelativeLayout mLayout_unfold_mode;
    private RelativeLayout mLayout_video_play_symbol;
    private RelativeLayout mLayout_spinner;

    /**
     * Set when a pinch takes a flat-mode scale above 1, and cleared when it falls back to 1 or on
     * zoom-out. onFling and onDoubleTap treat it like mFullZoom.
     */
    private boolean mbZooming = false;
    private String mMac;
    private String mVideoTime;
    /**
     * Show commands for UI_Setting. The first three are alternative layouts of the action row;
     * each one reconfigures which of share, share2, download, rotate and delete is visible.
     */
    public static final int UI_SHOW_SHARE_DOWNLOAD_DELETE = 1;
    public static final int UI_SHOW_SHARE_ROTATE_DELETE = 2;
    public static final int UI_SHOW_SHARE_DELETE = 3;
    public static final int UI_SHOW_PLAY_SYMBOL = 4;
    public static final int UI_SHOW_UNFOLD_MODE = 5;
    public static final int UI_SHOW_PRE_NEXT_IMAGE = 6;
    public static final int UI_SHOW_CAPTURE = 7;
    public static final int UI_SHOW_VIEW_MODE = 8;
    public static final int UI_SHOW_NO_CONTENT = 9;
    public static final int UI_SHOW_INDEX = 10;
    public static final int UI_SHOW_SPINNER = 11;


    /**
     * Hide commands for UI_Setting. UI_HIDE_ALL hides every button group, the capture button and
     * the spinner layout, but leaves the loading overlay and its counter alone.
     */
    public static final int UI_HIDE_ALL = 100;
    public static final int UI_HIDE_SHARE_ALL = 50;
    public static final int UI_HIDE_PLAY_SYMBOL = 51;
    public static final int UI_HIDE_UNFOLD_MODE = 52;
    public static final int UI_HIDE_PRE_NEXT_IMAGE = 53;
    public static final int UI_HIDE_CAPTURE = 54;
    public static final int UI_HIDE_VIEW_MODE = 55;
    public static final int UI_HIDE_NO_CONTENT = 56;
    public static final int UI_HIDE_INDEX = 57;
    public static final int UI_HIDE_SPINNER = 58;


    /**
     * True when the view looks up, false for down. It selects which view-mode icon is marked, sets
     * the sign of the in-dome Y angle (+55 or -55) and is passed inverted to setRoundInversedX.
     */
    private boolean mIsViewModeUp = true;

    private ArrayList<AofMediaInfo> aSelectedItems = null;
    private ImageView mViewModeUp, mViewModeDown;
    private ImageView mSelectDome, mSelectInDome, mSelectRing, mSelectSegment, mSelectPanorama, mSelectViewModeUp, mSelectViewModeDown;
    private ArrayList<FileTable> mFTableList = new ArrayList<>();
    /**
     * mExpMode is the unfold mode in use: -1 before any item loads or after resetParams, 0 for
     * none, and otherwise 1 segment, 2 ring, 3 dome, 6 panorama or 9 in-dome, as labelled in the
     * switches. mPictureWidth and mPictureHeight are the camera decode size set by
     * GetScreenResolution. A mCameraModelSeries of 1 sets mIsSP360Series.
     */
    private int mTotalCameraFileCount = 0, mPictureWidth, mPictureHeight, mExpMode = -1, mCameraModelSeries = 0;
    private boolean mIsCameraSelected = false, mIsSP360Series = false, mIsPinch = false;
    private boolean mIsCall3rdParty = false;

    private Timer mTimer = null;
    /**
     * System.nanoTime of the last tap, move, click or orientation change. A value of -1 disables
     * the auto-hide check in SecTask until createTimer stamps it again.
     */
    private long mlastInteractionForAct = -1;
    private final long mTimerLimit = 4000L;
    private final long mInterval = 1000L;
    private SharedPreferences mSharedpreference;
    private boolean mDontAskAnymore = false;
    private String mThumUrl = null;
    /**
     * Guards DoPlayVideo against a second start. onResume clears it when the fragment comes back.
     */
    private boolean mIsPlayingVideo = false;
    /**
     * Database row of the current item; after CreateImageView it holds the screennail row. The
     * click handlers read raw_local_path from it, so they return early while it is null.
     */
    private FileTable mFTable;
    private int SWIPE_DISTANCE_THRESHOLD_ZOOM_IN = 500;
    private int SWIPE_VELOCITY_THRESHOLD_ZOOM_IN = 2000;

    private Intent mIntent;

    private boolean mIsHideOSD = false;
    private View mFrgView = null;

    private AofFrg_VideoPlaySlowDlg mCallBackSlowDlg;
    /**
     * False while the OSD is hidden. onClick then only re-enables it and swallows clicks on most
     * buttons.
     */
    private boolean mIsOSDClickable = true;

    private long mTimeStart = -1, mTimeEnd = -1, mTimeDiff = -1;
    private String MEASURETIME_TAG = "WWWW";
    private String MEASURETIME_IDENTIFY = "imageviewer ";


    private Bitmap mBitmap = null;
    private RelativeLayout mLoadingUI = null;
    private ProgressBar mprogressBar1 = null;
    /**
     * Reference count for the loading overlay. Each Aof_ShowLoadingUI variant adds one and
     * Aof_HideLoadingUI removes one; the overlay is hidden only when the count reaches zero.
     */
    private int mLoadingCount = 0;
    /**
     * EIS parameters stored in tenths. A value of -1 means not set, and setEIS applies them only
     * when both are positive.
     */
    private int mEIS_Depression = -1;
    private int mEIS_Margin = -1;

    /**
     * Delay in milliseconds before a tap re-shows the OSD. It gives a following double tap the
     * chance to cancel the show.
     */
    private int mTimeOut_ShowIcon = 200;
    private boolean mAppRestart = false;
    /**
     * Scale saved by resetParams just before it resets mScaleFactor to 1. onResume restores it
     * when the callback reports an app restart.
     */
    private float mKeepScaleFactor = 1f;

    private final boolean mIsLocalToLoadRawFile = true;

    private boolean mVRShareEnable = false;
    /**
     * Set when a rotate starts and cleared by onRotateDone in mRnderCallback, so further rotate
     * taps are ignored until the renderer reports completion.
     */
    private boolean mRotateProcessing = false;

    public AofFrg_ImageViewer() {

    }

    /**
     * Builds state only when the callback reports permissions granted; otherwise it returns the
     * bare layout. initializeResources must come before showOSDLayout, because UI_Setting
     * dereferences the bound views without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFrgView = inflater.inflate(R.layout.playback_imageviewer, container, false);

        if (mCallBack.IAof_IsPermissionOK()) {
            mMac = mCallBack.IAof_GetMacName();
            mIsCameraSelected = mCallBack.IAof_IsCameraSelected();
            mCameraModelSeries = mCallBack.IAof_GetCameraModelSeries();

            // For phone items, CreateImageView later recomputes mIsSP360Series from the row's
            // product name, overriding this value.
            if (mCameraModelSeries == 1) {
                mIsSP360Series = true;
            } else {
                mIsSP360Series = false;
            }

            mIsViewModeUp = mCallBack.IAof_GetViewMode();
            mTotalCameraFileCount = mCallBack.IAof_GetTotalCameraFileCount();


            Log.i(LOG_TAG, "mIsCameraSelected:" + mIsCameraSelected);

            initializeResources();

            mCurrentImage_Camera = mCallBack.IAof_GetCurrentImage_Camera();
            mCurrentImage_Phone = mCallBack.IAof_GetCurrentImage_Phone();

            Log.i(LOG_TAG, "onCreateView mCurrentImage_Camera:" + mCurrentImage_Camera + " mCurrentImage_Phone:" + mCurrentImage_Phone);

            CheckImageCount();
            showOSDLayout();
            GetFileTableList();
            // Installs the pinch and gesture detectors and the root view's touch listener.
            // ReleaseFragment drops the detectors again.
            onPinchListener(mFrgView);
            mCallBack.IAof_InvokingBkgndKeepAliveNotificaion(false);

            ShowSpinner(true);
        }


        return mFrgView;
    }

    /**
     * Runs before onCreate and onCreateView, so mCallBack is already set when they use it.
     */
    @Override
    public void onAttach(Context context) {
        Log.d(LOG_TAG, "onAttach");
        super.onAttach(context);

        mCallBack = (iAof_Playback) context;
    }

    /**
     * mAccSensor is used to register the accelerometer, and mDisplay supplies the screen rotation
     * that onSensorChanged maps to a tilt axis. Both come from the hosting activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mAccSensor = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mDisplay = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(LOG_TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "onStart");
        super.onStart();

        // Dialogs still showing are found by the same tags that ShowDeleteDialog and
        // ShowShareTypeDialog use, and are dismissed on every start.
        AofFrg_DeleteDlg fragment = (AofFrg_DeleteDlg) getFragmentManager().findFragmentByTag("AofDeleteDlg");
        AofFrg_ShareTypeDlg frg_share = (AofFrg_ShareTypeDlg) getFragmentManager().findFragmentByTag("AofShareTypeDlg");

        if(fragment != null){
            Log.e("AAAA", "Visible : " + fragment.isVisible());
            fragment.dismiss();
        }

        if( frg_share != null){
            Log.e("AAAA", "Visible : " + frg_share.isVisible());
            frg_share.dismiss();
        }

    }

    /**
     * Restores the zoom, makes sure the viewer exists, and restarts the OSD timer and, for
     * in-dome, the sensor. Example: the callback reports scale 1 after a reset, CreateImageView
     * applies a dome item's portrait default of 45, and because 1 is replaced by mScaleFactor the
     * viewer ends at 45 rather than 1.
     */
    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");

        float scaleFactor = -1f;

        if (mCallBack.IAof_IsPermissionOK()) {
            scaleFactor = mCallBack.IAof_GetScaleFactor();

            // After an app restart, the callback's value is ignored in favour of the scale saved
            // by resetParams.
            mAppRestart = mCallBack.IAof_GetAppRestartFlag();
            if (mAppRestart == true) {
                scaleFactor = mKeepScaleFactor;
            }

            // Must run before CreateImageView, because camera images are decoded at the size it
            // computes.
            GetScreenResolution();

            // Coming back from playback re-arms DoPlayVideo.
            if (mIsPlayingVideo) {
                mIsPlayingVideo = false;
            }


            try {
                // While neither the phone list is in use nor the playback mode is set, a worker
                // thread waits for up to 10 seconds until another thread calls notify on the
                // callback after setting the playback mode, and a view that is not built yet is
                // then built on the main thread. The main thread does not wait.
                synchronized (mCallBack) {
                    Log.d(LOG_TAG, "onResume: 20200323 single Alex add check : " + mCallBack.IAof_IsPbEnterPhoneMode() + ",," + ",,"  + mCallBack.IAof_IsPlaybackModeSet() );
                    if (!(mCallBack.IAof_IsPbEnterPhoneMode())) {
                        if (!mCallBack.IAof_IsPlaybackModeSet()) {
                            // A timeout or interrupt only ends the wait early; the view is built
                            // either way.
                            ((AofPlaybackActivity) mCallBack).RunWhenPlaybackModeSet(() -> { if (isResumed() && mAofImageViewer == null) CreateImageView(); });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.i(LOG_TAG, "2 helloworld mIsPlaybackModeSet:" + mCallBack.IAof_IsPlaybackModeSet());
            // createTimer does nothing if a timer is already running. CreateImageView leaves an
            // existing viewer as it is and only republishes the current index, file table and
            // mode.
            createTimer();
            CreateImageView();

            if (scaleFactor == 1) {
                scaleFactor = mScaleFactor;
            }

            Log.i(LOG_TAG, "scale:" + scaleFactor);

            if (mAofImageViewer != null) {
                mAofImageViewer.setScale(scaleFactor);
            }
            mScaleFactor = scaleFactor;
            mIsHideOSD = false;
            // in-dome mode
            if (mExpMode == 9) {
                // Registers even when the G-sensor setting is off; onSensorChanged checks that
                // setting on every event and returns early.
                if (mAccSensor != null) {
                    List<Sensor> sensors = mAccSensor.getSensorList(Sensor.TYPE_ACCELEROMETER);
                    if (sensors.size() > 0) {
                        mAccSensor.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_UI);
                    }
                }
            }

        }

        super.onResume();

        // The capture button is shown only while the callback reports a TCP connection.
        if (mCapture != null) {
            mCapture.setVisibility(!mCallBack.IAo_IsTCPConnect()?View.INVISIBLE:View.VISIBLE);
        }

        mCallBack.IAo_CheckFABShownStatus();
    }

    /**
     * Clearing mAofImageViewer forces CreateImageView to decode and build a viewer for the current
     * index; the swipe handlers call this after moving the index. With no items left, it switches
     * back to the index fragment instead.
     */
    public void RefreshViewer() {
        if (mTotalImage == 0) {
            ShowSpinner(false);
            Log.i(LOG_TAG, "Show no picture");
            mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_INDEX);
            return;
        }

        ShowSpinner(true);

        mAofImageViewer = null;
        CreateImageView();
        ShowSpinner(false);
    }

    /**
     * Stops the timer and any pending hide, the accelerometer and the in-dome rotation loop, so
     * nothing posts to the view while paused.
     */
    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause");

        removeTimer();
        super.onPause();

        if (mAccSensor != null) {
            mAccSensor.unregisterListener(this);
        }
        mMsgHandler.removeCallbacks(mAutoMoveInDomeMode_X);
        // -1 lets the first sensor event after resume count as a band change and restart the loop.
        mCurSpeedType = -1;
    }

    @Override
    public void onStop() {
        Log.d(LOG_TAG, "onStop");

        super.onStop();
    }

    /**
     * ReleaseFragment drops the viewer, the detectors and the root view reference before the view
     * hierarchy goes away.
     */
    @Override
    public void onDestroyView() {
        Log.d(LOG_TAG, "onDestroyView");

        ReleaseFragment();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");

        super.onDestroy();
        mCallBack = null;

        // The bitmap decoded by the last CreateImageView is recycled here.
        if (mBitmap != null) {
            Log.i(MEASURETIME_TAG, "bitmap recycle");
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public void onDetach() {
        Log.d(MEASURETIME_TAG, "image viewer onDetach");
        super.onDetach();
    }

    /**
     * Without a viewer, nothing is adjusted. When not zoomed and not in in-dome, the mode's
     * default scale and angles are reapplied; for dome this switches between 45 in portrait and 25
     * in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mAofImageViewer == null) {
            return;
        }

        if (mAofImageViewer != null) {
            if (!mFullZoom && !mIsZoom && mExpMode != 9) {
                setScaleFactor(mExpMode);
                mAofImageViewer.setScale(mScaleFactor);
            }
        }

        showOSDLayout();
        // An orientation change counts as interaction and restarts the four-second auto-hide
        // countdown.
        mlastInteractionForAct = System.nanoTime();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(LOG_TAG, "onConfigurationChanged: landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            Log.i(LOG_TAG, "onConfigurationChanged: portrait");
            // In portrait while zoomed, modes other than in-dome recentre vertically to Y 0.
            // In-dome keeps its Y, so the ±55 view direction survives the rotation.
            if (mFullZoom || mIsZoom) {
                if (mExpMode != 9) {
                    mAngleY = 0;
                }
                mAofImageViewer.setViewPosition(mAngleX, mAngleY);
            }
        }

        GetScreenResolution();
    }

    @Override
    public void onClick(View view) {
        // Every click resets the auto-hide countdown before anything else happens.
        mlastInteractionForAct = System.nanoTime();
        // while the OSD is hidden, the first click only restores it
        if (!mIsOSDClickable) {
            mIsOSDClickable = true;
            // Capture and the play symbol still act on this click, since hideOSDLayout does not
            // hide them.
            if (view.getId() != R.id.capture && view.getId() != R.id.video_play_symbol) {
                return;
            }
        }

        switch (view.getId()) {
            case R.id.capture:
                Log.i(LOG_TAG, "enter liveview press");
                ReleaseFragment();
                mCallBack.IAof_EnterLiveView();
                break;

            case R.id.delete:
                Log.i(LOG_TAG, "delete press");
                if (mFTable == null) {
                    Log.w(LOG_TAG, "delete press but mFTable==null ");
                    return;
                }

                Log.i(LOG_TAG, "delete dcf_index:" + mFTable.dcf_index + " filename:" + mFTable.file_name);
                // The item is only staged here; the delete itself runs when the dialog reports yes
                // through IFrg_Delete_YesClick.
                mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.DELETE);
                SetCurrentImage();
                ArrayList<FileTable> selectedItems = new ArrayList<FileTable>();
                selectedItems.add(mFTable);
                mCallBack.IAof_AssignedToDelete(selectedItems);
                ShowDeleteDialog();

                // Clears every entry in the delete_permission_check preferences file on each
                // delete press. commit writes synchronously on the calling thread.
                SharedPreferences devicename = getActivity().getSharedPreferences("delete_permission_check", getActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor2 = devicename.edit();
                editor2.clear();
                editor2.commit();

                break;
            case R.id.rotate:
                Log.i(LOG_TAG, "rotate press");
                if (mAofImageViewer != null) {
                    // The guard is released by onRotateDone in mRnderCallback. A zoomed view is
                    // recentred to 0,0 before rotating.
                    if (mRotateProcessing) {
                        Log.i(LOG_TAG, "rotate is processing,so break");
                        break;
                    }
                    mRotateProcessing = true;

                    if (mFullZoom || mIsZoom) {
                        mAngleX = 0;
                        mAngleY = 0;
                        mAofImageViewer.setViewPosition(mAngleX, mAngleY);
                    }

                    mAofImageViewer.rotateImage();
                }
                break;
            // Previous goes back through onSwipeRight and next goes forward through onSwipeLeft,
            // matching the fling direction that moves the picture.
            case R.id.pre_image:
                Log.i(LOG_TAG, "pre image press");
                onSwipeRight();
                break;
            case R.id.next_image:
                Log.i(LOG_TAG, "next image press");
                onSwipeLeft();
                break;
            case R.id.download:
                Log.i(LOG_TAG, "download press");
                if (mFTable == null) {
                    Log.w(LOG_TAG, "download press but mFTable==null ");
                    return;
                }
                UI_Setting(UI_HIDE_ALL);
                ReleaseFragment();
                mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.DOWNLOAD);

                // Only raw_local_path is set on the download entry, taken from the row checked
                // above.
                ArrayList<AofMediaInfo> selectedItemsToDownload = new ArrayList<>();
                AofMediaInfo mMediaItemToDownload = new AofMediaInfo();
                // mFTable was null-checked above, as in the delete case.
                mMediaItemToDownload.setFilePath(mFTable.raw_local_path);
                selectedItemsToDownload.add(mMediaItemToDownload);
                mCallBack.IAof_AssignSelectedFilesToDownload(selectedItemsToDownload);
                break;
            case R.id.share:
            case R.id.share2:
                Log.i(LOG_TAG, "share press");
                if (mFTable == null) {
                    Log.w(LOG_TAG, "share press but mFTable==null ");
                    return;
                }
                // aSelectedItems is kept in a field because the share-type dialog answers later
                // through IFrg_Global_Click or IFrg_EquiRectangular_Click, and both read it.
                aSelectedItems = new ArrayList<AofMediaInfo>();
                AofMediaInfo mMediaInfo = new AofMediaInfo();
                mMediaInfo.setFilePath(mFTable.raw_local_path);
                aSelectedItems.add(mMediaInfo);
                Log.i(LOG_TAG, "share aSelectedItems:" + aSelectedItems);

                mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.SHARE);
                mCallBack.IAof_InvokingBkgndKeepAliveNotificaion(true);

                // The type dialog is offered only when mVRShareEnable is true and the path
                // contains .jpg with an unfold mode above 0. Otherwise the press goes straight to
                // the global share path.
                if(mVRShareEnable) {
                    if (mFTable.raw_local_path.contains(".jpg") && mFTable.unfold_mode > 0) {
                        ShowShareTypeDialog();
                        break;
                    }
                }

                IFrg_Global_Click();
                break;
            case R.id.video_play_symbol:
                Log.i(LOG_TAG, "video_play_symbol press");

                // A stored true for video_play_slow_box_show skips the slow-connection warning. A
                // missing key reads as false, so the warning appears, and its OK reaches
                // DoPlayVideo through onOKClick.
                mSharedpreference = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                mDontAskAnymore = mSharedpreference.getBoolean("video_play_slow_box_show", false);

                if (mDontAskAnymore) {
                    Log.i(LOG_TAG, "play video directly");
                    DoPlayVideo();

                } else {
                    Log.i(LOG_TAG, "check wifi slow warning");

                    AofFrg_VideoPlaySlowDlg newFragmentVideoPlaySlow = new AofFrg_VideoPlaySlowDlg();
                    newFragmentVideoPlaySlow.setTargetFragment(this, DialogInterface.BUTTON_POSITIVE);
                    newFragmentVideoPlaySlow.show(getFragmentManager(), "Test");
                }


                break;
            case R.id.view_mode_up:
                // The field is set first because ChangeViewMode reads mIsViewModeUp through
                // ProcessViewMode; its argument only goes to the callback.
                mIsViewModeUp = true;
                ChangeViewMode(mIsViewModeUp);
                break;
            case R.id.view_mode_down:
                mIsViewModeUp = false;
                ChangeViewMode(mIsViewModeUp);
                break;
            case R.id.panorama:
                Log.i(LOG_TAG, "panorama press");
                // Each unfold button passes its mode number to ChangeUnfoldMode: panorama 6, ring
                // 2, segment 1, dome 3, in-dome 9.
                ChangeUnfoldMode(6);
                break;
            case R.id.ring:
                Log.i(LOG_TAG, "ring press");
                ChangeUnfoldMode(2);
                break;
            case R.id.segment:
                Log.i(LOG_TAG, "segment press");
                ChangeUnfoldMode(1);
                break;
            case R.id.dome:
                Log.i(LOG_TAG, "dome press");
                ChangeUnfoldMode(3);
                break;
            case R.id.indome:
                Log.i(LOG_TAG, "indome press");
                ChangeUnfoldMode(9);
                break;
            case R.id.index:
                Log.i(LOG_TAG, "index press");
                UI_Setting(UI_HIDE_ALL);

                // UI_HIDE_ALL leaves the loading overlay alone, so showing the spinner right after
                // it keeps a loading indication up during the switch to the index fragment.
                UI_Setting(UI_SHOW_SPINNER);
                ReleaseFragment();
                mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_INDEX);

                break;
            default:
                break;
        }
    }

    // init some variables and resources
    private void initializeResources() {
        // Binds every control from mFrgView and routes their clicks to onClick. It must run before
        // any UI_Setting or icon call, since those dereference these fields without null checks.
        // Clearing mAofImageViewer makes the next CreateImageView build a new viewer.
        Log.e(LOG_TAG, "initializeResources mSurfaceView");
        mAofImageViewer = null;
        mSurfaceView = (FrameLayout) mFrgView.findViewById(R.id.surface_frame);
        mIndex = (ImageView) mFrgView.findViewById(R.id.index);
        mIndex.setOnClickListener(this);
        mPrevious = (ImageView) mFrgView.findViewById(R.id.pre_image);
        mPrevious.setOnClickListener(this);
        mNext = (ImageView) mFrgView.findViewById(R.id.next_image);
        mNext.setOnClickListener(this);
        mShare = (ImageView) mFrgView.findViewById(R.id.share);
        mShare.setOnClickListener(this);
        mShare2 = (ImageView) mFrgView.findViewById(R.id.share2);
        mShare2.setOnClickListener(this);
        mDownload = (ImageView) mFrgView.findViewById(R.id.download);
        mDownload.setOnClickListener(this);
        mRotate = (ImageView) mFrgView.findViewById(R.id.rotate);
        mRotate.setOnClickListener(this);
        mDelete = (ImageView) mFrgView.findViewById(R.id.delete);
        mDelete.setOnClickListener(this);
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
        mMoviePlay = (ImageView) mFrgView.findViewById(R.id.video_play_symbol);
        mMoviePlay.setOnClickListener(this);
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

        mLayout_pre_next_image = (RelativeLayout) mFrgView.findViewById(R.id.layout_pre_next_image);
        mLayout_share_download_rotate_delete = (RelativeLayout) mFrgView.findViewById(R.id.layout_share_download_rotate_delete);
        mLayout_view_mode_up_down = (RelativeLayout) mFrgView.findViewById(R.id.layout_view_mode_up_down);
        mLayout_nocontents = (RelativeLayout) mFrgView.findViewById(R.id.layout_nocontents);
        mLayout_unfold_mode = (RelativeLayout) mFrgView.findViewById(R.id.layout_unfold_mode);
        mLayout_video_play_symbol = (RelativeLayout) mFrgView.findViewById(R.id.layout_video_play_symbol);
        mLayout_spinner = (RelativeLayout) mFrgView.findViewById(R.id.layout_spinner_imageviewer);

        mLoadingUI = (RelativeLayout) mFrgView.findViewById(R.id.progressLayout_imageviewer);
        mprogressBar1 = (ProgressBar) mFrgView.findViewById(R.id.progressBar1_imageviewer);

    }

    /**
     * Pulls both current indices from the callback. CreateImageView calls this when the callback
     * flags that the indices were changed elsewhere.
     */
    public void FetchUpdatedIndex() {
        mCurrentImage_Camera = mCallBack.IAof_GetCurrentImage_Camera();
        mCurrentImage_Phone = mCallBack.IAof_GetCurrentImage_Phone();
    }

    /**
     * Builds a viewer for the current item only when none exists. It counts items, resolves the
     * row and the path to decode, decodes and rotates the bitmap, creates AofImageViewer, applies
     * the unfold mode and view direction, and adds the viewer to the surface frame. Each not-ready
     * case returns early with mAofImageViewer still null, so a later call (onResume, RefreshViewer
     * or the runnable queued in onResume) tries again. The tail runs both after a build and when a
     * viewer already existed.
     */
    private void CreateImageView() {
        int newWidth = 0, newHeight = 0;
        float aspectRatio = 0.0f;
        boolean waitForFetch; //be True, while this image viewer is from Index View

        if (mBitmap != null) {
            mBitmap = null;
        }

        if(mAofImageViewer==null) {
            Log.d(LOG_TAG, "---create image viewer---");

            mParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The flag is consumed here, so the indices are refetched only once per change.
            waitForFetch = mCallBack.IAof_GetWaitForFetchUpdatedIndex();
            if (waitForFetch) {
                FetchUpdatedIndex();
                mCallBack.IAof_SetWaitForFetchUpdatedIndex(false);
            }

            if (mIsCameraSelected) {
                mTotalImage = mCallBack.IAof_GetTotalCameraFileCount();
            } else {
                mTotalImage = mCallBack.IAof_GetDBDataCount(AofPlaybackActivity.LOC_PHONE_SCN, null);
            }

            // With no items, control goes back to the index fragment instead of building a viewer.
            if (mTotalImage == 0) {
                ShowSpinner(false);
                Log.i(LOG_TAG, "Show no picture");
                mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_INDEX);
                return;
            }

            UI_Setting(UI_HIDE_NO_CONTENT);
            String pathToLoadPic = "";

            // Camera: the index row, looked up by index and mMac, supplies local_path. That path
            // finds the screennail row, and the screennail row's local_path is what gets decoded.
            if (mIsCameraSelected) {
                mFTable = mCallBack.IAof_GetDBData(AofPlaybackActivity.LOC_CAMERA, mCurrentImage_Camera, mMac);
                if (mFTable != null) {
                    String errorMsg = "3 mCurrentImage_Camera=" + mCurrentImage_Camera + " mMac=" + mMac + " mFTable.local_path=" + mFTable.local_path;
                    mFTable = mCallBack.IAof_GetScnData(mIsCameraSelected, mFTable.local_path);
                    if (mFTable == null) {
                        // screennail not available yet, request it from the camera
                        Log.e(LOG_TAG, errorMsg);
                        mLayout_spinner.setBackgroundColor(Color.TRANSPARENT);
                        mLayout_spinner.setVisibility(View.VISIBLE);
                        Aof_ShowLoadingUI();

                        // pathToLoadPic stays empty, so the method returns below with the spinner
                        // and loading overlay still up, until a later call finds the downloaded
                        // screennail.
                        mCallBack.IAof_DLScnFromCamera(mCurrentImage_Camera);
                    } else {
                        pathToLoadPic = mFTable.local_path;
                    }
                }
            } else {
                // Phone: the screennail row at the index decides between the photo path and the
                // video path.
                mFTable = mCallBack.IAof_GetDBData(AofPlaybackActivity.LOC_PHONE_SCN, mCurrentImage_Phone, null);
                if (mFTable != null) {
                    String lookup_local_path = mFTable.local_path;

                    if (mFTable.is_video == 0) {
                        // Photos decode the raw file. The raw row at the same index gives
                        // raw_local_path, and that row's local_path becomes the load path. mFTable
                        // is then switched back to the screennail row found through the original
                        // local_path, so later code reads screennail fields.
                        mFTable = mCallBack.IAof_GetDBData(AofPlaybackActivity.LOC_PHONE_RAW, mCurrentImage_Phone, null);
                        // A missing row from lookup 102 means the data is not ready yet.
                        if (mFTable == null) {
                            Log.w(LOG_TAG, "lookup 102 is null. it's not ready yet. mIsFromIndexView=" + waitForFetch);
                            return;
                        }
                        String errorMsg = "3.1 mCurrentImage_Phone=" + mCurrentImage_Phone + " mMac=" + mMac + " mFTable.local_path=" + mFTable.local_path;
                        mFTable = mCallBack.IAof_GetLocalRawData(mFTable.raw_local_path);

                        if (mFTable == null) {
                            Log.e(LOG_TAG, errorMsg);
                        } else {
                            pathToLoadPic = mFTable.local_path;

                            errorMsg = "3.1.1 mCurrentImage_Phone=" + mCurrentImage_Phone + " mMac=" + mMac + "  lookup_local_path=" + lookup_local_path;
                            mFTable = mCallBack.IAof_GetScnData(mIsCameraSelected, lookup_local_path);
                            if (mFTable == null) {
                                Log.e(LOG_TAG, errorMsg);
                            }
                        }

                    } else {
                        String errorMsg = "3.2 mCurrentImage_Phone=" + mCurrentImage_Phone + " mMac=" + mMac + " mFTable.local_path=" + mFTable.local_path;
                        // Videos decode the image at the screennail row's local_path.
                        mFTable = mCallBack.IAof_GetScnData(mIsCameraSelected, lookup_local_path);
                        if (mFTable == null) {
                            Log.e(LOG_TAG, errorMsg);
                        } else {
                            pathToLoadPic = mFTable.local_path;
                        }
                    }
                }
            }

            // A missing path or a missing row leaves the viewer unbuilt. Only when both exist is
            // the spinner layout made black and hidden, and one loading count released.
            if (pathToLoadPic.isEmpty()) {
                Log.w(LOG_TAG, "pathToLoadPic.isEmpty(). it's not ready yet. mIsFromIndexView=" + waitForFetch);
                return;
            } else if (mFTable == null) {
                Log.w(LOG_TAG, "mFTable is null. it's not ready yet. mIsFromIndexView=" + waitForFetch);
                return;
            } else {
                mLayout_spinner.setBackgroundColor(Color.BLACK);
                mLayout_spinner.setVisibility(View.INVISIBLE);
                Aof_HideLoadingUI();
            }

            // The callback may remap the stored unfold mode. The filtered value is written back
            // into the row and becomes mExpMode.
            mFTable.unfold_mode = mCallBack.FilterUnfoldmode(mFTable.unfold_mode);
            mExpMode = mFTable.unfold_mode;
            Log.d(LOG_TAG, "EXPANDERMODE: " + mExpMode);


            mIsMovie = (mFTable.is_video == 1) ? true : false;

            // For phone items, the series flag comes from a case-insensitive check of the row's
            // product name; camera items keep the value from the callback. The OSD is refreshed
            // only when it is not hidden.
            if (!mIsCameraSelected) {
                if (!mIsHideOSD) {
                    if (mFTable.product_name != null && mFTable.product_name.toLowerCase(Locale.ENGLISH).contains("sp360")) {
                        mIsSP360Series = true;
                    } else {
                        mIsSP360Series = false;
                    }

                    showOSDLayout();
                }
            } else {
                if (!mIsHideOSD)
                    showOSDLayout();
            }

            // Arrow visibility depends on the index and count just loaded, so this runs after both
            // are set.
            ShowLeftRightArrow();

            int degree = mFTable.orientation;

            if (mIsMovie) {
                mVideoTime = mCallBack.IAof_ConvertTimeToHHMMSS(mFTable.video_time); //for getting DB value and put in UI
                mVideoDur.setText(mVideoTime);
                UI_Setting(UI_SHOW_PLAY_SYMBOL);
                Log.i(LOG_TAG, "Video Time:" + mVideoTime + " in DB:" + mFTable.video_time);
            } else {
                UI_Setting(UI_HIDE_PLAY_SYMBOL);
            }

            if (mIsCameraSelected) {
                Log.i(LOG_TAG, "current idx:" + mCurrentImage_Camera + " decode file:" + mCallBack.IAof_GetFileName_inFullPath(pathToLoadPic));
            } else {
                Log.i(LOG_TAG, "current idx:" + mCurrentImage_Phone + " decode file:" + mCallBack.IAof_GetFileName_inFullPath(pathToLoadPic));
            }

            Log.i(LOG_TAG, "decode bitmap");
            // Phone files decode through AoScopedStorage, passing 4096. Camera files decode
            // through the callback at the screen-based size from GetScreenResolution. Either
            // result is rotated by the row's orientation in degrees.
            try {
                if (!mIsCameraSelected) {
                    mBitmap = AoScopedStorage.createBitmapFromRaw(pathToLoadPic, 4096, getActivity().getApplicationContext());
                    if (mBitmap != null) {
                        mBitmap = AofPlaybackUtility.SetBitMapRotation(mBitmap, degree);
                    }
                } else {
                    mBitmap = mCallBack.IAof_DecodeBitmap(pathToLoadPic, mPictureWidth, mPictureHeight);
                    if (mBitmap != null) {
                        mBitmap = AofPlaybackUtility.SetBitMapRotation(mBitmap, degree);
                    }
                }
            } catch (Exception e) {
                Log.i(LOG_TAG, "IAof_DecodeBitmap() fails. " + e.getMessage());
                Toast.makeText(getActivity().getApplicationContext(), "Decode Bitmap fails!!", Toast.LENGTH_SHORT).show();
            }

            //create mAofImageViewer only when Bitmap is not null.
            if (mBitmap == null) {
                Log.e(LOG_TAG, "mBitmap is null. it's not ready yet. mIsFromIndexView=" + waitForFetch);
                return;
            } else {
                newWidth = mBitmap.getWidth();
                newHeight = mBitmap.getHeight();
                Log.i(LOG_TAG, "IAof_DecodeBitmap()'s pic width:" + newWidth + " pic height:" + newHeight + " file:" + pathToLoadPic);
            }

            // The viewer receives the unfold mode, mThumUrl, the decoded bitmap and
            // mRnderCallback, whose onRotateDone releases the rotate guard.
            mAofImageViewer = new AofImageViewer(getActivity().getApplicationContext(), mExpMode, mThumUrl, null, mBitmap, mRnderCallback);

            // Blocks the calling thread for 50 ms before the mode is applied.
            SystemClock.sleep(50);

            // Applies the row's mode: icons, sensor registration, viewer mode, default scale and
            // angles, then position.
            ChangeUnfoldMode(mFTable.unfold_mode);

            if (mSurfaceView != null) {
                mSurfaceView.removeAllViews();
                Log.d(LOG_TAG, "---add view---");

                // Mode 0 skips the view-direction step. Other modes pass the inverted up flag to
                // the viewer. Dome and in-dome keep the default angles that ChangeUnfoldMode just
                // set, while the remaining modes take the adjusted point.
                if (mAofImageViewer != null && mExpMode != 0) {
                    PointF ptLocal;

                    if (mAofImageViewer != null) {
                        ptLocal = mAofImageViewer.setRoundInversedX(!mIsViewModeUp, mAngleX, mAngleY, mExpMode, mIsPinch);

                        if (mExpMode == 3 || mExpMode == 9) {
                            //keep org mAngleX/Y
                        }else{
                            mAngleX = ptLocal.x;
                            mAngleY = ptLocal.y;
                        }
                    }
                    Log.d(LOG_TAG, "---createImageView: mAofImageViewer.setRoundInversed----" + !mIsViewModeUp);
                }

                mSurfaceView.addView(mAofImageViewer, mParam);
            } else {
                Log.e(LOG_TAG, "mSurfaceView is null");
            }
        }

        // Runs for both a fresh and an existing viewer, keeping the callback's index, file table
        // and mode in step with this fragment.
        SetCurrentImage();
        mCallBack.IAof_SetFileTable(mFTable);
        mCallBack.IAof_SetUnfoldMode(mExpMode);

        // newWidth and newHeight are the size decoded in this call; for example, 2048 by 1536
        // gives a ratio of 1.333.
        if (mAofImageViewer != null && mAofImageViewer.mRenderer != null) {
            aspectRatio = (float) newWidth / (float) newHeight;
            Log.d(LOG_TAG, "CreateImageView: aspectRatio = " + aspectRatio);
            mCallBack.IAof_SetAspectRatio(aspectRatio);
        }

        // Requests a collection after the previous bitmap reference was dropped; the runtime may
        // ignore the request.
        System.gc();

        ShowSpinner(false);

        showOSDLayout();
    }

    /**
     * Copies the current angles into mPreviousX and mPreviousY, then pushes EIS margins, angles
     * and scale to the viewer.
     */
    private void setViewPosition() {
        mPreviousX = mAngleX;
        mPreviousY = mAngleY;

        if (mAofImageViewer != null) {
            setEIS();
            mAofImageViewer.setViewPosition(mAngleX, mAngleY);
            mAofImageViewer.setScale(mScaleFactor);
        }

        Log.d(LOG_TAG, "AngleX:" + mAngleX + "AngleY:" + mAngleY + " mScaleFactor:" + mScaleFactor);
    }

    private void setExpMode(int expMode) {
        if (mAofImageViewer != null) {
            mAofImageViewer.setExpMode(expMode);
        }
    }

    private void setEIS() {
        if (mEIS_Depression > 0 && mEIS_Margin > 0) {
            // Values are stored in tenths: a depression of 25 and a margin of 8 become 2.5 and
            // 0.8.
            float eis_flatness = (float) mEIS_Depression / 10.0f;
            float eis_border_margin = (float) mEIS_Margin / 10.0f;

            Log.i("ZZZZ", "viewer setEisMargin() depression:" + mEIS_Depression + " margin:" + mEIS_Margin);

            if (mAofImageViewer != null) {
                mAofImageViewer.setEisMargin(eis_flatness, eis_border_margin);
            }
        }
    }

    /**
     * Resets to all buttons shown and no selection mark, then swaps the active mode's button for
     * its mark. Mode 0 hides every button, and an unknown mode leaves all buttons shown with no
     * mark.
     */
    private void setUnfold_ModeIcons(int mode) {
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

        switch (mode) {
            case 0:
                mDome.setVisibility(View.INVISIBLE);
                mInDome.setVisibility(View.INVISIBLE);
                mRing.setVisibility(View.INVISIBLE);
                mSegment.setVisibility(View.INVISIBLE);
                mPanorama.setVisibility(View.INVISIBLE);
                break;
            case 3: // dome
                mDome.setVisibility(View.INVISIBLE);
                mSelectDome.setVisibility(View.VISIBLE);
                break;
            case 9: // in-dome
                mInDome.setVisibility(View.INVISIBLE);
                mSelectInDome.setVisibility(View.VISIBLE);
                break;
            case 6: // panorama
                mPanorama.setVisibility(View.INVISIBLE);
                mSelectPanorama.setVisibility(View.VISIBLE);
                break;
            case 2: // ring
                mRing.setVisibility(View.INVISIBLE);
                mSelectRing.setVisibility(View.VISIBLE);
                break;
            case 1: // segment
                mSegment.setVisibility(View.INVISIBLE);
                mSelectSegment.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the selected direction's mark and the other direction's button: 1 marks up and offers
     * down, 2 marks down and offers up, and anything else hides all four.
     */
    private void setView_ModeIcons(int mode) {
        mViewModeUp.setVisibility(View.INVISIBLE);
        mViewModeDown.setVisibility(View.INVISIBLE);

        mSelectViewModeUp.setVisibility(View.INVISIBLE);
        mSelectViewModeDown.setVisibility(View.INVISIBLE);

        switch (mode) {
            case 1:
                mSelectViewModeUp.setVisibility(View.VISIBLE);
                mViewModeDown.setVisibility(View.VISIBLE);
                break;
            case 2:
                mViewModeUp.setVisibility(View.VISIBLE);
                mSelectViewModeDown.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Applies one show or hide command to the OSD; unknown values change nothing. Callers issue
     * several commands in a row and later ones win; for example, ShowOSDIcon's
     * UI_SHOW_SHARE_DELETE for phone videos replaces the rotate row it set just before.
     */
    private void UI_Setting(int mode) {
        switch (mode) {
            case UI_SHOW_SHARE_DOWNLOAD_DELETE:
            case UI_SHOW_SHARE_ROTATE_DELETE:
            case UI_SHOW_SHARE_DELETE:
                // The row is first reset to nothing visible, so switching between the three
                // layouts never leaves an old button showing. Camera items never show either share
                // button.
                mLayout_share_download_rotate_delete.setVisibility(View.VISIBLE);
                mShare2.setVisibility(View.INVISIBLE);
                mDownload.setVisibility(View.INVISIBLE);
                mRotate.setVisibility(View.INVISIBLE);
                mShare.setVisibility(View.INVISIBLE);
                mDelete.setVisibility(View.INVISIBLE);

                switch (mode) {
                    case UI_SHOW_SHARE_DOWNLOAD_DELETE:
                        if (mIsCameraSelected) {
                            mShare.setVisibility(View.INVISIBLE);
                        } else {
                            mShare.setVisibility(View.VISIBLE);
                        }
                        mDownload.setVisibility(View.VISIBLE);
                        mDelete.setVisibility(View.VISIBLE);
                        break;
                    case UI_SHOW_SHARE_ROTATE_DELETE:
                        if (mIsCameraSelected) {
                            mShare.setVisibility(View.INVISIBLE);
                        } else {
                            mShare.setVisibility(View.VISIBLE);
                        }
                        mRotate.setVisibility(View.VISIBLE);
                        mDelete.setVisibility(View.VISIBLE);
                        break;
                    case UI_SHOW_SHARE_DELETE:
                        if (mIsCameraSelected) {
                            mShare2.setVisibility(View.INVISIBLE);
                        } else {
                            mShare2.setVisibility(View.VISIBLE);
                        }
                        mDelete.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case UI_SHOW_PLAY_SYMBOL:
                mLayout_video_play_symbol.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_UNFOLD_MODE:
                mLayout_unfold_mode.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_PRE_NEXT_IMAGE:
                mLayout_pre_next_image.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_VIEW_MODE:
                mLayout_view_mode_up_down.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_NO_CONTENT:
                // Shows the no-content layout and hides every other group except capture, index
                // and the spinner.
                mLayout_pre_next_image.setVisibility(View.INVISIBLE);
                mLayout_share_download_rotate_delete.setVisibility(View.INVISIBLE);
                mLayout_view_mode_up_down.setVisibility(View.INVISIBLE);
                mLayout_unfold_mode.setVisibility(View.INVISIBLE);
                mLayout_video_play_symbol.setVisibility(View.INVISIBLE);
                mLayout_nocontents.setVisibility(View.VISIBLE);
                break;
            case UI_SHOW_CAPTURE:
                // Capture is visible only while the callback reports a TCP connection.
                mCapture.setVisibility(!mCallBack.IAo_IsTCPConnect()?View.INVISIBLE:View.VISIBLE);
                break;
            case UI_SHOW_INDEX:
                mIndex.setVisibility(View.VISIBLE);
                break;
            case UI_HIDE_SHARE_ALL:
                mLayout_share_download_rotate_delete.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_PRE_NEXT_IMAGE:
                mLayout_pre_next_image.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_UNFOLD_MODE:
                mLayout_unfold_mode.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_PLAY_SYMBOL:
                mLayout_video_play_symbol.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_NO_CONTENT:
                mLayout_nocontents.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_VIEW_MODE:
                mLayout_view_mode_up_down.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_CAPTURE:
                mCapture.setVisibility(View.INVISIBLE);
                break;
            case UI_HIDE_INDEX:
                mIndex.setVisibility(View.INVISIBLE);
                break;
            case UI_SHOW_SPINNER:
                // The spinner commands also move the loading overlay's counter, so each
                // UI_SHOW_SPINNER needs a matching UI_HIDE_SPINNER or the overlay stays up.
                mLayout_spinner.setVisibility(View.VISIBLE);
                Aof_ShowLoadingUI();
                break;
            case UI_HIDE_SPINNER:
                mLayout_spinner.setVisibility(View.INVISIBLE);
                Aof_HideLoadingUI();
                break;
            case UI_HIDE_ALL:
                mLayout_share_download_rotate_delete.setVisibility(View.INVISIBLE);
                mLayout_video_play_symbol.setVisibility(View.INVISIBLE);
                mLayout_unfold_mode.setVisibility(View.INVISIBLE);
                mLayout_pre_next_image.setVisibility(View.INVISIBLE);
                mCapture.setVisibility(View.INVISIBLE);
                mLayout_view_mode_up_down.setVisibility(View.INVISIBLE);
                mLayout_nocontents.setVisibility(View.INVISIBLE);
                mIndex.setVisibility(View.INVISIBLE);
                mLayout_spinner.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Picks the action row by source and series: camera items get share, download and delete;
     * phone items get share and delete when mIsSP360Series is set, else share, rotate and delete.
     * The navigation, view and unfold groups show only when mIsSP360Series is set, with the
     * direction icon taken from mIsViewModeUp.
     */
    private void InitUI(){
        mIsHideOSD = false;

        if (mIsCameraSelected) {
            UI_Setting(UI_SHOW_SHARE_DOWNLOAD_DELETE);
        } else {
            if (mIsSP360Series) {
                UI_Setting(UI_SHOW_SHARE_DELETE);
            } else {
                UI_Setting(UI_SHOW_SHARE_ROTATE_DELETE);
            }
        }

        if (mIsSP360Series) {
            UI_Setting(UI_SHOW_PRE_NEXT_IMAGE);
            UI_Setting(UI_SHOW_VIEW_MODE);
            UI_Setting(UI_SHOW_UNFOLD_MODE);

            if (mIsViewModeUp){
                setView_ModeIcons(1);
            }else {
                setView_ModeIcons(2);
            }
        }else{
            UI_Setting(UI_HIDE_PRE_NEXT_IMAGE);
            UI_Setting(UI_HIDE_VIEW_MODE);
            UI_Setting(UI_HIDE_UNFOLD_MODE);
        }
    }

    /**
     * Clears the zoom flags and sets the default scale and angles for a mode; unknown modes keep
     * the current values. Dome reads the orientation at the time of the call, and a down view
     * negates the in-dome Y to -55.
     */
    private void setScaleFactor(int expMode) {
        mFullZoom = false;
        mIsZoom = false;

        switch (expMode) {
            case 0:
            case 1: // segment
            case 6: // panorama
                mAngleX = 0;
                mAngleY = 0;
                mScaleFactor = 1;
                break;
            case 2: // ring
                mScaleFactor = 0.34f;
                mAngleX = 0;
                mAngleY = 10;
                break;
            case 3: // dome
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mScaleFactor = 45;
                } else {
                    mScaleFactor = 25;
                }
                mAngleX = 1.57f;
                mAngleY = 0;
                break;
            case 9: // in-dome
                mAngleX = 3.14f;
                mAngleY = 55;
                mScaleFactor = 100;
                if(!mIsViewModeUp)
                    mAngleY = -55;
                break;
            default:
                break;
        }
    }

    /**
     * Moves forward one item after refreshing the count. At the end it clamps and does not reload:
     * with a count of 5 and index 4, the index becomes 5, is clamped back to 4, and nothing is
     * refreshed. From index 2 it becomes 3 and RefreshViewer loads it.
     */
    private void onSwipeLeft() {
        Log.i(LOG_TAG, "onSwipeLeft()");
        CheckImageCount();
        if (mIsCameraSelected) {
            if (++mCurrentImage_Camera >= mTotalImage) {
                mCurrentImage_Camera = mCurrentImage_Camera >= mTotalImage - 1 ? mTotalImage - 1 : mCurrentImage_Camera;
            } else {
                Log.i(LOG_TAG, "onSwipeLeft mCurrentImage_Camera:" + mCurrentImage_Camera);
                RefreshViewer();
            }
        } else {
            if (++mCurrentImage_Phone >= mTotalImage) {
                mCurrentImage_Phone = mCurrentImage_Phone >= mTotalImage - 1 ? mTotalImage - 1 : mCurrentImage_Phone;
            } else {
                Log.i(LOG_TAG, "onSwipeLeft mCurrentImage_Phone:" + mCurrentImage_Phone);
                RefreshViewer();
            }
        }
    }

    /**
     * Moves back one item and does nothing at index 0; the clamp keeps the result at 0 or above.
     * RefreshViewer then rebuilds the viewer, and SetCurrentImage inside CreateImageView reports
     * the new index.
     */
    private void onSwipeRight() {
        Log.i(LOG_TAG, "onSwipeRight()");
        CheckImageCount();
        if (mIsCameraSelected) {
            if (mCurrentImage_Camera != 0) {
                mCurrentImage_Camera = --mCurrentImage_Camera > 0 ? mCurrentImage_Camera : 0;
                Log.i(LOG_TAG, "onSwipeRight mCurrentImage_Camera:" + mCurrentImage_Camera);
                RefreshViewer();
            }
        } else {
            if (mCurrentImage_Phone != 0) {
                mCurrentImage_Phone = --mCurrentImage_Phone > 0 ? mCurrentImage_Phone : 0;
                Log.i(LOG_TAG, "onSwipeRight mCurrentImage:" + mCurrentImage_Phone);

                RefreshViewer();
            }
        }
    }

    /**
     * Loads the list of rows for the active source. When the list is missing, the count falls back
     * to the camera's file count, or to 0 for the phone.
     */
    private void GetFileTableList() {
        if (mIsCameraSelected) {
            mFTableList = mCallBack.IAof_GetDBDataList(AofPlaybackActivity.LOC_CAMERA, mMac);
            if (mFTableList == null) {
                mTotalImage = mCallBack.IAof_GetTotalCameraFileCount();
            }
        } else {
            mFTableList = mCallBack.IAof_GetDBDataList(AofPlaybackActivity.LOC_PHONE_SCN, null);

            if (mFTableList == null) {
                mTotalImage = 0;
            }
        }
    }

    /**
     * Applies a view-direction change to the current viewer. Dome keeps its angles while the other
     * unfolded modes take the adjusted point, and the icons follow mIsViewModeUp in every mode.
     */
    private void ProcessViewMode() {
        PointF ptLocal;
        if (mAofImageViewer != null && mExpMode != 0) {
            ptLocal = mAofImageViewer.setRoundInversedX(!mIsViewModeUp, mAngleX, mAngleY, mExpMode, mIsPinch);
            if (mExpMode == 3) {
                //keep org mAngleX/Y
            }else{
                mAngleX = ptLocal.x;
                mAngleY = ptLocal.y;
            }
        }
        if (mIsViewModeUp){
            setView_ModeIcons(1);
        }else {
            setView_ModeIcons(2);
        }
    }

    private void CheckImageCount() {
        if (mIsCameraSelected) {
            mTotalImage = mCallBack.IAof_GetTotalCameraFileCount();
        } else {
            mTotalImage = mCallBack.IAof_GetDBDataCount(AofPlaybackActivity.LOC_PHONE_SCN, null);
        }

    }

    private void ChangeUnfoldMode(int expmode) {
        // mExpMode is set first because setScaleFactor and setViewPosition depend on it, and the
        // defaults from setScaleFactor must exist before setViewPosition applies them. Leaving
        // in-dome stops the sensor and the rotation loop through EnableGSensorFunction.
        mExpMode = expmode;
        setUnfold_ModeIcons(expmode);
        EnableGSensorFunction(mExpMode);
        setExpMode(mExpMode);
        setScaleFactor(mExpMode);
        setViewPosition();
        mCallBack.IAof_SetUnfoldMode(mExpMode);
    }

    private void ChangeViewMode(boolean isViewModeUp) {
        // The caller sets mIsViewModeUp before this call; the argument only reaches the callback.
        ProcessViewMode();
        mCallBack.IAof_SetViewMode(isViewModeUp);
    }

    /**
     * Returns gesture, zoom and OSD state to their defaults and tells the callback the scale is 1.
     * Mode -1 means no mode until the next CreateImageView.
     */
    private void resetParams() {
        mIsHideOSD = false;
        mIsOSDClickable = true;
        mlastInteractionForAct = -1;
        mIsScaling = false;
        mKeepScaleFactor = mScaleFactor;
        mScaleFactor = 1;
        mbZooming = false;
        mIsMovie = false;
        mFullZoom = false;
        mIsZoom = false;
        mIsDoubleTap = false;
        mExpMode = -1;
        mIsViewModeUp = true;
        mIsPinch = false;

        mCallBack.IAof_SetScaleFactor(1);

    }

    /**
     * Release viewer fragment related resources.
     */
    public void ReleaseFragment() {
        Log.i(MEASURETIME_TAG, "imageviewer ReleaseFragment()");
        // Afterwards, touches still reach FingerTouch, which null-checks the detectors, and a
        // newly built viewer is not attached until onCreateView binds mSurfaceView again. The
        // bitmap is kept so onDestroy can recycle it.
        resetParams();
        if (mSurfaceView != null) {
            mSurfaceView.removeAllViews();
            mSurfaceView = null;
        }
        if (mPinchDetector != null) {
            mPinchDetector = null;
        }
        if (mTapDetector != null) {
            mTapDetector = null;
        }

        if (mAofImageViewer != null) {
            mAofImageViewer = null;
        }

        removeTimer();

        deleteInstance();
    }

    /**
     * Reports whether the scale has reached the mode's full-zoom limit. Flat modes zoom in as the
     * scale grows (limit 4, ring 1.36), while dome and in-dome zoom in as it shrinks (11.25 and
     * 25).
     */
    private boolean checkFullZoom() {
        switch (mExpMode) {
            case 0:
            case 6: // panorama
                return mScaleFactor >= 4;
            case 1: // segment
                return mScaleFactor >= 4;
            case 2: // ring
                return mScaleFactor >= 1.36f;
            case 3: // dome
                return mScaleFactor <= 11.25f;
            case 9: // in-dome
                return mScaleFactor <= 25;
            default:
                return false;
        }
    }

    /**
     * Sets each mode's double-tap zoom-in scale. For in-dome, the clamp to 58..100 turns 50 into
     * 58. mFullZoom is set only when a viewer exists.
     */
    private void fullZoomImage() {
        if (mExpMode == 3) {
            mScaleFactor = 22.5f;
        } else if (mExpMode == 9) {
            mScaleFactor = 50.0f;
            if(mScaleFactor > 100){
                mScaleFactor = 100;
            }
            if(mScaleFactor < 58){
                mScaleFactor = 58;
            }
        } else if (mExpMode == 0) {
            mScaleFactor = 2.0f;
        } else if (mExpMode == 1) {
            mScaleFactor = 2.0f;
        } else if (mExpMode == 2) {
            mScaleFactor = 0.68f;
        } else if (mExpMode == 6) {
            mScaleFactor = 2;
        }

        if (mAofImageViewer != null) {
            mAofImageViewer.setScale(mScaleFactor);
            mFullZoom = true;
        }

        Log.i(LOG_TAG, "fullZoomImage mScaleFactor:" + mScaleFactor);
    }

    // double tap reset image
    private void zoomOut() {
        // Reverses fullZoomImage back to each mode's default scale; only flat and panorama also
        // recentre. Unknown modes reapply the current scale.
        if (mAofImageViewer == null) {
            return;
        }

        switch (mExpMode) {
            case 3: // dome
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mScaleFactor = 45;
                } else {
                    mScaleFactor = 25;
                }
                break;
            case 9: // in-dome
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mScaleFactor = 100f;
                } else {
                    mScaleFactor = 100;
                }
                break;
            case 0:
            case 6: // panorama
                mScaleFactor = 1f;
                mAngleX = 0;
                mAngleY = 0;
                mAofImageViewer.setViewPosition(0.0f, 0.0f);
                break;
            case 2: // ring
                mScaleFactor = 0.34f;
                break;
            case 1: // segment
                mScaleFactor = 1f;
                break;

            default:
                break;
        }

        mAofImageViewer.setScale(mScaleFactor);

        mFullZoom = false;
        mbZooming = false;
        mIsZoom = false;

        Log.i(LOG_TAG, "zoomOut mScaleFactor:" + mScaleFactor);
    }

    /**
     * Handles every touch on the root view and always consumes it. It updates the interaction
     * time, turns a short tap into a delayed OSD show, and feeds the pinch and tap detectors.
     * While not pinching, it pans the view by the finger's movement using a per-mode gain.
     */
    private boolean FingerTouch(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return true;
        }

        int action = motionEvent.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE)
            onUserInteraction();

        if(action == MotionEvent.ACTION_UP){
            float current_x = motionEvent.getX();
            float current_y = motionEvent.getY();
            // Absolute distance from the ACTION_DOWN point: down at x 200 and up at x 260 gives
            // 60, under the 100-pixel threshold, so it counts as a tap.
            float delta_x = pre_x - current_x >= 0 ? pre_x - current_x : current_x - pre_x;
            float delta_y = pre_y - current_y >= 0 ? pre_y - current_y : current_y - pre_y;

            // a short tap (not a swipe) brings the hidden OSD back
            if(delta_x >= SWIPE_DISTANCE_THRESHOLD || delta_y >= SWIPE_DISTANCE_THRESHOLD)
                ;
            else if(mIsHideOSD){
                // This UP is checked before mTapDetector sees it. On a double tap, the first UP
                // posts mShowIcons; onDoubleTap, fired on the second DOWN, removes it and sets
                // mIsDoubleTap; the second UP then only clears the flag.
                if(!mIsDoubleTap) {
                    Log.i(LOG_TAG, "mMsgHandler.postDelayed(mShowIcons)");
                    mMsgHandler.postDelayed(mShowIcons, mTimeOut_ShowIcon);
                }else{
                    Log.i(LOG_TAG, "mIsDoubleTap:"+mIsDoubleTap);
                    mIsDoubleTap = false;
                }
            }
        }

        if (mPinchDetector != null) {
             mPinchDetector.onTouchEvent(motionEvent);
        }
        if (mTapDetector != null) {
            mTapDetector.onTouchEvent(motionEvent);
        }

        // While a pinch is active, no pan is applied and mPreviousMotionEvent is not updated.
        if (mIsScaling) {
            return true;
        }

        float x = motionEvent.getX();
        float y = motionEvent.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pre_x = x;
                pre_y = y;
                mPreviousX = x;
                mPreviousY = y;
                break;
            case MotionEvent.ACTION_UP:
                mIsPinch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPreviousMotionEvent == MotionEvent.ACTION_DOWN || mPreviousMotionEvent == MotionEvent.ACTION_MOVE) {
                    // The delta is measured from the last position seen, and that position is then
                    // advanced, so panning accumulates event by event.
                    float dx = x - mPreviousX;
                    float dy = y - mPreviousY;

                    mPreviousX = x;
                    mPreviousY = y;

                    // The gains turn pixels into angle changes. In ring mode a 10-pixel drag right
                    // adds 1 to X; in dome a 100-pixel drag right subtracts 0.28125 from X. Flat
                    // mode pans only when zoomed with a scale other than 1, and panorama moves Y
                    // only when zoomed.
                    if (mExpMode == 0) {
                        if ((mFullZoom || mIsZoom) && mScaleFactor != 1) {
                            mAngleX += dx * 0.0005f;
                            mAngleY += dy * 0.001f;
                        }
                    } else if (mExpMode == 1) { // segment
                        mAngleX += dx * 0.0005f;
                        mAngleY += dy * 0.001f;
                    } else if (mExpMode == 2) { // ring
                        mAngleX += dx * 0.1f;
                        mAngleY += dy * 0.2f;
                    } else if (mExpMode == 6) { // panorama
                        if (mFullZoom || mbZooming){
                            mAngleX += dx * -0.001f;
                            mAngleY += dy * -0.002f;
                        } else {
                            mAngleX += dx * -0.001f;
                        }
                    } else if (mExpMode == 3) { // dome
                        mAngleX += dx * -0.0028125f;
                        mAngleY += -dy * -0.001875f;
                    } else if (mExpMode == 9) { // in-dome
                        float tmp_ax = mAngleX;
                        float tmp_ay = mAngleY;

                        // With gains of 0.1 and 0.2, a 50-pixel drag right subtracts 5 from X and
                        // a 30-pixel drag down adds 6 to Y.
                        mAngleX += dx * -INDOME_TOUCH_SCALE_FACTOR_X;
                        mAngleY += dy * INDOME_TOUCH_SCALE_FACTOR_Y;

                        // ignore jumps of 20 or more
                        float diff_x = Math.abs(mAngleX - tmp_ax);
                        float diff_y = Math.abs(mAngleY - tmp_ay);
                        if( (diff_x >= 20) || (diff_y >= 20)){
                            mAngleX = tmp_ax;
                            mAngleY = tmp_ay;
                        }

                        // In-dome Y stays at least 55 in magnitude while dragging, signed by view direction.
                        if (mIsViewModeUp && mAngleY <= 55)
                            mAngleY = 55;
                        else if (!mIsViewModeUp && mAngleY >= -55)
                            mAngleY = -55;
                    }

                    if (mAofImageViewer != null) {
                        PointF pt;
                        // The viewer adjusts the proposed angles for the mode, and its result
                        // replaces them, so the next move starts from the adjusted position.
                        pt = mAofImageViewer.adujstExpModePos(mAngleX, mAngleY, mExpMode, mIsPinch);
                        mAngleX = pt.x;
                        mAngleY = pt.y;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // mIsPinch stays true from this event until the next ACTION_UP, and it is passed
                // to the viewer's position adjustment.
                mIsPinch = true;
                break;
            default:
                break;
        }

        mPreviousMotionEvent = action;

        return true;
    }

    /**
     * Creates the two detectors and installs the root view's touch listener, which routes
     * everything to FingerTouch. The detectors' callbacks write the same zoom and angle fields
     * that FingerTouch pans.
     */
    private void onPinchListener(View v) {
        mPinchDetector = new ScaleGestureDetector(getActivity().getApplicationContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // mIsScaling stops FingerTouch from panning between scale begin and scale end.
                mIsScaling = true;
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mIsScaling = false;
                super.onScaleEnd(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // dome and in-dome use the scale as field of view, so it runs inverted
                if ((mExpMode == 3) || (mExpMode == 9)) {
                    // The detector reports current finger span over previous span. Dome at 45 with
                    // a factor of 1.5 becomes 30, a narrower view; segment at 1 with 1.5 becomes
                    // 1.5.
                    mScaleFactor /= detector.getScaleFactor();
                } else {
                    mScaleFactor *= detector.getScaleFactor();
                }

                // Ring has no bound at this point and in-dome is held to 58..100. Other modes mark
                // zooming above 1, and at or below 1 they snap back to 1 with angles and zoom
                // flags cleared.
                if(mExpMode == 2){
                }else if(mExpMode == 9) {
                   if (mScaleFactor > 100) {
                       mScaleFactor = 100;
                   }
                   if (mScaleFactor < 58) {
                        mScaleFactor = 58;
                   }
                } else if (mScaleFactor > 1) {
                    mbZooming = true;
                } else if (mScaleFactor <= 1) {
                    mScaleFactor = 1;
                    mAngleX = 0;
                    mAngleY = 0;
                    mbZooming = false;
                    mFullZoom = false;
                }

                // Flat-mode videos do not zoom: the scale field was already updated, but the
                // viewer and the callback are left untouched.
                if (mIsMovie && mExpMode == 0) {
                    return true;
                }

                mIsZoom = true;

                // The viewer is updated only while below the full-zoom limit; past it,
                // mScaleFactor keeps the new value but the viewer keeps its last scale. Below the
                // limit, ring is floored at 0.34 and dome capped at 45 in portrait or 25 in
                // landscape, and hitting either bound clears mIsZoom.
                if (checkFullZoom() == false) {
                    if (mAofImageViewer != null) {
                        if (mExpMode == 2) {
                            if (mScaleFactor < 0.34f) {
                                mScaleFactor = 0.34f;
                                mIsZoom = false;
                            }
                        } else if (mExpMode == 3) {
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
                        }

                        mAofImageViewer.setScale(mScaleFactor);
                    }
                }

                // onResume reads this copy back to restore the zoom.
                mCallBack.IAof_SetScaleFactor(mScaleFactor);
                return true;
            }
        });

        mTapDetector = new GestureDetector(getActivity().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            // Toggles between full zoom and the default scale unless a flat-mode video is shown.
            // In every case it cancels the pending OSD show and flags the double tap for
            // FingerTouch.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!(mIsMovie && mExpMode == 0)) {


                    if (mFullZoom || mbZooming) {
                        if((6 == mExpMode) || (mExpMode == 0)){
                            mbZooming = false;
                        }

                        Log.i(LOG_TAG, "call zoomOut()");
                        zoomOut();
                    } else {
                        Log.i(LOG_TAG, "call fullZoomImage()");
                        fullZoomImage();
                    }
                }
                Log.i(LOG_TAG, "removeCallbacks(mShowIcons)");
                mMsgHandler.removeCallbacks(mShowIcons);
                mIsDoubleTap = true;
                mCallBack.IAof_SetScaleFactor(mScaleFactor);

                return super.onDoubleTap(e);
            }

            // Only a horizontally dominant fling changes the item: more than 100 pixels and 400
            // pixels per second horizontally. Positive X travel, the finger moving right, goes to
            // the previous item. Navigation is refused while zoomed and happens only in flat mode;
            // unfolded modes rely on the arrow buttons, which ShowOSDIcon shows only when mExpMode
            // is above 0.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;

                float _x = e2.getX() - e1.getX();
                float _y = e2.getY() - e1.getY();

                if (mFullZoom || mbZooming || mIsZoom) {
                    Log.i(LOG_TAG, "Zooming");
                } else {
                    Log.i(LOG_TAG, "Not zooming");
                }

                if (Math.abs(_x) > Math.abs(_y)) {
                    if (Math.abs(_x) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (_x > 0) {
                            Log.i(LOG_TAG, "1 mFullZoom:" + mFullZoom + " mbZooming:" + mbZooming + " mIsZoom:" + mIsZoom);
                            if (mFullZoom || mbZooming) {
                                Log.i(LOG_TAG, "1 zooming,so don't swipe next picture");
                                return true;
                            }
                            Log.i(LOG_TAG, "new swipe right");
                            if(isFrontMode())
                                onSwipeRight();
                        } else {
                            Log.i(LOG_TAG, "2 mFullZoom:" + mFullZoom + " mbZooming:" + mbZooming + " mIsZoom:" + mIsZoom);

                            if (mFullZoom || mbZooming) {
                                Log.i(LOG_TAG, "2 zooming,so don't swipe next picture");
                                return true;
                            }

                            Log.i(LOG_TAG, "new swipe left");
                            if(isFrontMode())
                                onSwipeLeft();
                        }

                        // The fling is reported as consumed whenever it passed the thresholds,
                        // even if the item did not change.
                        result = true;
                    }
                }

                return result;
            }
        });

        // This listener, not this fragment's own onTouch, is what receives the root view's
        // touches.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FingerTouch(event);

            }
        });

    }

    /**
     * Schedules SecTask every second after a one-second delay, on the Timer's own thread. An
     * existing timer is left running, so repeated calls do not stack.
     */
    private void createTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new SecTask(), 1000, 1000);
            mlastInteractionForAct = System.nanoTime();
        }
    }

    private void removeTimer() {
        if (mTimer != null) {
            // Cancelling stops further SecTask runs, and removing mHideOSDCallback drops a hide
            // that was already posted to the main thread.
            mTimer.cancel();
            mTimer = null;
        }

        mMsgHandler.removeCallbacks(mHideOSDCallback);
    }


    /**
     * When run, requests the camera screennail for the current camera index.
     */
    private Runnable mSwipeCallback = new Runnable() {

        @Override
        public void run() {
            mCallBack.IAof_DLScnFromCamera(mCurrentImage_Camera);
        }
    };

    /**
     * Bound to the main looper, so runnables posted from the Timer thread touch views on the UI
     * thread.
     */
    Handler mMsgHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted by FingerTouch after a tap while the OSD is hidden, and cancelled by onDoubleTap.
     */
    Runnable mShowIcons = new Runnable() {

        @Override
        public void run() {
            Log.i(LOG_TAG, "delay to show icons !");
            showOSDLayout();
        }
    };

    /**
     * Hides the action row and the unfold, navigation, view-mode and index controls; capture and
     * the play symbol stay visible. Clearing mIsOSDClickable makes the next click only restore
     * clickability, and mIsHideOSD stops SecTask from posting more hides.
     */
    private void hideOSDLayout() {
        Log.d(LOG_TAG, "hide OSD Layout");

        mIsOSDClickable = false;

        UI_Setting(UI_HIDE_SHARE_ALL);
        UI_Setting(UI_HIDE_UNFOLD_MODE);
        UI_Setting(UI_HIDE_PRE_NEXT_IMAGE);
        UI_Setting(UI_HIDE_VIEW_MODE);
        UI_Setting(UI_HIDE_INDEX);

        mIsHideOSD = true;
    }

    /**
     * Rebuilds the OSD from the current source, mode and media type through ShowOSDIcon.
     */
    private void showOSDLayout() {
        Log.d(LOG_TAG, "Show OSD Layout");

        mIsOSDClickable = true;

        ShowOSDIcon();

        mIsHideOSD = false;
    }

    /**
     * Posted by SecTask once the interaction timestamp is more than four seconds old.
     */
    private Runnable mHideOSDCallback = new Runnable() {

        @Override
        public void run() {

            Log.i(LOG_TAG, "time out,call hideOSDLayout()");
            hideOSDLayout();
        }
    };

    public void onUserInteraction() {
        mlastInteractionForAct = System.nanoTime();
    }

    /**
     * Uses the camera's HTTP URL for the server path, or the phone's raw path. A name containing
     * .mov or .MOV goes to an external player. mFTable must be non-null when this runs.
     */
    private boolean IsNeedCall3rdPartyPlayVideo() {
        String CamURL = null;

        if (mIsCameraSelected) {
            CamURL = mCallBack.IAof_onHttpGetURL(mFTable.raw_server_path);
        } else {
            CamURL = mFTable.raw_local_path;
        }

        if (CamURL == null) return false;

        return CamURL.contains(".mov") || CamURL.contains(".MOV");
    }

    /**
     * Hands the same URL that IsNeedCall3rdPartyPlayVideo tested to the callback's external
     * player.
     */
    private void Call3rdParty() {
        String CamURL = null;

        if (mIsCameraSelected) {
            CamURL = mCallBack.IAof_onHttpGetURL(mFTable.raw_server_path);
        } else {
            CamURL = mFTable.raw_local_path;
        }

        mCallBack.IAof_Call3rdParty(CamURL);

    }

    /**
     * Both arrows start hidden, and a single item leaves them hidden. Camera items test the
     * single-item case with mTotalCameraFileCount but place the index against mTotalImage. With 5
     * items, index 0 shows next only, 2 shows both, and 4 shows previous only; an index outside
     * 0..4 shows neither.
     */
    private void ShowLeftRightArrow(){
        mPrevious.setVisibility(View.INVISIBLE);
        mNext.setVisibility(View.INVISIBLE);

        int CurrentImage = 0;

        if(mIsCameraSelected){
            if(mTotalCameraFileCount == 1)
                return;

            CurrentImage = mCurrentImage_Camera;
            Log.i(LOG_TAG, "ShowLeftRightArrow mCurrentImage_Camera:"+mCurrentImage_Camera + " mTotalImage:"+mTotalImage );
        }else{
            if(mTotalImage == 1)
                return;
            CurrentImage = mCurrentImage_Phone;
            Log.i(LOG_TAG, "ShowLeftRightArrow mCurrentImage_Phone:"+mCurrentImage_Phone+ " mTotalImage:"+mTotalImage );
        }

        if(CurrentImage == 0){
            mNext.setVisibility(View.VISIBLE);
        }
        else if(CurrentImage > 0 && CurrentImage < mTotalImage - 1){
            mPrevious.setVisibility(View.VISIBLE);
            mNext.setVisibility(View.VISIBLE);
        }
        else if(CurrentImage == mTotalImage - 1){
            mPrevious.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Drops the root view reference; ReleaseFragment calls this last.
     */
    public void deleteInstance(){
        mFrgView = null;
    }

    /**
     * Only the first of nested calls configures the overlay, transparent with a progress bar;
     * later calls just add to the count.
     */
    private void Aof_ShowLoadingUI() {
        if (mLoadingUI.getVisibility() != View.VISIBLE) {
            mLoadingUI.setBackgroundColor(Color.TRANSPARENT);
            mprogressBar1.setVisibility(View.VISIBLE);
            mLoadingUI.setVisibility(View.VISIBLE);
        }
        mLoadingCount++;
    }

    /**
     * Counts like Aof_ShowLoadingUI, but hides the progress bar when it is the call that first
     * shows the overlay.
     */
    private void Aof_ShowLoadingUINoProgress() {
        if (mLoadingUI.getVisibility() != View.VISIBLE) {
            mLoadingUI.setBackgroundColor(Color.TRANSPARENT);
            mprogressBar1.setVisibility(View.INVISIBLE);
            mLoadingUI.setVisibility(View.VISIBLE);
        }
        mLoadingCount++;
    }

    /**
     * Always repaints the overlay black with the progress bar, even if it is already shown, and
     * adds to the count.
     */
    private void Aof_ShowLoadingUIWithBg() {
        mLoadingUI.setBackgroundColor(Color.BLACK);
        mprogressBar1.setVisibility(View.VISIBLE);
        mLoadingUI.setVisibility(View.VISIBLE);
        mLoadingCount++;
    }

    /**
     * The count never drops below zero. Two shows followed by one hide leave it at 1 with the
     * overlay visible; a second hide reaches 0 and sets it GONE, as does any hide while the count
     * is already 0.
     */
    private void Aof_HideLoadingUI() {
        if (mLoadingCount == 0) mLoadingCount = 0;
        else mLoadingCount -= 1;

        if (mLoadingCount == 0)
            mLoadingUI.setVisibility(View.GONE);
    }

    @Override
    public void onOKClick() {
        // Reached when the slow-playback warning is confirmed.
        DoPlayVideo();
    }

    /**
     * Starts playback once, until onResume re-arms it. A .mov item opens in the external player
     * while this fragment stays; otherwise the fragment is released and the activity switches to
     * the video fragment. The spinner is shown and hidden around the hand-off.
     */
    private void DoPlayVideo(){

        if (mIsPlayingVideo == false) {
            UI_Setting(UI_SHOW_SPINNER);
            mIsPlayingVideo = true;

            mIsCall3rdParty = IsNeedCall3rdPartyPlayVideo();
            if (mIsCall3rdParty) {
                Call3rdParty();
            } else {
                ReleaseFragment();
                mCallBack.IAof_SetAppRestartFlag(false);
                mCallBack.IAof_Remove_AofFrg_VidoPlayer();

                mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_VIDEO);
            }

            UI_Setting(UI_HIDE_SPINNER);
        }

    }

    /**
     * Sets the camera decode size from the window width at 4:3; a width of 1080 pixels gives 1080
     * by 810. SWIPE_DISTANCE_THRESHOLD_ZOOM_IN becomes that height in portrait, or two thirds of
     * the width in landscape, so 2400 pixels gives 1600.
     */
    private void GetScreenResolution() {
        DisplayMetrics displaymetrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int MAX_PHYSICAL_PIXEL_WIDTH = displaymetrics.widthPixels;
        int MAX_PHYSICAL_PIXEL_HEIGHT = displaymetrics.heightPixels;
        mPictureWidth = MAX_PHYSICAL_PIXEL_WIDTH;
        mPictureHeight = (MAX_PHYSICAL_PIXEL_WIDTH * 3) / 4;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            SWIPE_DISTANCE_THRESHOLD_ZOOM_IN = mPictureHeight;
        } else {
            SWIPE_DISTANCE_THRESHOLD_ZOOM_IN = (MAX_PHYSICAL_PIXEL_WIDTH * 2) / 3;
        }
    }

    @Override
    public void IFrg_Delete_YesClick() {
        // After the callback deletes, the indices and camera count are read back from it, since
        // the delete may have changed them.
        mCallBack.IAof_Delete_YesClick();
        mCurrentImage_Camera = mCallBack.IAof_GetCurrentImage_Camera();
        mCurrentImage_Phone = mCallBack.IAof_GetCurrentImage_Phone();
        mTotalCameraFileCount = mCallBack.IAof_GetTotalCameraFileCount();
    }

    @Override
    public void IFrg_Delete_NoClick() {
        // Clears the action staged by the delete press.
        mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.NONE);
    }

    @Override
    public void IFrg_InvokingBkgndKeepAliveNotificaion(boolean isShow) {
        mCallBack.IAof_InvokingBkgndKeepAliveNotificaion(isShow);
    }

    private void ShowDeleteDialog() {
        AofFrg_DeleteDlg newFragment = new AofFrg_DeleteDlg();

        // The tag is the one onStart looks up to dismiss a dialog still showing.
        newFragment.setTargetFragment(this, DialogInterface.BUTTON_POSITIVE);
        newFragment.show(getFragmentManager(), "AofDeleteDlg");
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Pushes only the active source's index; the other source's stored index is left as it was.
     */
    private void SetCurrentImage() {
        if (mIsCameraSelected) {
            mCallBack.IAof_SetCurrentImage_Camera(mCurrentImage_Camera);
        } else {
            mCallBack.IAof_SetCurrentImage_Phone(mCurrentImage_Phone);
        }
    }

    /**
     * Camera items get share, download and delete. Phone items get rotate in flat mode and
     * share-delete otherwise, and phone videos always end with share-delete. The unfold, view-mode
     * and arrow groups appear only for modes above 0. With no items everything but capture is
     * hidden, and index is shown last in every case.
     */
    private void ShowOSDIcon() {
        if (mIsCameraSelected) {
            UI_Setting(UI_SHOW_SHARE_DOWNLOAD_DELETE);

            if (mExpMode <= 0) {
                Log.i(LOG_TAG, "1 ShowOSDIcon() UI_HIDE_UNFOLD_MODE");
                UI_Setting(UI_HIDE_UNFOLD_MODE);
                UI_Setting(UI_HIDE_VIEW_MODE);
            } else {
                Log.i(LOG_TAG, "2 ShowOSDIcon() UI_SHOW_UNFOLD_MODE");
                UI_Setting(UI_SHOW_UNFOLD_MODE);

                UI_Setting(UI_SHOW_VIEW_MODE);
                if (mIsViewModeUp){
                    setView_ModeIcons(1);
                }else {
                    setView_ModeIcons(2);
                }
            }


            if (mIsMovie) {
                mVideoDur.setText(mVideoTime);
                UI_Setting(UI_SHOW_PLAY_SYMBOL);
            } else {
                UI_Setting(UI_HIDE_PLAY_SYMBOL);
            }
        }
        else {
            if(mExpMode <= 0) {
                Log.i(LOG_TAG, "3 ShowOSDIcon() UI_HIDE_UNFOLD_MODE");

                UI_Setting(UI_HIDE_UNFOLD_MODE);
                UI_Setting(UI_SHOW_SHARE_ROTATE_DELETE);
                UI_Setting(UI_HIDE_VIEW_MODE);
            }else{
                Log.i(LOG_TAG, "4 ShowOSDIcon() UI_SHOW_UNFOLD_MODE");

                UI_Setting(UI_SHOW_UNFOLD_MODE);
                UI_Setting(UI_SHOW_SHARE_DELETE);

                UI_Setting(UI_SHOW_VIEW_MODE);
                if (mIsViewModeUp){
                    setView_ModeIcons(1);
                }else {
                    setView_ModeIcons(2);
                }
            }

            if (mIsMovie) {
                mVideoDur.setText(mVideoTime);
                UI_Setting(UI_SHOW_PLAY_SYMBOL);
                UI_Setting(UI_SHOW_SHARE_DELETE);
            } else {
                UI_Setting(UI_HIDE_PLAY_SYMBOL);
            }
        }

        if( mExpMode > 0){
            UI_Setting(UI_SHOW_PRE_NEXT_IMAGE);
        }else{
            UI_Setting(UI_HIDE_PRE_NEXT_IMAGE);
        }

        if (mTotalImage == 0) {
            UI_Setting(UI_HIDE_ALL);
            UI_Setting(UI_SHOW_CAPTURE);
        }

        UI_Setting(UI_SHOW_INDEX);
    }

    /**
     * Runs on the Timer thread every second and only posts to mMsgHandler; it never touches views
     * itself.
     */
    private class SecTask extends TimerTask {
        private long now = -1;

        @Override
        public void run() {
            now = System.nanoTime();

            // Elapsed nanoseconds divided by 1,000,000 give milliseconds: an interaction 4.5 s ago
            // gives 4500, above 4000, so a hide is posted. This repeats each second until
            // hideOSDLayout sets mIsHideOSD.
            if (!mIsHideOSD && mlastInteractionForAct != -1L) {
                // hide the OSD after 4 seconds without interaction
                if (((now - mlastInteractionForAct) / 1000000) > 4000) {
                    mMsgHandler.postDelayed(mHideOSDCallback, 0);
                }
            }
        }
    }

    public void ShowSpinner(boolean bShow)
    {
    }

    /**
     * View angles shared by touch panning, the pinch reset, unfold-mode defaults, view-direction
     * changes and the in-dome loop. Each writer eventually hands them to the viewer.
     */
    private float mAngleX, mAngleY;

    /**
     * Display captured in onCreate. Its rotation selects the accelerometer axis in
     * onSensorChanged.
     */
    Display mDisplay;

    /**
     * Per-step X offsets for the three tilt bands of the in-dome loop; a higher band turns faster.
     */
    final float INDOME_AUTOMOVE_SPEED_1_Dx = 12.0f;
    final float INDOME_AUTOMOVE_SPEED_2_Dx = 18.0f;
    final float INDOME_AUTOMOVE_SPEED_3_Dx = 24.0f;
    /**
     * Drag gains for in-dome panning in FingerTouch.
     */
    final float INDOME_TOUCH_SCALE_FACTOR_X = 0.1f;
    final float INDOME_TOUCH_SCALE_FACTOR_Y = 0.2f;

    /**
     * In in-dome mode with the G-sensor setting on, maps the tilt axis for the current screen
     * rotation to one of four bands, and restarts the rotation loop only when the band changes.
     * Rotations 0 and 2 read the X axis and 1 and 3 the Y axis, with the direction sign chosen per
     * rotation.
     */
    @Override
    public void onSensorChanged(SensorEvent e) {
        // tilting the phone auto-rotates the in-dome view
        if (mExpMode == 9) {
            if (!mCallBack.IAof_GetGensorOn()) {
                return;
            }

            float axis = 0.0f;
            int direction;
            switch (mDisplay.getRotation()) {
                case 0:
                    axis = e.values[0];
                    direction = (axis >= 0) ? 1 : 0;
                    break;
                case 1:
                    axis = e.values[1];
                    direction = (axis >= 0) ? 0 : 1;
                    break;
                case 2:
                    axis = e.values[0];
                    direction = (axis >= 0) ? 0 : 1;
                    break;
                case 3:
                    axis = e.values[1];
                    direction = (axis >= 0) ? 1 : 0;
                    break;
                default:
                    direction = 1;
                    break;
            }

            // Bands: below 2 stops the loop, 2 to 3.5 is band 1, 3.5 to 5 is band 2, and 5 or more
            // is band 3. At rotation 0 with X at -4.0, direction is 0 and the band is 2, so every
            // 20 ms the view moves by -18.
            float absAxis = Math.abs(axis);
            boolean speedChanged = true;
            if (absAxis < 2.0f && mCurSpeedType != 0) {
                mCurSpeedType = 0;
            } else if (absAxis >= 2.0f && absAxis < 3.5f && mCurSpeedType != 1) {
                mCurSpeedType = 1;
            } else if (absAxis >= 3.5f && absAxis < 5.0f && mCurSpeedType != 2) {
                mCurSpeedType = 2;
            } else if (absAxis >= 5.0f && mCurSpeedType != 3) {
                mCurSpeedType = 3;
            } else {
                speedChanged = false;
            }

            if (speedChanged) {
                // A band change removes the running loop first, so the loop is not posted twice.
                // Band 0 leaves it stopped.
                mMsgHandler.removeCallbacks(mAutoMoveInDomeMode_X);

                if (mCurSpeedType == 0) {
                    mInDomeAutoMove =  false;
                } else {
                    mInDomeAutoMove = true;

                    switch(mCurSpeedType)
                    {
                        case 1:
                            mIndomeOffset = (direction != 0) ? INDOME_AUTOMOVE_SPEED_1_Dx : -INDOME_AUTOMOVE_SPEED_1_Dx;
                            mDelayTime = 20;
                            break;
                        case 2:
                            mIndomeOffset = (direction != 0) ? INDOME_AUTOMOVE_SPEED_2_Dx : -INDOME_AUTOMOVE_SPEED_2_Dx;
                            mDelayTime = 20;
                            break;
                        case 3:
                            mIndomeOffset = (direction != 0) ? INDOME_AUTOMOVE_SPEED_3_Dx : -INDOME_AUTOMOVE_SPEED_3_Dx;
                            mDelayTime = 20;
                            break;
                        default:
                            break;
                    }

                    mMsgHandler.postDelayed(mAutoMoveInDomeMode_X, mDelayTime);
                }
            }
        }
    }

    /**
     * Flat mode, or no mode yet (-1), allows fling navigation.
     */
    private boolean isFrontMode(){
        return (mExpMode <= 0);
    }

    private void ShowShareTypeDialog(){
        AofFrg_ShareTypeDlg newFragment = new AofFrg_ShareTypeDlg();
        // The tag matches the lookup in onStart.
        newFragment.setTargetFragment(this,  DialogInterface.BUTTON_POSITIVE);
        newFragment.show(getFragmentManager(), "AofShareTypeDlg");
    }

    @Override
    public void IFrg_Current_Click() {
        // nothing to do now
    }

    /**
     * Global share, type 1: camera items are downloaded, while phone items go to sharing and the
     * notice fragment. The fragment is released before the hand-off, and aSelectedItems must
     * already have been set by a share press.
     */
    @Override
    public void IFrg_Global_Click() {
        Log.i(LOG_TAG , "IFrg_Global_Click");
        mCallBack.IAof_SetVRShare_Type(1);

        ReleaseFragment();
        if  (mIsCameraSelected) {
            Log.i(LOG_TAG, "in IFrg_Global_Click() to download");
            mCallBack.IAof_AssignSelectedFilesToDownload(aSelectedItems);
        }
        else{
            mCallBack.IAof_AssignSelectedFilesToShare(aSelectedItems);
            mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_NOTICE);
        }
    }

    /**
     * Equirectangular share, type 2: camera items are downloaded, while phone items go to the
     * VR-share fragment.
     */
    @Override
    public void IFrg_EquiRectangular_Click() {
        Log.i(LOG_TAG , "IFrg_EquiRectangular_Click");
        Log.i(LOG_TAG, "aSelectedItems:" + aSelectedItems);
        mCallBack.IAof_SetVRShare_Type(2);
        ReleaseFragment();

        if (mIsCameraSelected) {
            mCallBack.IAof_AssignSelectedFilesToDownload(aSelectedItems);
        } else {
            mCallBack.SetShareFiles(aSelectedItems);
            mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_VRSHARE);

        }
    }

    /**
     * Accelerometer access obtained in onCreate. It is registered in onResume and
     * EnableGSensorFunction, and unregistered in onPause and when in-dome is left.
     */
    SensorManager mAccSensor = null;
    /**
     * Registers only for in-dome with the G-sensor setting on, and resets the band to -1 so the
     * first reading starts the loop. Every other case stops the loop and unregisters.
     */
    private void EnableGSensorFunction(int newExpMode)
    {
        boolean bGensorOn = mCallBack.IAof_GetGensorOn();
        if ((newExpMode == 9) && (mAccSensor != null)) {
            if(bGensorOn) {
                List<Sensor> sensors = mAccSensor.getSensorList(Sensor.TYPE_ACCELEROMETER);
                if (sensors.size() > 0) {
                    mAccSensor.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_UI);
                    mCurSpeedType = -1;
                }
                return;
            }
        }

        mMsgHandler.removeCallbacks(mAutoMoveInDomeMode_X);
        if (mAccSensor!= null) {
            mAccSensor.unregisterListener(this);
        }
    }

    /**
     * mIndomeOffset is the signed per-step X offset handed to the viewer by the in-dome loop.
     */
    float mIndomeOffset = 12;
    /**
     * Current tilt band; -1 forces a loop restart on the next reading.
     */
    int mCurSpeedType = 0;
    boolean mInDomeAutoMove = false;
    int mCurUnfoldMode = -1;

    /**
     * Repost delay of the in-dome loop, in milliseconds.
     */
    long mDelayTime = 20;
    /**
     * Each run forces Y onto the side of the view direction with a magnitude of at least 55,
     * passes the offset, 0.1 and Y to the viewer, and reposts itself. In an up view, Y -30 becomes
     * 55 and -70 becomes 70; in a down view, Y 40 becomes -55. It stops reposting once the viewer
     * is gone.
     */
    private Runnable mAutoMoveInDomeMode_X = new Runnable() {

    @Override
       public void run() {
           if (mAofImageViewer != null) {
               if(mIsViewModeUp){
                   if(mAngleY <= 0 ){
                       mAngleY *= -1;
                       if (mAngleY <= 55)
                           mAngleY = 55;
                   }
               }else{
                   if(mAngleY >= 0) {
                       if (mAngleY <= 55)
                           mAngleY = 55;
                       mAngleY *= -1;
                   }
               }

               Log.i(LOG_TAG, "mAutoMoveInDomeMode_X() mIsViewModeUp:"+mIsViewModeUp+" mAngleX:"+ mAngleX +" mAngleY:"+ mAngleY);
               mAofImageViewer.UpdateInDomeView(mIndomeOffset, 0.1f, mAngleY);

               mMsgHandler.postDelayed(this, mDelayTime); // Call this method again after mDelayTime ms
           }
       }
    };

    private AofImageRenderer.IRenderCallback mRnderCallback = new AofImageRenderer.IRenderCallback() {

        @Override
        public void onDrawFrameDone() {
            Log.i(LOG_TAG, "in AofFrg_ImageViewer onDrawFrameDone()");
        }

        @Override
        public void onScreenshotTaken(Bitmap bitmap) {
            Log.i(LOG_TAG, "in AofFrg_ImageViewer onScreenshotTaken()");
        }

        @Override
        public void onSaveBitmapDone(String path) {
            Log.i(LOG_TAG, "in AofFrg_ImageViewer onSaveBitmapDone()");
        }

        // Releases the rotate guard taken by the rotate button.
        @Override
        public void onRotateDone() {
            Log.i(LOG_TAG, "in AofFrg_ImageViewer onRotateDone()");
            mRotateProcessing = false;
        }
    };

    private void MeasureTimeStart(String event) {
    }

    private void MeasureTimeEnd(String event) {
    }

    /**
     * True hides capture; false leaves it as it is until onResume sets it from the TCP state.
     */
    public void toNotifyCameraState(boolean bState) {
        Log.d(LOG_TAG, "ToNotifyCameraState: " + bState);
        if (bState) {
            mCapture.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always declines the event; the root view's touches go through the listener installed in
     * onPinchListener instead.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
