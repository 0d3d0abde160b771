/*
 * Hosts a live stream from a connected device in an AofLiveView and draws the controls laid over
 * it: the latest-capture thumbnail, the unfold-mode button and picker list, and the view up/down
 * button. The host activity drives it through requestToDo with integer request ids and gets
 * requests back through request_ActivityToDo on the IRequest_ActivityToDo it must implement.
 * mExpMode, mAngleX, mAngleY and mScaleFactor are shared by the touch listener, setViewPosition,
 * Aof_ChangeExpMode and the in-dome auto-move runnable, and each of them clamps the angles to
 * limits read from the live view. Thumbnails are fetched on a one-thread executor, and delayed
 * work runs on mInternalHandler. onAttach must set mCallback before onStart registers the
 * fragment, and request 0 must create the live view before touch or state updates have any visible
 * effect.
 */
package com.fenveno.pixproapp_common_liveview.frg_glliveview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.AofLvLoadLatestThumbnail;
import com.fenveno.pixproapp_common_liveview.Aof_CommonUtilities;
import com.fenveno.pixproapp_common_liveview.Aof_LogCat;
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;
import com.fenveno.pixproapp_common_liveview.IRequest_FragmentToDo;
import com.fenveno.pixproapp_common_liveview.resourece_map.Aof_ResManager;
import com.obletix.IAofExpander;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single shared instance is handed out by getInstance, and every overlay change runs through
 * requestToDo, the touch listeners or the click listeners.
 */
public class AofFrg_glLiveViewUI extends Fragment implements IRequest_FragmentToDo {
    /**
     * Log prefix passed to every Aof_LogCat call in this class.
     */
    final String TAG = "[AofFrg_glLiveView] ";

    /**
     * Shared instance returned by getInstance. It lives until delInstance clears it, so the same
     * fragment object is reused across calls.
     */
    private static AofFrg_glLiveViewUI mAofFrg_glLiveViewUI = null;

    /**
     * Side length in pixels of the square thumbnail, taken in onCreate from the placeholder
     * drawable's intrinsic width. It sizes the thumbnail's layout params, the download request and
     * the center crop of frames.
     */
    private int mThumbSize;
    /**
     * A value of 1 makes thumbnail downloads run one after another on a single worker thread.
     */
    private final int DOWNLOAD_THREAD_COUNT = 1;
    /**
     * Start angles and zoom for dome mode (0). The zoom differs by orientation, 45 in portrait and
     * 25 in landscape. setViewPosition and Aof_ChangeExpMode pick these.
     */
    final float DEFAULT_DOME_ANGLEX = 1.57f; // PI / 2
    final float DEFAULT_DOME_ANGLEY = 0;
    final float DEFAULT_DOME_SCALE = 45.0f;
    final float DEFAULT_DOME_SCALE_LANDSCAPE = 25.0f;

    /**
     * Start values for panel mode (2). The scale of 1.0 is shared with panorama mode (4).
     */
    final float DEFAULT_PANEL_ANGLEX = 0;
    final float DEFAULT_PANEL_ANGLEY = 0;
    final float DEFAULT_PANEl_SCALE = 1.0f;

    /**
     * Start values for ring mode (1). Only the Y angle is offset, and the scale changes with
     * orientation.
     */
    final float DEFAULT_RING_ANGLEX = 0;
    final float DEFAULT_RING_ANGLEY = 10.0f;
    final float DEFAULT_RING_SCALE = 0.36f;
    final float DEFAULT_RING_SCALE_LANDSCAPE = 0.4f;

    /**
     * Start values for in-dome mode (5). Both orientations use a scale of 80.
     */
    final float DEFAULT_INDOME_ANGLEX = 3.14f; // 180 degree.
    final float DEFAULT_INDOME_ANGLEY = 28.0f;
    final float DEFAULT_INDOME_SCALE = 80.0f;
    final float DEFAULT_INDOME_SCALE_LANDSCAPE = 80.0f;

    /**
     * Radians of dome rotation per pixel of drag. The negative sign turns the view against the
     * finger: a 100 px drag to the right changes mAngleX by -0.28125.
     */
    private final float DOME_TOUCH_SCALE_FACTOR_X = -0.0028125f;
    private final float DOME_TOUCH_SCALE_FACTOR_Y = -0.001875f;

    /**
     * Per-pixel drag factors for panel mode. Y moves twice as fast as X.
     */
    private final float PANEL_TOUCH_SCALE_FACTOR_X = 0.0005f;
    private final float PANEL_TOUCH_SCALE_FACTOR_Y = 0.001f;

    /**
     * Per-pixel drag factors for ring mode. They are far larger than the dome factors, so ring
     * angles are on a different scale.
     */
    private final float RING_TOUCH_SCALE_FACTOR_X = 0.1f;
    private final float RING_TOUCH_SCALE_FACTOR_Y = 0.2f;


    /**
     * Panorama uses only a horizontal factor, because its Y angle is forced to 0 on every move.
     */
    private final float PANORAMA_TOUCH_SCALE_FACTOR_X = -0.002f;

    /**
     * In-dome drag factors. The X factor is also applied to each auto-move step in
     * mAutoMoveInDomeMode_X.
     */
    private final float INDOME_TOUCH_SCALE_FACTOR_X = 0.1f;
    private final float INDOME_TOUCH_SCALE_FACTOR_Y = 0.2f;

    // front, panorama, panel, ring, in-dome, dome
    private final int UNFOLDEMODE_LIST[] = {6, 4, 2, 1, 5, 0};

    /**
     * Container that holds the AofLiveView. It also receives the live-view touch listener, so
     * drags land here and not on the GL view itself.
     */
    private FrameLayout mLvDisplayArea = null;
    private RelativeLayout mGlOsd = null;
    private ImageView mThumbnail = null;
    private ImageView mUnfoldMode = null;
    private ImageView mViewMode = null;
    /**
     * Frame around the two picker scroll views. It starts invisible and is shown by request 103
     * and hidden by request 104.
     */
    private FrameLayout mUnfoldModeLstGroup = null;
    private ScrollView mUnfoldModeLstMain_P = null;
    private HorizontalScrollView mUnfoldModeLstMain_L = null;
    private LinearLayout mUnfoldModeLstContainer_P = null;
    private LinearLayout mUnfoldModeLstContainer_L = null;

    /**
     * Context saved in onAttach. It is used to build the live view and the picker item views.
     */
    private Context mContext = null;
    /**
     * Main-thread handler made in onStart. It runs the delayed re-positioning, the in-dome
     * auto-move loop and the picker timeout, and onStop clears all of its pending work.
     */
    private Handler mInternalHandler = null;

    /**
     * Current live view. It is null until request 0 creates it and set back to null when the
     * stream stops or disconnects.
     */
    private AofLiveView mLiveView = null;
    /**
     * Current unfold mode, numbered as in the mode comments (6 front, 0 dome, 1 ring, 2 panel, 4
     * panorama, 5 in-dome). It picks the defaults, the drag factors and the icons.
     */
    private int mExpMode = 6; // front
    /**
     * Op mode last reported by a parameter update. A tap only asks for a touch capture when this
     * is neither 64 nor 8192.
     */
    private int mCurOpMode = 64;
    /**
     * View angles in the live view's own units. They are clamped to getLimitedPos after every
     * change and copied into mPreviousX and mPreviousY when they are set directly.
     */
    private float mAngleX = 0;
    private float mAngleY = 0;
    /**
     * Zoom passed to the live view. It is reset per mode and orientation by setViewPosition and
     * Aof_ChangeExpMode.
     */
    private float mScaleFactor = 1.0f;
    /**
     * Aspect ratio stored from requests 0 and 10. Nothing else in this class reads it.
     */
    private float mCurAspectRatio = 0;

    /**
     * Up/down state toggled by the view-mode button. The live view always receives its inverse,
     * !mIsViewUp.
     */
    private boolean mIsViewUp = true;
    /**
     * Set while recording. It blocks frame thumbnails in setThumbnail from replacing the shown
     * thumbnail.
     */
    private boolean mInRecording = false;
    /**
     * Set while the unfold-mode picker is open. A touch on the live view then asks the activity to
     * close the picker instead of panning, and onStop closes it.
     */
    private boolean mInSetUnfoldMode = false;
    /**
     * Whether a tap without movement on the live view should ask the activity for a capture. It is
     * read in onStart and updated by request 92.
     */
    private boolean mIsEnableTouchCapture = false;

    /**
     * Task that fetches the latest thumbnail. A new task replaces it on each download request.
     */
    private AofLvLoadLatestThumbnail mAofLvLoadLatestThumbnail = null;
    /**
     * Executor for thumbnail tasks. It is created lazily by Aof_CreateDownloadThread and discarded
     * by Aof_CancelDownloadThread.
     */
    private ExecutorService m_DownLoadThreadPool = null;

    /**
     * Mode id to drawable maps for the picker items: normal icons, and focus icons for the current
     * mode. Both are filled in onCreate.
     */
    private SparseIntArray mUnfoldModeDrawable =  null;
    private SparseIntArray mUnfoldModeFocusDrawable =  null;

    /**
     * Which function menu the activity reports as open. Any value other than NONE hides the
     * overlay buttons and redirects live-view touches to Aof_Check_FuncMenuState.
     */
    private enum FUNC_MENU_MODE{NONE,WB,SELFTIME,ISO,EV,SHUTTER,APERTURE,OPMODE,};
    private FUNC_MENU_MODE mCurFuncMenuMode = FUNC_MENU_MODE.NONE;
    /**
     * Only the first call puts support into the arguments Bundle that onCreateView reads. Later
     * calls return the same fragment and hand support to Aof_UpdateSupportState, so the stored
     * argument keeps its first value.
     */
    public static AofFrg_glLiveViewUI getInstance(long support){
        if (mAofFrg_glLiveViewUI == null) {
            mAofFrg_glLiveViewUI = new AofFrg_glLiveViewUI();
            Bundle bundle = new Bundle();
            bundle.putLong("aofFrg.parameter.supportlist.value", support);
            mAofFrg_glLiveViewUI.setArguments(bundle);
        }else{
            mAofFrg_glLiveViewUI.Aof_UpdateSupportState(support);
        }
        return mAofFrg_glLiveViewUI;
    }
    /**
     * Drops the shared reference so the next getInstance builds a fresh fragment with new
     * arguments.
     */
    public static void delInstance() {
        mAofFrg_glLiveViewUI = null;

    }
    /**
     * Tablet flag read from resources in onStart. Tablets always use the horizontal picker and a
     * separate layout branch in Aof_ReLocateUIPosition.
     */
    private boolean mIsTable = false;
    /**
     * The host must implement IRequest_ActivityToDo. A failed cast is rethrown with the host's
     * name in the message, so the fragment never runs without mCallback.
     */
    @Override
    public void onAttach(Context aofContext) {
        super.onAttach(aofContext);
        Aof_LogCat.lifeCycle_Log(TAG, "onAttach");
        mContext = aofContext;
        try {
            mCallback = (IRequest_ActivityToDo)mContext;
            mContext = aofContext;
        }catch (ClassCastException e){
            throw new ClassCastException(aofContext.toString() + " must implement " + IRequest_ActivityToDo.class.getSimpleName());
        }
    }

    /**
     * Reads the placeholder size before any view exists, because Aof_ReLocateUIPosition and
     * thumbnail decoding need mThumbSize. The picker drawable maps are also built here, once per
     * fragment.
     */
    @Override
    public void onCreate(Bundle aofSavedInstanceState) {
        super.onCreate(aofSavedInstanceState);
        Aof_LogCat.lifeCycle_Log(TAG, "onCreate");
        Drawable thumbImage = getResources().getDrawable(R.drawable.commonapp_playback_no_image);
        mThumbSize = thumbImage.getIntrinsicWidth();
        Aof_CreateUnfoldModeRes();
    }

    /**
     * Inflates the layout, keeps references to each overlay view and wires the listeners. The
     * picker group starts invisible. Support flags are read from the arguments that getInstance
     * set.
     */
    @Override
    public View onCreateView(LayoutInflater aofInflater, ViewGroup aofContainer, Bundle aofSavedInstanceState) {
        Aof_LogCat.lifeCycle_Log(TAG, "onCreateView");
        View aofView = aofInflater.inflate(R.layout.pixproapp_common_lv_frgui_glsurfaceview,aofContainer,false);
        mLvDisplayArea = (FrameLayout)aofView.findViewById(R.id.pixproapp_lv_frgui_glliveview_lvarea);

        mGlOsd = (RelativeLayout)aofView.findViewById(R.id.pixproapp_lv_frgui_glliveview_osd);
        mThumbnail = (ImageView)aofView.findViewById(R.id.pixproapp_lv_frgui_gl_thumbnail);
        mUnfoldMode = (ImageView)aofView.findViewById(R.id.pixproapp_lv_frgui_gl_unfoldmode);
        mViewMode = (ImageView)aofView.findViewById(R.id.pixproapp_lv_frgui_gl_viewmode);
        mUnfoldModeLstGroup = (FrameLayout)aofView.findViewById(R.id.pixproapp_lv_frgui_gl_unfoldmodelist_group);
        mUnfoldModeLstMain_P = (ScrollView)aofView.findViewById(R.id.pixproapp_lv_frgui_gl_unfoldmodelist_portrait_main);
        mUnfoldModeLstMain_L = (HorizontalScrollView)aofView.findViewById(R.id.pixproapp_lv_frgui_gl_unfoldmodelist_landspcape_main);
        mUnfoldModeLstContainer_P = (LinearLayout)aofView.findViewById(R.id.pixproapp_lv_frgui_gl_unfoldmodelist_portrait_container);
        mUnfoldModeLstContainer_L = (LinearLayout)aofView.findViewById(R.id.pixproapp_lv_frgui_gl_unfoldmodelist_landspcape_container);
        mUnfoldModeLstGroup.setVisibility(View.INVISIBLE);

        mLvDisplayArea.setOnTouchListener(mLiveViewOnTouchListener);
        mThumbnail.setOnClickListener(mGoToPlayBack);
        mUnfoldMode.setOnClickListener(mToSetUnfoldMode);
        mViewMode.setOnClickListener(mToSetViewMode);
        mUnfoldModeLstMain_P.setOnTouchListener(mUnfoldModeContainerOnTouch);
        mUnfoldModeLstMain_L.setOnTouchListener(mUnfoldModeContainerOnTouch);
        Aof_UpdateSupportState(getArguments().getLong("aofFrg.parameter.supportlist.value"));
        return aofView;
    }

    /**
     * Layout depends on mIsTable, so the flag is read before repositioning. The fragment then
     * registers for live-view callbacks and builds the handler. After that it asks the activity
     * for the touch-capture setting and for any pending thumbnail to download.
     */
    @Override
    public void onStart() {
        super.onStart();
        Aof_LogCat.lifeCycle_Log(TAG, "onStart");
        mIsTable  = getResources().getBoolean(R.bool.isTablet);
        Aof_ReLocateUIPosition();
        mCallback.registLVCallBack(this);
        mInternalHandler = new Handler();

        // The reply Bundle is used without a null check, so the activity must answer this request
        // with a Bundle.
        mIsEnableTouchCapture = mCallback.request_ActivityToDo(-2147480589, null, null)
                .getBoolean("aofFrg.touchcapture.enable.state");

        // A null reply means there is no thumbnail to fetch, and the download is skipped.
        Bundle bundle = mCallback.request_ActivityToDo(-2147480828, null, null);
        if(bundle != null) Aof_toDownLoadLatestTHM(bundle.getString("AofFrg.thumburl"),
                bundle.getString("AofFrg.thumbip"),
                bundle.getString("AofFrg.thumbencrypty"));
    }

    /**
     * Only logs. All real setup happens in onStart.
     */
    @Override
    public void onResume() {
        super.onResume();
        Aof_LogCat.lifeCycle_Log(TAG, "onResume");
    }


    /**
     * Rotation changes the per-orientation scale and the control corners. If the picker is open,
     * it is rebuilt because portrait phones use the vertical list and everything else uses the
     * horizontal one. mInternalHandler must already exist, so this expects onStart to have run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Aof_LogCat.lifeCycle_Log(TAG, "onConfigurationChanged");
        setViewPosition();
        Aof_ReLocateUIPosition();
        // apply the view position once more after a short delay
        mInternalHandler.postDelayed(mWorkaroundForBadLv,200);
        if(mInSetUnfoldMode){
            Aof_UpdateUI_CreateUnfoldModeList();
            Aof_UpdateUI_ShowUnfoldModeList();
        }
    }

    /**
     * Re-applies setViewPosition 200 ms after a configuration change. The delayed call is removed
     * in onStop along with all other handler work.
     */
    Runnable mWorkaroundForBadLv = new Runnable() {
        @Override
        public void run() {
            setViewPosition();
        }
    };
    /**
     * Only logs.
     */
    @Override
    public void onPause() {
        super.onPause();
        Aof_LogCat.lifeCycle_Log(TAG, "onPause");
    }

    /**
     * Cancels any thumbnail download and closes whichever overlay state is active: the picker
     * through request 104, or the function menu and OSD through request 21. It then unregisters
     * from the activity and clears every pending handler task, which stops in-dome auto-move and
     * the delayed re-positioning.
     */
    @Override
    public void onStop() {
        super.onStop();
        Aof_LogCat.lifeCycle_Log(TAG, "onStop");
        Aof_CancelDownloadThread();
        if(mInSetUnfoldMode){
            requestToDo(104,null,null);
        }else{
            requestToDo(21,null,null);
        }
        mThumbnail.setVisibility(View.VISIBLE);
        mCallback.unRegistLVCallBack(this);
        mInternalHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only logs before calling the superclass.
     */
    @Override
    public void onDestroy() {
        Aof_LogCat.lifeCycle_Log(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Frees the thumbnail's bitmap through the shared utilities before the fragment leaves its
     * host.
     */
    @Override
    public void onDetach() {
        Aof_LogCat.lifeCycle_Log(TAG, "onDetach");
        Aof_CommonUtilities.getCommonUilitesInstance().releaseBitamp(mThumbnail);
        super.onDetach();
    }

    /**
     * Activity interface set in onAttach. Every outgoing request and the register/unregister calls
     * in onStart and onStop use it.
     */
    IRequest_ActivityToDo mCallback = null;

    /**
     * Builds new RelativeLayout params for the thumbnail, unfold-mode and view-mode buttons,
     * chosen by tablet flag and orientation. Each margin is set both with setMargins and with
     * setMarginEnd or setMarginStart, so layouts that honor start/end use the same distance.
     */
    private void Aof_ReLocateUIPosition(){
        int orientation = getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams thumbnail_params = new RelativeLayout.LayoutParams(mThumbSize,mThumbSize);

        RelativeLayout.LayoutParams unfoldmode_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams viewmode_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);


        // The tablet branch places only the view-mode button and the thumbnail. The unfold-mode
        // button and picker group keep whatever params they already have.
        if (mIsTable){
            // Puts the view-mode button 72 dp below mid-screen. For example, with heightPixels
            // 1600 and densityDpi 320 this gives 800 + 320*72/160 = 800 + 144 = 944 px.
            int marginTop = getResources().getDisplayMetrics().heightPixels/2
                    + getResources().getDisplayMetrics().densityDpi * 72/160;
            viewmode_params.addRule(RelativeLayout.ALIGN_PARENT_END);
            viewmode_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            viewmode_params.setMargins(0,
                    marginTop,
                    (int) getResources().getDimension(R.dimen.pixproapp_common_lv_viewmode_L_margin_R),
                    0);
            viewmode_params.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_viewmode_L_margin_R));
            mViewMode.setLayoutParams(viewmode_params);

            /** thumbnail postion*/
            thumbnail_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            thumbnail_params.addRule(RelativeLayout.ALIGN_PARENT_END);
            thumbnail_params.setMargins(0,
                    (int) getResources().getDimension(R.dimen.pixproapp_common_lv_thumbnail_L_margin_T),
                    (int) getResources().getDimension(R.dimen.pixproapp_common_lv_thumbnail_L_margin_R),
                    0);
            thumbnail_params.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_thumbnail_L_margin_R));
            mThumbnail.setLayoutParams(thumbnail_params);
        }else {
            // On phones in landscape all three controls sit at the end edge: the thumbnail at the
            // top, the mode buttons at the bottom. In portrait the thumbnail goes bottom-end and
            // the mode buttons go bottom-start.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            /** thumbnail postion*/
                thumbnail_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                thumbnail_params.addRule(RelativeLayout.ALIGN_PARENT_END);
                thumbnail_params.setMargins(0,
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_thumbnail_L_margin_T),
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_thumbnail_L_margin_R),
                        0);
                thumbnail_params.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_thumbnail_L_margin_R));

            /** unfold mode postion*/
                unfoldmode_params.addRule(RelativeLayout.ALIGN_PARENT_END);
                unfoldmode_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                unfoldmode_params.setMargins(0,
                        0,
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_L_margin_R),
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_L_margin_B));
                unfoldmode_params.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_L_margin_R));

                /** view mode postion*/
                viewmode_params.addRule(RelativeLayout.ALIGN_PARENT_END);
                viewmode_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewmode_params.setMargins(0,
                        0,
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_viewmode_L_margin_R),
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_viewmode_L_margin_B));
                viewmode_params.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_viewmode_L_margin_R));

            } else {
            /** thumbnail postion*/
                thumbnail_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                thumbnail_params.addRule(RelativeLayout.ALIGN_PARENT_END);
                thumbnail_params.setMargins(0,
                        0,
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_thumbnail_P_margin_R),
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_thumbnail_P_margin_B));
                thumbnail_params.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_thumbnail_P_margin_R));

            /** unfold mode postion*/
                unfoldmode_params.addRule(RelativeLayout.ALIGN_PARENT_START);
                unfoldmode_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                unfoldmode_params.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_P_margin_L),
                        0,
                        0,
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_P_margin_B));
                unfoldmode_params.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_P_margin_L));

               /** view mode postion*/
                viewmode_params.addRule(RelativeLayout.ALIGN_PARENT_START);
                viewmode_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewmode_params.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_viewmode_P_margin_L),
                        0,
                        0,
                        (int) getResources().getDimension(R.dimen.pixproapp_common_lv_viewmode_P_margin_B));
                viewmode_params.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_viewmode_P_margin_L));
            }
            // The picker group gets the same params object as the unfold-mode button, so it opens
            // at that button's corner until Aof_UpdateUI_CreateUnfoldModeList gives it its own
            // sized params.
            mThumbnail.setLayoutParams(thumbnail_params);
            mUnfoldMode.setLayoutParams(unfoldmode_params);
            mViewMode.setLayoutParams(viewmode_params);
            mUnfoldModeLstGroup.setLayoutParams(unfoldmode_params);
        }

    }

    /**
     * Creates the executor on first use with a double-checked lock on ExecutorService.class. After
     * Aof_CancelDownloadThread clears the field, the next call creates a new pool.
     */
    private ExecutorService Aof_CreateDownloadThread() {
        if (m_DownLoadThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (m_DownLoadThreadPool == null) {
                    m_DownLoadThreadPool = Executors.newFixedThreadPool(DOWNLOAD_THREAD_COUNT);
                }
            }
        }
        return m_DownLoadThreadPool;
    }


    /**
     * shutdownNow interrupts a running download and drops queued ones. Setting the field to null
     * lets Aof_CreateDownloadThread start over.
     */
    private synchronized void Aof_CancelDownloadThread() {
        if (m_DownLoadThreadPool != null) {
            m_DownLoadThreadPool.shutdownNow();
            m_DownLoadThreadPool = null;
        }
    }

    /**
     * Starts a fresh AofLvLoadLatestThumbnail sized mThumbSize by mThumbSize. The result arrives
     * through mAofLoadThumbState.
     */
    private void Aof_toDownLoadLatestTHM(String url,String ip,String encryptKey){
        Aof_LogCat.flow_e(TAG,"Aof_toDownLoadLatestTHM");
        mAofLvLoadLatestThumbnail = null;
        mAofLvLoadLatestThumbnail = new AofLvLoadLatestThumbnail(ip,encryptKey,mThumbSize,mThumbSize,mAofLoadThumbState);
        // Runs on the one-thread pool, so a second request queues behind the first and does not
        // run beside it.
        mAofLvLoadLatestThumbnail.executeOnExecutor(Aof_CreateDownloadThread(),url);
    }

    /**
     * Only onDownloadFinish acts on the loader's callbacks. The other three have empty bodies.
     */
    AofLvLoadLatestThumbnail.IAofLoadThumbState mAofLoadThumbState = new AofLvLoadLatestThumbnail.IAofLoadThumbState() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void checkFileType(boolean isVideo) {

        }

        @Override
        public void onCancelled() {

        }

        // Frees the current bitmap before it is replaced. A null download clears the image rather
        // than leaving the old thumbnail in place.
        @Override
        public void onDownloadFinish(Bitmap thumbmail) {
            Aof_CommonUtilities.getCommonUilitesInstance().releaseBitamp(mThumbnail);
            if (thumbmail != null) {
                mThumbnail.setImageBitmap(Aof_CommonUtilities.getCommonUilitesInstance().createCircleBitmap(thumbmail));
            } else {
                mThumbnail.setImageDrawable(null);
            }
        }
    };
    /**
     * Builds the live view only when none exists: the display area is emptied, the new view is
     * added, and setViewPosition applies the defaults for mode. When a view already exists, only
     * its mode changes and url is not used. In both cases the view-mode button is updated for
     * mode.
     */
    private void Aof_CreateLiveView(String url,int mode){
        if(mLiveView == null){
            // Removes any view left from an earlier stream. Aof_StopLiveView drops the reference
            // but does not detach the view.
            mLvDisplayArea.removeAllViews();
            ViewGroup.LayoutParams surfaceViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLiveView=new AofLiveView(mContext,mode,url,mLiveViewCallback);
            mLvDisplayArea.addView(mLiveView,surfaceViewParams);
            setViewPosition();
        }else{
            Aof_ChangeExpMode(mode);
        }

        Aof_UpdateUI_ViewMode(mode);

    }
    /**
     * Stops the stream when there is one and drops the reference. Touch, state updates and
     * setViewPosition then do nothing until request 0 creates a new view.
     */
    private void Aof_StopLiveView() {
        if(mLiveView != null)
            mLiveView.stopStream();
        mLiveView = null;
    }

    /**
     * Sets mScaleFactor from mExpMode and orientation first, so the scale is current even before a
     * view exists. The angles change only when a view exists. The mode defaults are used only
     * while both angles are exactly 0; otherwise the current angles are kept and just re-clamped
     * to the view's limits.
     */
    private void setViewPosition(){
        float posX = 0, posY = 0;

        // Front and ring leave posX at 0, and front, panel and panorama leave posY at 0. Any mode
        // id not listed keeps the previous scale.
        switch(mExpMode) {
            case 6: // front
                mScaleFactor = 1.0f;
                break;
            case 0: // dome
                posX = DEFAULT_DOME_ANGLEX;
                posY = DEFAULT_DOME_ANGLEY;
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    mScaleFactor = DEFAULT_DOME_SCALE;
                }else{
                    mScaleFactor = DEFAULT_DOME_SCALE_LANDSCAPE;
                }
                break;
            case 1: // ring
                posY = DEFAULT_RING_ANGLEY;
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    mScaleFactor = DEFAULT_RING_SCALE;
                }else{
                    mScaleFactor = DEFAULT_RING_SCALE_LANDSCAPE;
                }
                break;
            case 2: // panel
            case 4: // panorama
                mScaleFactor = DEFAULT_PANEl_SCALE;
                break;
            case 5: // in-dome
                posX = DEFAULT_INDOME_ANGLEX;
                posY = DEFAULT_INDOME_ANGLEY;
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    mScaleFactor = DEFAULT_INDOME_SCALE;
                }else{
                    mScaleFactor = DEFAULT_INDOME_SCALE_LANDSCAPE;
                }
                break;
        }


        // Without a view there are no limits to clamp against and nothing to apply, so only the
        // scale is updated.
        if (mLiveView == null) {
            return;
        }

        IAofExpander.LimitPos rangeX = new IAofExpander.LimitPos();
        IAofExpander.LimitPos rangeY = new IAofExpander.LimitPos();
        // Fills rangeX and rangeY with the current mode's min and max angles.
        mLiveView.getLimitedPos(rangeX, rangeY);

        // While both angles are still 0, start from the mode's default position
        if (mAngleX == 0 && mAngleY == 0) {
            mAngleX = posX;
            mAngleY = posY;
        }
        // Panel and panorama wrap around horizontally
        boolean isHorizontal = (mExpMode == 2 || mExpMode == 4);
        // Panel and panorama wrap: an X below min jumps to max, and one above max jumps to min.
        // Other modes stop at the edge. Y always stops at its edge.
        if(mAngleX < rangeX.min) {
            mAngleX = isHorizontal ? rangeX.max : rangeX.min;
        }else if(mAngleX > rangeX.max) {
            mAngleX = isHorizontal ? rangeX.min : rangeX.max;
        }

        if (mAngleY < rangeY.min) {
            mAngleY = rangeY.min;
        } else if (mAngleY > rangeY.max) {
            mAngleY = rangeY.max;
        }
        // Saves the clamped angles as the touch baseline. The next ACTION_MOVE measures its delta
        // from these values until the next touch event stores a pixel position.
        mPreviousX = mAngleX;
        mPreviousY = mAngleY;

        // Front mode only repositions. The other modes also pass the inverted up/down flag through
        // Aof_ChangeViewMode.
        if(mExpMode != 6) {
            mLiveView.Aof_ChangeViewMode(mExpMode,!mIsViewUp,mAngleX, mAngleY);
        }else {
            mLiveView.setViewPosition(mAngleX, mAngleY);
        }
        mLiveView.setScale(mScaleFactor);

    }

    /**
     * Switches the view to mode with that mode's default angles and scale. Unlike setViewPosition,
     * it always discards the current angles. It also stops in-dome auto-move even when no view
     * exists, and it leaves mExpMode alone, so callers set that field themselves.
     */
    private void Aof_ChangeExpMode(int mode){

        mInDomeAutoMove = false;
        mInternalHandler.removeCallbacks(mAutoMoveInDomeMode_X);

        if (mLiveView != null) {
            float posX = 0, posY = 0;
            switch(mode) {
                case 6: // front
                    mScaleFactor = 1.0f;
                    break;
                case 0: // dome
                    posX = DEFAULT_DOME_ANGLEX;
                    posY = DEFAULT_DOME_ANGLEY;
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        mScaleFactor = DEFAULT_DOME_SCALE;
                    }else{
                        mScaleFactor = DEFAULT_DOME_SCALE_LANDSCAPE;
                    }
                    break;
                case 1: // ring
                    posY = DEFAULT_RING_ANGLEY;
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        mScaleFactor = DEFAULT_RING_SCALE;
                    }else{
                        mScaleFactor = DEFAULT_RING_SCALE_LANDSCAPE;
                    }
                    break;
                case 2: // panel
                case 4: // panorama
                    mScaleFactor = DEFAULT_PANEl_SCALE;
                    break;
                case 5: // in-dome
                    posX = DEFAULT_INDOME_ANGLEX;
                    posY = DEFAULT_INDOME_ANGLEY;
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        mScaleFactor = DEFAULT_INDOME_SCALE;
                    }else{
                        mScaleFactor = DEFAULT_INDOME_SCALE_LANDSCAPE;
                    }
                    break;
            }

            // The angles are reset unconditionally. For ring mode this gives X 0 and Y 10.
            mAngleX = posX;
            mAngleY = posY;

            mLiveView.Aof_ChangeModeTo(mode, !mIsViewUp, mAngleX, mAngleY, mScaleFactor);
            Aof_UpdateUI_ViewMode(mode);
        }

    }
    /**
     * The caller passes mIsViewUp, so the view receives !mIsViewUp, the same flag that
     * setViewPosition and Aof_ChangeExpMode send.
     */
    private void Aof_ChangeViewMode(boolean isDown) {
        if (mLiveView != null) {
            mLiveView.Aof_ChangeViewMode(mExpMode,!isDown, mAngleX, mAngleY);
        }
    }

    /**
     * Last position seen by the touch listener. Touch events store raw pixel coordinates here,
     * while setViewPosition and Aof_SetRealViewPosition store angles.
     */
    private float mPreviousX = 0;
    private float mPreviousY = 0;
    /**
     * Finger-down point. A later move more than MOVE_OFFSET pixels away on either axis marks the
     * gesture as a drag.
     */
    float mFDown_X =  0;
    float mFDown_Y =  0;
    /**
     * Set by any move beyond MOVE_OFFSET. It stops ACTION_UP from treating the gesture as a tap
     * for touch capture.
     */
    boolean mIsMoveAction = false;
    final float MOVE_OFFSET =  10;
    /**
     * Converts finger motion on the display area into view angles. Each move scales the pixel
     * delta by the current mode's factors, then clamps or wraps the angles, then sends them to the
     * view. It returns true only when it handles the event, so taps while the picker or a function
     * menu is open, or during auto-move, fall through.
     */
    View.OnTouchListener mLiveViewOnTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the picker is open, any touch asks the activity to close it and nothing pans.
            if(mInSetUnfoldMode){
                mCallback.request_ActivityToDo(-2147481084,null,null);
                return false;
            }else  if(mCurFuncMenuMode!= FUNC_MENU_MODE.NONE){
                Aof_Check_FuncMenuState();
                return false;
            }

            // During in-dome auto-move the timer owns mAngleX, so finger input is ignored.
            if(!mInDomeAutoMove) {
                if (mLiveView != null) {
                    float x = event.getX();
                    float y = event.getY();
                    switch (event.getAction()) {
                        // Records the start point and clears the drag flag, so each gesture is
                        // judged on its own.
                        case MotionEvent.ACTION_DOWN:
                            mFDown_X = x;
                            mFDown_Y =  y;
                            mIsMoveAction = false;
                            break;
                        // A tap without drag asks for a capture only when touch capture is on and
                        // the op mode is neither 64 nor 8192.
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            if(mIsEnableTouchCapture && !mIsMoveAction && (mCurOpMode != 64) && (mCurOpMode != 8192)) {
                                mCallback.request_ActivityToDo(-2147483492,null,null);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The delta is measured from the previous event's pixel position.
                            // Right after setViewPosition, the baseline is an angle, so the first
                            // move after it may jump.
                            float dx = x - mPreviousX;
                            float dy = y - mPreviousY;
                            // For example, with the finger down at (100,100) and a move to
                            // (105,112), the Y distance of 12 is over 10, so the gesture becomes a
                            // drag.
                            if(Math.abs(x - mFDown_X) > MOVE_OFFSET || Math.abs(y - mFDown_Y) > MOVE_OFFSET) {
                                mIsMoveAction = true;
                            }

                            // Limits are re-read on each move because they depend on the view's
                            // current mode and zoom.
                            IAofExpander.LimitPos rangeX = new IAofExpander.LimitPos();
                            IAofExpander.LimitPos rangeY = new IAofExpander.LimitPos();
                            mLiveView.getLimitedPos(rangeX, rangeY);

                            // Only panel and panorama set this, so only their X angle wraps at the
                            // limits.
                            boolean isHorizontal = false;
                            switch (mExpMode) {
                                case 0: // dome
                                    // Dome inverts dy before applying its negative factor. A drag
                                    // of dy = -50 therefore adds -0.001875 * 50 = -0.09375 to
                                    // mAngleY.
                                    mAngleX += DOME_TOUCH_SCALE_FACTOR_X * (dx);
                                    mAngleY += DOME_TOUCH_SCALE_FACTOR_Y * (-dy);
                                    break;
                                case 2: // panel
                                    mAngleX += PANEL_TOUCH_SCALE_FACTOR_X * (dx);
                                    mAngleY += PANEL_TOUCH_SCALE_FACTOR_Y * (dy);
                                    // wraps around horizontally
                                    isHorizontal = true;
                                    break;
                                case 4: // panorama
                                    // Panorama pins Y to 0 and only pans horizontally.
                                    mAngleX += PANORAMA_TOUCH_SCALE_FACTOR_X * (dx);
                                    mAngleY = 0;
                                    // wraps around horizontally
                                    isHorizontal = true;
                                    break;
                                case 1: // ring
                                    mAngleX += RING_TOUCH_SCALE_FACTOR_X * (dx);
                                    mAngleY += RING_TOUCH_SCALE_FACTOR_Y * (dy);
                                    break;
                                case 5: // in-dome
                                    // In-dome turns against the finger horizontally. A 10 px drag
                                    // right lowers mAngleX by 1.0.
                                    mAngleX += INDOME_TOUCH_SCALE_FACTOR_X * (-dx);
                                    mAngleY += INDOME_TOUCH_SCALE_FACTOR_Y * (dy);
                                    break;
                                default:
                                    break;
                            }
                            // For example, in panel mode with rangeX from -1 to 1, an mAngleX of
                            // 1.02 wraps to -1. In dome mode the same value stops at 1.
                            if (mAngleX < rangeX.min) {
                                mAngleX = isHorizontal ? rangeX.max : rangeX.min;
                            } else if (mAngleX > rangeX.max) {
                                mAngleX = isHorizontal ? rangeX.min : rangeX.max;
                            }

                            if (mAngleY < rangeY.min) {
                                mAngleY = rangeY.min;
                            } else if (mAngleY > rangeY.max) {
                                mAngleY = rangeY.max;
                            }

                            if (mLiveView != null) {
                                mLiveView.setViewPosition(mAngleX, mAngleY);
                            }
                            break;
                    }
                    // Stored for every action, including DOWN, so the first MOVE of a gesture
                    // measures from where the finger landed.
                    mPreviousX = x;
                    mPreviousY = y;
                    // Consumes the event so the display area keeps getting the moves and the UP of
                    // the gesture.
                    return true;
                }
            }
                // Reached while auto-move runs or before a view exists.
                return false;
        }
    };



    /**
     * Applies device state updates to the live view, selected by the stateid in the Bundle.
     * Nothing is done before a view exists.
     */
    private void Aof_UpdateDeviceStateInfo(Bundle Aof_StateInfo){
        if(mLiveView == null)
            return;
        int stateId  = Aof_StateInfo.getInt("aofFrg.stateid");
        switch (stateId) {
            // State 0 falls through: it sets rotation and then also runs the EIS update of state
            // 19. State 14 sets rotation only and breaks.
            case 0:
            case 14:
                int orientation = Aof_StateInfo.getInt("aofFrg.state.eporientation");
                mLiveView.setRotate(orientation);
                if (stateId != 0) {
                    break;
                }

            case 19:

                String aofVersoin = Aof_StateInfo.getString("aofFrg.state.version");
                // Expects the version to hold only digits and dots. The digits are joined and
                // compared as one number, so "1.2.3" becomes 123, which passes the 38 check.
                aofVersoin = aofVersoin.replace(".","");// remove "." to compare
                int Aof_VersionNumber = Integer.valueOf(aofVersoin).intValue();
                if(Aof_VersionNumber >= 38){
                    float Aof_Depression = Aof_StateInfo.getFloat("aofFrg.state.eis.depression");
                    float Aof_Margin = Aof_StateInfo.getFloat("aofFrg.state.eis.margin");
                    if(mLiveView != null){
                        // EIS depression and margin are passed only to modes other than front,
                        // together with the current angles.
                        if(mExpMode != 6) {
                            mLiveView.Aof_ChangeEISMargin(mExpMode, Aof_Depression, Aof_Margin, mAngleX, mAngleY);
                        }
                    }
                }
                break;


        }
    }
    /**
     * Applies parameter updates selected by infoid. Id 0 falls through every case and reads op
     * mode, unfold mode and aspect ratio. Ids 18, 28 and 21 each read just their own value,
     * because each step breaks unless the id is 0.
     */
    private void Aof_UpdateParameterInfo(Bundle Aof_StateInfo){
        int Aof_ParaInfo = Aof_StateInfo.getInt("aofFrg.infoid");
        int Aof_Para_UnfoldMode = -1;

        switch (Aof_ParaInfo) {

            // For example, id 18 sets mCurOpMode and breaks. Id 0 sets it and continues into the
            // unfold-mode step.
            case 0:
            case 18:
                mCurOpMode = (int)Aof_StateInfo.getLong("aofFrg.paravalue.opmode");
                if(Aof_ParaInfo != 0){
                    break;
                }

            // The view is rebuilt for a new mode only when the mode changed. The unfold icon is
            // refreshed on every pass.
            case 28:
                Aof_Para_UnfoldMode = Aof_StateInfo.getInt("aofFrg.paravalue.unfoldmode");
                if(Aof_Para_UnfoldMode != mExpMode){
                    mExpMode = Aof_Para_UnfoldMode;
                    Aof_ChangeExpMode(mExpMode);
                }
                Aof_UpdateUI_UnfoldMode(mExpMode);
                if(Aof_ParaInfo != 0){
                    break;
                }
            // Ids 0 and 21 both end here. The new ratio is only stored.
            case 21:
                float Aof_AspectRatio = Aof_StateInfo.getFloat("aofFrg.paravalue.aspectratio");
                if(Aof_AspectRatio != mCurAspectRatio){
                    mCurAspectRatio = Aof_AspectRatio;
                }
                break;
        }
    }

    /**
     * Shows the icon for the given mode on the unfold-mode button. Any id not listed, including
     * front (6), gets the front icon.
     */
    private void Aof_UpdateUI_UnfoldMode(int aofExpandMode) {
        switch (aofExpandMode) {
            case 0: // dome
                mUnfoldMode.setImageResource(R.drawable.pixproapp_common_lv_unfold_dome_click);
                break;
            case 1: // ring
                mUnfoldMode.setImageResource(R.drawable.pixproapp_common_lv_unfold_ring_click);
                break;
            case 2: // panel
                mUnfoldMode.setImageResource(R.drawable.pixproapp_common_lv_unfold_panel_click);
                break;
            case 4: // panorama
                mUnfoldMode.setImageResource(R.drawable.pixproapp_common_lv_unfold_panorama_click);
                break;
            case 5: // in-dome
                mUnfoldMode.setImageResource(R.drawable.pixproapp_common_lv_unfold_magicflat_click);
                break;
            default:
                mUnfoldMode.setImageResource(R.drawable.pixproapp_common_lv_unfold_front_click);
                break;
        }
    }

    /**
     * Front mode has no up/down choice, so the button is hidden there. Other modes show the icon
     * that matches mIsViewUp.
     */
    private void Aof_UpdateUI_ViewMode(int aofCurExpandMode){
        if(aofCurExpandMode == 6){
            mViewMode.setVisibility(View.INVISIBLE);
        }else{
            mViewMode.setVisibility(View.VISIBLE);
            if (mIsViewUp) {
                mViewMode.setImageResource(R.drawable.pixproapp_common_lv_viewmode_up_click);
            } else {
                mViewMode.setImageResource(R.drawable.pixproapp_common_lv_viewmode_down_click);
            }
        }
    }


    /**
     * Shows the picker group and the one scroll view that Aof_UpdateUI_CreateUnfoldModeList
     * filled. The portrait-phone check matches the one used there, and the two must stay in step.
     */
    private void Aof_UpdateUI_ShowUnfoldModeList(){
        int orientation = getResources().getConfiguration().orientation;
        mUnfoldModeLstGroup.setVisibility(View.VISIBLE);
        if(orientation == Configuration.ORIENTATION_PORTRAIT && !mIsTable){
            mUnfoldModeLstMain_P.setVisibility(View.VISIBLE);
            mUnfoldModeLstMain_L.setVisibility(View.GONE);

        }else{
            mUnfoldModeLstMain_P.setVisibility(View.GONE);
            mUnfoldModeLstMain_L.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refills the picker with one ImageView per entry of UNFOLDEMODE_LIST, tagged with its mode
     * id. The group is sized to fit them exactly, and its background is picked for the item count.
     * The current mode gets its focus icon.
     */
    private void Aof_UpdateUI_CreateUnfoldModeList(){

        int orientation = getResources().getConfiguration().orientation;
        mUnfoldModeLstContainer_P.removeAllViews();
        mUnfoldModeLstContainer_L.removeAllViews();
        LinearLayout.LayoutParams item_params = null;
        ImageView item;
        RelativeLayout.LayoutParams unfoldModeLstGroup_params= null;
        LinearLayout unfoldModeLstGroupItemContainer = null;
        // Capped at 6 entries for sizing and for the background choice, even though the loop below
        // adds every entry.
        int icount = UNFOLDEMODE_LIST.length ;
        if (icount > 6) {
            icount = 6;
        }
        int ImageSize = getResources().getDrawable(R.drawable.commonapp_hover_front).getIntrinsicWidth();
        int featureOption_Gap = (int)getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap);
        // For example, with 96 px icons and a 10 px gap, 6 items take 96*6 + 10*5 = 626 px along
        // the list's axis.
        int totalSize =ImageSize*icount + featureOption_Gap*(icount-1);
        // Portrait phones get a vertical list sized in height at the bottom-start corner. Tablets
        // and landscape get a horizontal list sized in width at the bottom-end corner.
        if(orientation == Configuration.ORIENTATION_PORTRAIT && !mIsTable){
            unfoldModeLstGroupItemContainer = mUnfoldModeLstContainer_P;
            unfoldModeLstGroup_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, totalSize);
            unfoldModeLstGroup_params.addRule(RelativeLayout.ALIGN_PARENT_START);
            unfoldModeLstGroup_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            unfoldModeLstGroup_params.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_P_margin_L),
                    0,
                    0,
                    (int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_P_margin_B));
            unfoldModeLstGroup_params.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_P_margin_L));

        }else{

            unfoldModeLstGroupItemContainer = mUnfoldModeLstContainer_L;
            unfoldModeLstGroup_params = new RelativeLayout.LayoutParams(totalSize,RelativeLayout.LayoutParams.WRAP_CONTENT);
            unfoldModeLstGroup_params.addRule(RelativeLayout.ALIGN_PARENT_END);
            unfoldModeLstGroup_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            unfoldModeLstGroup_params.setMargins(0,
                    0,
                    (int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_L_margin_R),
                    (int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_L_margin_B));

            unfoldModeLstGroup_params.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_unflodmode_L_margin_R));

        }
        mUnfoldModeLstGroup.setLayoutParams(unfoldModeLstGroup_params);

        if(orientation == Configuration.ORIENTATION_PORTRAIT && !mIsTable){
            mUnfoldModeLstGroup.setBackgroundResource(Aof_ResManager.getInstance().getIcon_OptionListVerticalBg(icount));
        }else{
            mUnfoldModeLstGroup.setBackgroundResource(Aof_ResManager.getInstance().getIcon_OptionListHorizontalBg(icount));
        }
        for (int i = UNFOLDEMODE_LIST.length-1;i>=0;i--) {// items are added in reverse list order
            item = new  ImageView(mContext);
            item_params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Each item except the one at index 0 (front) gets a leading gap. Because of the
            // reverse order, the first item added (dome) has a gap before it and the front item,
            // added last, has none.
            if(i == 0){
                item_params.setMargins(0,0,0,0);
            }else if(orientation == Configuration.ORIENTATION_PORTRAIT && !mIsTable){
                item_params.setMargins(0,featureOption_Gap,0,0);
            }else{
                item_params.setMargins(featureOption_Gap,0,0,0);
            }
            // The mode id is stored as the tag, and mItemSetUnfoldMode reads it back as an
            // Integer.
            item.setTag(UNFOLDEMODE_LIST[i]);
            item.setOnClickListener(mItemSetUnfoldMode);
            if(UNFOLDEMODE_LIST[i] == mExpMode){
                item.setImageResource(mUnfoldModeFocusDrawable.get(UNFOLDEMODE_LIST[i]));
            }else{
                item.setImageResource(mUnfoldModeDrawable.get(UNFOLDEMODE_LIST[i]));
            }

            unfoldModeLstGroupItemContainer.addView(item,item_params);
        }
    }

    /**
     * Both maps hold the same six mode ids. A mode missing from them would make SparseIntArray.get
     * return 0, which is not a valid resource.
     */
    private void Aof_CreateUnfoldModeRes(){
        mUnfoldModeDrawable = new SparseIntArray();
        mUnfoldModeFocusDrawable = new SparseIntArray();

        mUnfoldModeDrawable.append(6, R.drawable.pixproapp_common_lv_unfoldmode_option_front_click);
        mUnfoldModeDrawable.append(0, R.drawable.pixproapp_common_lv_unfoldmode_option_dome_click);
        mUnfoldModeDrawable.append(5, R.drawable.pixproapp_common_lv_unfoldmode_option_indome_click);
        mUnfoldModeDrawable.append(2, R.drawable.pixproapp_common_lv_unfoldmode_option_panel_click);
        mUnfoldModeDrawable.append(4, R.drawable.pixproapp_common_lv_unfoldmode_option_panorama_click);
        mUnfoldModeDrawable.append(1, R.drawable.pixproapp_common_lv_unfoldmode_option_ring_click);

        mUnfoldModeFocusDrawable.append(6, R.drawable.commonapp_hover_front);
        mUnfoldModeFocusDrawable.append(0, R.drawable.commonapp_hover_dome);
        mUnfoldModeFocusDrawable.append(5, R.drawable.commonapp_hover_magicflat);
        mUnfoldModeFocusDrawable.append(2, R.drawable.commonapp_hover_seg);
        mUnfoldModeFocusDrawable.append(4, R.drawable.commonapp_hover_panorama);
        mUnfoldModeFocusDrawable.append(1, R.drawable.commonapp_hover_ring);

    }

    /**
     * Builds the list before asking the activity to open the picker. The activity is expected to
     * answer with request 103, which shows it.
     */
    View.OnClickListener mToSetUnfoldMode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Aof_UpdateUI_CreateUnfoldModeList();
            mCallback.request_ActivityToDo(-2147481085,null,null);
        }
    };

    /**
     * Sends the tapped mode to the activity inside a Bundle and then asks it to close the picker.
     * The local mode changes only when the activity reports the new value back through a parameter
     * update.
     */
    private View.OnClickListener mItemSetUnfoldMode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageView item = (ImageView) view;
            int desUnfoldMode = (Integer)item.getTag();
            Bundle bundle = new Bundle();
            bundle.putInt("aofFrg.paravalue.unfoldmode", desUnfoldMode);
            if (mCallback != null) {
                mCallback.request_ActivityToDo(-2147483647, bundle, null);
            }
            mCallback.request_ActivityToDo(-2147481084,null,null);
        }
    };

    View.OnClickListener mToSetViewMode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flips the flag first, so both the icon and the view receive the new state.
            mIsViewUp = !mIsViewUp;
            Aof_UpdateUI_ViewMode(mExpMode);
            Aof_ChangeViewMode(mIsViewUp);
        }
    };

    /**
     * Lets the picker's scroll views keep scrolling (it returns false). A press cancels any
     * pending picker timeout, and a release calls performClick for accessibility.
     */
    private View.OnTouchListener mUnfoldModeContainerOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    mInternalHandler.removeCallbacks(mSetUnfoldModeTimeOut);
                    break;
                case MotionEvent.ACTION_UP:
                    view.performClick();
                    break;
            }

            return false;
        }
    };

    /**
     * Asks the view for a frame. The result comes back through mLiveViewCallback.setThumbnail.
     */
    private void Aof_UpdateUI_TakeAFrame(){
        if(mLiveView != null){
            mLiveView.generateThumbnail();
        }
    }
    /**
     * A thumbnail tap asks the activity to open playback.
     */
    View.OnClickListener mGoToPlayBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCallback.request_ActivityToDo(-2147483642,null,null);
        }
    };
    /**
     * Callbacks from the live view: stream loss, captured frames and the angles the view actually
     * applied.
     */
    AofLiveView.LiveViewCallback mLiveViewCallback = new AofLiveView.LiveViewCallback() {
        // On disconnect the view is dropped and the activity is told.
        @Override
        public void disconnect() {
            Aof_StopLiveView();
            if(mCallback!=null) {
                mCallback.request_ActivityToDo(-2147480318, null, null);
            }
        }

        // Frames are ignored while recording. Otherwise the frame is center-cropped to an
        // mThumbSize square and made round, and the old bitmap is freed before the new one is
        // shown.
        @Override
        public void setThumbnail(Bitmap thumbnail) {
            if(thumbnail != null && (!mInRecording)){
                Bitmap circleThumbnail =  ThumbnailUtils.extractThumbnail(thumbnail, mThumbSize, mThumbSize);
                Aof_CommonUtilities.getCommonUilitesInstance().releaseBitamp(mThumbnail);// release the previous bitmap before replacing it
                mThumbnail.setImageBitmap(Aof_CommonUtilities.getCommonUilitesInstance().createCircleBitmap(circleThumbnail));
            }
        }

        // Syncs the stored angles and the touch baseline with the position the view reports, so
        // the next drag continues from there.
        @Override
        public void Aof_SetRealViewPosition(float x, float y) {
           mAngleX = x;
           mAngleY = y;
           mPreviousX = mAngleX;
           mPreviousY = mAngleY;
        }
    };

    /**
     * Hides the whole OSD and blocks frame thumbnails until Aof_UpdateUI_ShowNormal runs.
     */
    private void Aof_UpdateUI_ShowRecording() {
        mInRecording = true;
        mGlOsd.setVisibility(View.INVISIBLE);
    }

    private void Aof_UpdateUI_ShowNormal() {
        mInRecording = false;
        mGlOsd.setVisibility(View.VISIBLE);
    }
    /**
     * Receives the support value from getInstance and onCreateView.
     */
    private void Aof_UpdateSupportState(long support) {
    }

    /**
     * Entry point for requests from the activity. Each id either drives the live view, changes
     * overlay visibility or updates stored state. Most ids read para without a null check, so the
     * activity must pass a Bundle for ids 0, 5, 10, 11, 92, 93 and -2147480319.
     */
    @Override
    public void requestToDo(int requestId, Bundle para, Object obj) {
        switch (requestId) {
            // The mode is assigned to mExpMode before Aof_CreateLiveView runs, so setViewPosition
            // inside it sees the new mode. For front, the aspect ratio is stored and the mode is
            // applied once more with front defaults.
            case 0:
                Aof_CreateLiveView(para.getString("AofFrg.lvurl"),
                        mExpMode = para.getInt("aofFrg.paravalue.unfoldmode"));
                if(mExpMode == 6){
                    mCurAspectRatio = para.getFloat("aofFrg.paravalue.aspectratio");
                    Aof_ChangeExpMode(mExpMode);
                }
                break;
            // Stops the stream and drops the view.
            case 1:
                Aof_StopLiveView();
                break;
            // Ids 11 and 10 forward device state and parameter Bundles to their handlers.
            case 11:
                Aof_UpdateDeviceStateInfo(para);
                break;
            case 10:
                Aof_UpdateParameterInfo(para);
                break;
            // Ids 9 and 701 both request a frame thumbnail.
            case 9:
            case 701:
                Aof_UpdateUI_TakeAFrame();
                break;
            // Starts a thumbnail download with the url, ip and key from para.
            case 5:
                Aof_toDownLoadLatestTHM(para.getString("AofFrg.thumburl"),
                        para.getString("AofFrg.thumbip"),
                        para.getString("AofFrg.thumbencrypty"));
                break;
            // Hides the three overlay buttons. Request 14 shows them again and lets the view-mode
            // button follow the mode.
            case 13:
                mThumbnail.setVisibility(View.INVISIBLE);
                mUnfoldMode.setVisibility(View.INVISIBLE);
                mViewMode.setVisibility(View.INVISIBLE);
                break;
            // Frees and clears the thumbnail image.
            case 601:
                Aof_CommonUtilities.getCommonUilitesInstance().releaseBitamp(mThumbnail);
                mThumbnail.setImageDrawable(null);
                break;
            case 14:
                mThumbnail.setVisibility(View.VISIBLE);
                mUnfoldMode.setVisibility(View.VISIBLE);
                Aof_UpdateUI_ViewMode(mExpMode);
                break;
            // Ids 20 and 22 hide the OSD. Ids 21 and 23 first close any open function menu and
            // then show it.
            case 20:
            case 22:
                mGlOsd.setVisibility(View.INVISIBLE);
                break;
            case 21:
            case 23:
                if (mCurFuncMenuMode != FUNC_MENU_MODE.NONE) {
                    Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE.NONE);
                }
                mGlOsd.setVisibility(View.VISIBLE);
                break;
            // Ids 24 and 25 enter recording display. Id 26 leaves it.
            case 24:
            case 25:
                Aof_UpdateUI_ShowRecording();
                break;
            case 26:
                Aof_UpdateUI_ShowNormal();
                break;
            // Each odd id from 105 to 117 marks one function menu as open. The following even ids,
            // 106 to 118, all close it.
            case 105:
                Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE.OPMODE);
                break;
            case 107:
                Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE.WB);
                break;
            case 109:
                Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE.SELFTIME);
                break;
            case 111:
                Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE.ISO);
                break;
            case 113:
                Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE.EV);
                break;
            case 115:
                Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE.SHUTTER);
                break;
            case 117:
                Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE.APERTURE);
                break;
            case 106:
            case 108:
            case 110:
            case 112:
            case 114:
            case 116:
            case 118:
                Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE.NONE);
                break;
            // Opens the picker and hides the buttons. From now on, live-view touches ask the
            // activity to close it.
            case 103:
                Aof_UpdateUI_ShowUnfoldModeList();
                mThumbnail.setVisibility(View.INVISIBLE);
                mUnfoldMode.setVisibility(View.INVISIBLE);
                mViewMode.setVisibility(View.INVISIBLE);
                mInSetUnfoldMode = true;
                break;
            // Closes the picker, restores the buttons and cancels any pending picker timeout.
            case 104:
                mUnfoldModeLstGroup.setVisibility(View.INVISIBLE);
                mThumbnail.setVisibility(View.VISIBLE);
                mUnfoldMode.setVisibility(View.VISIBLE);
                Aof_UpdateUI_ViewMode(mExpMode);
                mInSetUnfoldMode = false;
                mInternalHandler.removeCallbacks(mSetUnfoldModeTimeOut);
                break;
            // Updates the tap-to-capture setting.
            case 92:
                mIsEnableTouchCapture = para.getBoolean("aofFrg.touchcapture.enable.state");
                break;
            // Starts, changes or stops in-dome auto-move with the direction and speed type from
            // para.
            case -2147480319:
                Aof_StartInDomeModeAutoMode(para.getBoolean("aofFrg.sensor.move.direction.right.to.left"),para.getInt("aofFrg.sensor.speed.type"));
                break;
            // Only a disabled state acts here: speed type 0 stops auto-move. An enabled state
            // changes nothing.
            case 93:
                if(!para.getBoolean("aofFrg.indomeautomove.enable.state")) {
                    Aof_StartInDomeModeAutoMode(true,0);
                }
                break;
        }
    }

    /**
     * Stores the open menu. While one is open, the three buttons are hidden. NONE brings back the
     * thumbnail and unfold button and lets Aof_UpdateUI_ViewMode decide the view-mode button.
     */
    private void Aof_UpdateUI_InFuncMenuMode(FUNC_MENU_MODE curFunc) {
        mCurFuncMenuMode = curFunc;
        if(curFunc != FUNC_MENU_MODE.NONE ){
            mThumbnail.setVisibility(View.INVISIBLE);
            mUnfoldMode.setVisibility(View.INVISIBLE);
            mViewMode.setVisibility(View.INVISIBLE);
        }else{
            mThumbnail.setVisibility(View.VISIBLE);
            mUnfoldMode.setVisibility(View.VISIBLE);
            Aof_UpdateUI_ViewMode(mExpMode);
        }
    }

    /**
     * Sends the request that belongs to the open menu. NONE has no case, but the touch listener
     * calls this only when a menu is open.
     */
    private void Aof_Check_FuncMenuState() {
        switch (mCurFuncMenuMode){
            case ISO:
                mCallback.request_ActivityToDo(-2147481076,null,null);
                break;
            case EV:
                mCallback.request_ActivityToDo(-2147481074,null,null);
                break;
            case WB:
                mCallback.request_ActivityToDo(-2147481080,null,null);
                break;
            case SHUTTER:
                mCallback.request_ActivityToDo(-2147481072,null,null);
                break;
            case SELFTIME:
                mCallback.request_ActivityToDo(-2147481078,null,null);
                break;
            case APERTURE:
                mCallback.request_ActivityToDo(-2147481069,null,null);
                break;
            case OPMODE:
                mCallback.request_ActivityToDo(-2147481082,null,null);
                break;
        }
    }

    /**
     * Asks the activity to close the picker when it runs. Touching the picker's scroll views
     * removes it.
     */
    private Runnable mSetUnfoldModeTimeOut = new Runnable() {
        @Override
        public void run() {
            mCallback.request_ActivityToDo(-2147481084,null,null);
        }
    };

    /**
     * Repeats every mDelayTime ms until removed. It moves mAngleX by INDOME_TOUCH_SCALE_FACTOR_X *
     * -mIndomeOffset and stops at the X limits without wrapping. It posts itself again even when
     * no view exists, so only removeCallbacks or onStop ends the loop.
     */
    private Runnable mAutoMoveInDomeMode_X = new Runnable() {
        @Override
        public void run() {
            if (mLiveView != null) {
                IAofExpander.LimitPos rangeX = new IAofExpander.LimitPos();
                IAofExpander.LimitPos rangeY = new IAofExpander.LimitPos();
                mLiveView.getLimitedPos(rangeX, rangeY);

                // At speed 1 moving left the offset is 12, so each 20 ms step changes mAngleX by
                // -1.2, or -60 per second.
                mAngleX += INDOME_TOUCH_SCALE_FACTOR_X * (-mIndomeOffset);
                if (mAngleX < rangeX.min) {
                    mAngleX = rangeX.min;
                } else if (mAngleX > rangeX.max) {
                    mAngleX = rangeX.max;
                }
                mLiveView.setViewPosition(mAngleX, mAngleY);
            }
            mInternalHandler.postDelayed(mAutoMoveInDomeMode_X,mDelayTime);
        }
    };

    /**
     * True while auto-move runs. It makes the touch listener ignore drags, and Aof_ChangeExpMode
     * clears it.
     */
    boolean mInDomeAutoMove = false;
    /**
     * Pixel-equivalent offsets per tick for speed types 1 to 3. They pass through the in-dome X
     * factor just as a drag would.
     */
    final float INDOME_AUTOMOVE_SPEED_1_Dx = 12.0f;
    final float INDOME_AUTOMOVE_SPEED_2_Dx = 18.0f;
    final float INDOME_AUTOMOVE_SPEED_3_Dx = 24.0f;

    /**
     * Signed step for the auto-move runnable. It is positive when moving left and keeps its last
     * value if a speed type outside 1 to 3 is given.
     */
    float mIndomeOffset = INDOME_AUTOMOVE_SPEED_1_Dx;
    /**
     * Tick interval in ms. All three speeds set 20, so speed is varied only by the offset.
     */
    long mDelayTime = 20;
    /**
     * Always cancels the running loop first, so calls never stack. Speed type 0 leaves it stopped;
     * any other value marks auto-move on and posts the first tick.
     */
    private void Aof_StartInDomeModeAutoMode(boolean moveLeft, int speedType) {
        mInternalHandler.removeCallbacks(mAutoMoveInDomeMode_X);
        if(speedType == 0){
            mInDomeAutoMove = false;
        }else{
            float speed = INDOME_AUTOMOVE_SPEED_1_Dx;
            mInDomeAutoMove = true;
            // A nonzero speed type outside 1 to 3 still starts the loop, using the previous
            // mIndomeOffset and mDelayTime.
            switch (speedType){
                case 1:
                    speed = INDOME_AUTOMOVE_SPEED_1_Dx;
                    mIndomeOffset = moveLeft ? speed : -speed;
                    mDelayTime = 20;
                    break;
                case 2:
                    speed = INDOME_AUTOMOVE_SPEED_2_Dx;
                    mIndomeOffset = moveLeft ? speed : -speed;
                    mDelayTime = 20;
                    break;
                case 3:
                    speed = INDOME_AUTOMOVE_SPEED_3_Dx;
                    mIndomeOffset = moveLeft ? speed : -speed;
                    mDelayTime = 20;
                    break;
            }
            mInternalHandler.postDelayed(mAutoMoveInDomeMode_X,mDelayTime);
        }
    }
}
