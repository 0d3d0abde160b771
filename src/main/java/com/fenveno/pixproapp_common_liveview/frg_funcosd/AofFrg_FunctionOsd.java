/*
 * Draws the camera live-view overlay: status icons, flash, touch-focus and aperture/shutter
 * controls, quick mode buttons, option lists for white balance, self-timer, ISO and mode, a
 * draggable value bar for EV, shutter and aperture, and a level indicator. Parameter and
 * device-state bundles arrive through requestToDo (ids 10 and 11) or are pulled in onStart, then
 * fall through switch chains into the Aof_UpdateUI_* drawers. Taps become request bundles sent to
 * the host's request_ActivityToDo; stored camera values such as mCurWBValue or mTouchFocusOn
 * change only when a bundle comes back. mCurFuncSetState records the open setting panel and gates
 * what most drawers show.
 */
package com.fenveno.pixproapp_common_liveview.frg_funcosd;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.Aof_CommonUtilities;
import com.fenveno.pixproapp_common_liveview.Aof_LogCat;
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;
import com.fenveno.pixproapp_common_liveview.IRequest_FragmentToDo;
import com.fenveno.pixproapp_common_liveview.resourece_map.Aof_ResManager;

/**
 * A single shared instance lives in a static field and is handed out by getInstance. Implementing
 * IRequest_FragmentToDo lets the host activity push updates into requestToDo once onStart has
 * registered this fragment through registLVCallBack; onStop unregisters it, so pushes only arrive
 * between those two calls.
 */
public class AofFrg_FunctionOsd extends Fragment implements IRequest_FragmentToDo
{
    /**
     * Shared instance returned by getInstance. Both delInstance and onDestroy reset it to null, so
     * the next getInstance call builds a fresh fragment with fresh arguments instead of reusing
     * one whose view is gone.
     */
    private static AofFrg_FunctionOsd mAofFrg_FunctionOsd = null;
    /**
     * An empty public constructor lets the system re-create the fragment; normal creation goes
     * through getInstance, which also sets the arguments that onCreateView needs.
     */
    public AofFrg_FunctionOsd()
    {
    }
    /**
     * On the first call the support list is stored in the fragment arguments under the key that
     * onCreateView reads back. On later calls the existing instance is reused and the list goes
     * straight to Aof_UpdateSupportState; the stored argument keeps the value from the first call,
     * and onCreateView applies that stored value again whenever the view is rebuilt.
     */
    public static AofFrg_FunctionOsd getInstance(long OsdSupportList)
    {
        if(null == mAofFrg_FunctionOsd)
        {
            mAofFrg_FunctionOsd = new AofFrg_FunctionOsd();
            Bundle fragmentInfo = new Bundle();
            fragmentInfo.putLong("aofFrg.parameter.supportlist.value", OsdSupportList);
            mAofFrg_FunctionOsd.setArguments(fragmentInfo);
        }
        else
        {
            mAofFrg_FunctionOsd.Aof_UpdateSupportState(OsdSupportList);
        }
        return mAofFrg_FunctionOsd;
    }
    /**
     * Only drops the static reference; it does not detach or destroy a fragment that is still
     * attached, which keeps working through whatever references the host holds.
     */
    public static void delInstance()
    {
        mAofFrg_FunctionOsd = null;
    }
    //==========================================================================
    // Utilities of OSD support
    private void Aof_UpdateSupportState(long supportList)
    {
        // Picks one of three fixed flag sets from the low bits. Bit value 1 is tested first, so a
        // list with both bits set (3) gets the first set: level sensor and unfold mode on, touch
        // focus and quick functions off, mIsDV136Model true. Value 2 alone gets quick functions
        // and mIsDV122Model. Any list with neither bit, such as 0 or 4, gets touch focus and quick
        // functions with both model flags false.
        if((supportList & 1) > 0)
        {
            mIsSupportLevelSensor = true;
            mIsSupportTouchFocus = false;
            mIsSupportUnfoldMode = true;
            mIsSupportQuickFunc = false;
            mIsDV136Model = true;
            mIsDV122Model = false;
        }
        else if((supportList & 2) > 0)
        {
            mIsSupportLevelSensor = false;
            mIsSupportTouchFocus = false;
            mIsSupportUnfoldMode = false;
            mIsSupportQuickFunc = true;
            mIsDV136Model = false;
            mIsDV122Model = true;
        }
        else
        {
            mIsSupportLevelSensor = false;
            mIsSupportTouchFocus = true;
            mIsSupportUnfoldMode = false;
            mIsSupportQuickFunc = true;
            mIsDV136Model = false;
            mIsDV122Model = false;
        }
    }
    //==========================================================================
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Aof_LogCat.lifeCycle_Log(TAG, "onAttach");

        mContext=context;
        try
        {
            // The host must implement IRequest_ActivityToDo; the cast fails here with a message
            // naming the host, rather than later in onStart, where mCallback is first used for
            // registration and for pulling the initial bundles.
            mCallback = (IRequest_ActivityToDo)context;
            mContext=context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                    + " must implement IRequest_ActivityToDo");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Aof_LogCat.lifeCycle_Log(TAG, "onCreate");
    }
    /**
     * Inflates the overlay layout, caches every view in a field, wires all listeners and applies
     * the support flags. The fragment needs arguments holding the support list, which getInstance
     * sets; a fragment made with the bare constructor has no arguments, so getArguments() returns
     * null before getLong. Every field assigned here is used by onStart, which the Fragment
     * lifecycle runs afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Aof_LogCat.lifeCycle_Log(TAG, "onCreateView");

        // Initialize OSD main resource
        View ViewObj = inflater.inflate(R.layout.pixproapp_common_lv_frgui_function_osd, container, false);
        mOsdMain= (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_main);
        mTopGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_top_group);
        mOpenSlideMenu = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_openslidmenu);
        mOpenOptionMenu = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_openfuncmenu);
        mCloseOptionMenu = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_closefuncmenu);
        mBatteryState = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_battery_state);
        // Initialize capture mode resource
        mStillModeStateGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_stillmode_status_group);
        mStillModeCsSize = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_stillmode_status_cssize);
        mStillModeCsCapacity = (TextView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_stillmode_status_cap_capacity);

        // Initialize movie mode resource
        mMovieModeStateGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_moviemode_status_group);
        mMovieModeMovieSize = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_stillmode_status_moviesize);
        mMovieModeMovieCapacity = (TextView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_stillmode_status_movie_capacity);
        mMovieModeAspectRatio = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_stillmode_status_movie_aspectratio);
        mMovieModeFrameRate = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_stillmode_status_movie_framerate);

        mOpModeIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_opmode);
        mFlashGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_flash_group);
        mFlashIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_flash_icon);
        mFlashContent = (TextView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_flash_content);
        mTouchFocusGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_touchfocus_group);
        mTouchFocusIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_touchfocus_icon);
        mTouchFocusContent = (TextView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_touchfocus_content);
        mAperture_ShutterGroup = (LinearLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_aperture_shutter_group);
        mApertureContent = (TextView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_apertur_content);
        mShutterContent = (TextView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_shutter_content);
        mQuickToCapMode = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_quicktocap_mode);
        mQuickToRec = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_quicktorec);
        // Initialize resource about Mode list
        mOpModeLstGroup = (FrameLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_opmodelist_group);
        mOpModeLstMain_P = (ScrollView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_opmodelist_portrait_main);
        mOpModeLstMain_L = (HorizontalScrollView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_opmodelist_landspcape_main);
        mOpModeLstContainer_P = (LinearLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_opmodelist_portrait_container);
        mOpModeLstContainer_L = (LinearLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_opmodelist_landspcape_container);
        // Initialize option menu resource
        mOptionFuncGroup = (LinearLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_group);
        // Initialize white balance for option menu
        mWBOptionFuncGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_wb_group);
        mWBOptionFuncCurIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_wb_current_value);
        mWBLstMain = (HorizontalScrollView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_wb_list_group);
        mWBLstContainer = (LinearLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_wb_list_container);
        // Initialize self time for option menu
        mSelfTimeOptionFuncGroup= (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_selftime_group);
        mSelfTimeOptionFuncCurIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_selftime_current_value);
        mSelfTimeLstMain = (HorizontalScrollView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_selftime_list_group);
        mSelfTimeLstContainer = (LinearLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_selftime_list_container);
        // Initialize ISO for option menu
        mISOOptionFuncGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_iso_group);
        mISOOptionFuncCurIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_iso_current_value);
        mISOLstMain = (HorizontalScrollView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_iso_list_group);
        mISOLstContainer = (LinearLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_iso_list_container);
        // Initialize EV for option menu
        mEVOptionFuncGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_ev_group);
        mEVOptionFuncCurIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_ev_current_value);
        // Initialize for option bar
        mOptionBarGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionbar_group);
        mOptionBarMaxIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionbar_max);
        mOptionBarMinIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionbar_min);
        mOptionBarContentGroup = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionbar_value_group);
        mOptionBarPreValueContent = (TextView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionbar_down_value);
        mOptionBarCurValueContent = (TextView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionbar_cur_value);
        mOptionBarNextValueContent = (TextView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionbar_top_value);
        // No SD Card Icon
        mNoSDCardIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_nosdcard);
        // Hidden until Aof_UpdateUI_StorageType sees a storage type other than 1 and starts the
        // blinking animation.
        mNoSDCardIcon.setVisibility(View.INVISIBLE);
        // Level Sensor for new expectation
        mDV136GSensorX_Axis = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_horizontal_axis);
        mDV136GSensorY_Axis = (RelativeLayout)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_vertical_axis);
        mDV136GSensorDotX = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_dot_x);
        mDV136GSensorDotY = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_dot_y);
        mDV136GSensorX_Content = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_horizontal_content);
        mDV136GSensorY_Content = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_vertical_content);
        // The level indicator starts hidden; only a parameter bundle that reports the sensor on
        // while the unfold mode is 6 shows it, through Aof_UpdateUI_ShowLevelSensor.
        Aof_UpdateUI_HideNewLevelSensor();
        mEISorOISIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_eis_or_ois);
        mColorFilterIcon = (ImageView)ViewObj.findViewById(R.id.pixproapp_lv_frgui_funcosd_colorfilter);
        // Assign EVENT for aperture&shutter
        mApertureContent.setOnTouchListener(mAperture_shutterOnTouch);
        mShutterContent.setOnTouchListener(mAperture_shutterOnTouch);
        mShutterContent.setOnClickListener(mShutterIconOnClick);
        mApertureContent.setOnClickListener(mApertureIconOnClick);
        // Event for top menu
        mTouchFocusGroup.setOnClickListener(mTouchFocusOnClick);
        mFlashGroup.setOnClickListener(mToSetFlash);
        mQuickToCapMode.setOnClickListener(mToQuickSwitchCap);
        mQuickToRec.setOnClickListener(mToQuickStartRec);
        // Event for option menu
        mOpModeIcon.setOnClickListener(mOpModeIconOnClick);
        mOpenOptionMenu.setOnClickListener(mOpenOptionMenuOnClick);
        mCloseOptionMenu.setOnClickListener(mCloseOptionMenuOnClick);
        mWBOptionFuncCurIcon.setOnClickListener(mWBIconOnClick);
        mSelfTimeOptionFuncCurIcon.setOnClickListener(mSelfTimeIconOnClick);
        mISOOptionFuncCurIcon.setOnClickListener(mISOIconOnClick);
        mEVOptionFuncCurIcon.setOnClickListener(mEVIconOnClick);
        // Event for option bar
        mOptionBarGroup.setOnTouchListener(mOnOptionBarGroupTouch);
        // Open slide menu
        mOpenSlideMenu.setOnClickListener(mOpenSlideMenuOnClick);
        // Event for mode list
        mOpModeLstMain_P.setOnTouchListener(mOptionContainerOnTouch);
        mOpModeLstMain_L.setOnTouchListener(mOptionContainerOnTouch);
        mWBLstMain.setOnTouchListener(mOptionContainerOnTouch);
        mSelfTimeLstMain.setOnTouchListener(mOptionContainerOnTouch);
        mISOLstMain.setOnTouchListener(mOptionContainerOnTouch);
        // Obtain support attribute
        long supportList = getArguments().getLong("aofFrg.parameter.supportlist.value");
        Aof_UpdateSupportState(supportList);
        return ViewObj;
    }
    /**
     * Runs setup in a fixed order: mIsTable must be read before Aof_ReLocateUIPosition, which
     * branches on it; then the fragment is registered for pushes, the Handler used by the option
     * timeout is created, touch-focus state, a full parameter bundle and a full device-state
     * bundle are pulled from the host, and the overlay is redrawn. The touch-focus reply is used
     * without a null check, so the host must always return a bundle for that request.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Aof_LogCat.lifeCycle_Log(TAG, "onStart");
        // Cached because the layout method, the list builders, the list display and onResume all
        // branch on it.
        mIsTable = getResources().getBoolean(R.bool.isTablet);
        Aof_ReLocateUIPosition();
        mCallback.registLVCallBack(this);
        // A new Handler on the thread running onStart each time; onStop removes everything posted
        // to it, so a timeout scheduled before stopping never fires afterwards.
        mInternalHandler = new Handler();
        // Get the state of touch focus
        mTouchFocusOn = mCallback.request_ActivityToDo(-2147480591,null,null).getBoolean("aofFrg.touchfocus.enable.state");
        // Update MIU feature information
        Bundle Feaure_Info = mCallback.request_ActivityToDo(-2147480831,null,null);
        // When the returned bundle carries info id 0, Aof_UpdateParameterInfo falls through every
        // case and refreshes all stored parameters; a null reply leaves the defaults declared at
        // the end of the class.
        if(null != Feaure_Info)
            Aof_UpdateParameterInfo(Feaure_Info);
        // Update MIU state information
        Bundle state_info=mCallback.request_ActivityToDo(-2147480830,null,null);
        // Same pattern for device state: id 0 walks every state case from battery to level-sensor
        // angle.
        if(null != state_info)
            Aof_UpdateDeviceStateInfo(state_info);
        // Redraws from the fields just refreshed; it must follow both updates so visibility
        // decisions use the current op mode and enable flags.
        Aof_UpdateUI_EnableSupportUI();
        // Restore the function setting state kept before stop
        if(FUNC_MENU_STATE.NONE != mCurFuncSetState)
        {
            // The saved state is cleared to NONE before re-entering, because
            // Aof_UpdateUI_EnterFuncSetState would otherwise run Aof_UpdateUI_BackFuncSetState on
            // it first. The top controls are hidden, the same panel reopened and the function menu
            // hidden, the same three steps requestToDo uses for the open ids such as 105.
            FUNC_MENU_STATE state = mCurFuncSetState;
            mCurFuncSetState = FUNC_MENU_STATE.NONE;
            Aof_UpdateUI_InFuncMenuSettingState(false);
            Aof_UpdateUI_EnterFuncSetState(state);
            Aof_UpdateUI_FuncMenuState(false);
        }
    }
    /**
     * Chooses the slide-menu image from the layout direction: phones in right-to-left layouts get
     * the mirrored image, while tablets always get the default one whatever the direction.
     * screenLayout is masked with SCREENLAYOUT_LAYOUTDIR_MASK because that field packs size,
     * length and direction bits together.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Aof_LogCat.lifeCycle_Log(TAG, "onResume");

        int layoutDirection = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK;
        boolean isRtL;
        isRtL = (layoutDirection == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) ? true : false ;
        if(!mIsTable) {
            if(isRtL) {
                mOpenSlideMenu.setImageResource(R.drawable.pixproapp_common_lv_only_slidemenu_rtl_click);
            }
            else {
                mOpenSlideMenu.setImageResource(R.drawable.pixproapp_common_lv_only_slidemenu_click);
            }
        }
        else {
            mOpenSlideMenu.setImageResource(R.drawable.pixproapp_common_lv_only_slidemenu_click);
        }
    }
    /**
     * Positions are rebuilt for the new orientation. An open mode list is rebuilt as well, because
     * its items were added to either the portrait or the landscape container and sized along that
     * axis, and then shown again so the matching scroll view is the visible one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Aof_LogCat.lifeCycle_Log(TAG, "onConfigurationChanged");
        Aof_ReLocateUIPosition();
        if(FUNC_MENU_STATE.OPMODE == mCurFuncSetState)
        {
            if(mIsDV136Model)
                Aof_UpdateUI_CreateOpModeList_DV136();
            else
                Aof_UpdateUI_CreateOpModeList();
            Aof_UpdateUI_ShowOpModeList();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        Aof_LogCat.lifeCycle_Log(TAG, "onPause");
    }
    @Override
    public void onStop()
    {
        super.onStop();
        Aof_LogCat.lifeCycle_Log(TAG, "onStop");
        // Before unregistering, the fragment sends itself request 102, which shows the overlay
        // unless recording, and 21, which closes any open setting panel, restores the top controls
        // and leaves mCurFuncSetState at NONE. Unregistering then stops host pushes, and clearing
        // the Handler drops a pending option timeout.
        requestToDo(102,null,null);
        requestToDo(21,null,null);
        mCallback.unRegistLVCallBack(this);
        // Remove all message
        mInternalHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onDestroy()
    {
        Aof_LogCat.lifeCycle_Log(TAG, "GonDestroy");

        // Reset the static instance
        mAofFrg_FunctionOsd = null;

        super.onDestroy();
    }
    @Override
    public void onDetach()
    {
        Aof_LogCat.lifeCycle_Log(TAG, "onDetach");
        super.onDetach();
    }
    //======================================================================
    // Private function :function in fragment
    private void Aof_ReLocateUIPosition()
    {
        // Builds new LayoutParams for every movable control from dimension resources on each call,
        // so nothing from the previous orientation survives. Tablets use one start/bottom
        // arrangement in both orientations and only change the level-indicator margins; phones put
        // flash, aperture/shutter and touch focus at the start edge in landscape and at the end
        // edge in portrait, mirroring the mode icon and quick buttons. The mode icon is
        // repositioned only on phones.
        int screenLayout = getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams flashGroupLayoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.pixproapp_common_lv_flash_width), (int)getResources().getDimension(R.dimen.pixproapp_common_lv_flash_height));
        RelativeLayout.LayoutParams apertureGroupLayoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_width), (int)getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_height));
        RelativeLayout.LayoutParams touchFoucsGroupLayoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_width), (int)getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_height));
        RelativeLayout.LayoutParams optionModeGroupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams quickContentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams optionBarGroupLayoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.pixproapp_common_lv_optionbar_group_width), (int)getResources().getDimension(R.dimen.pixproapp_common_lv_optionbar_group_height));
        // The horizontal axis takes the intrinsic size of the bar image; the vertical axis swaps
        // width and height so the same image fits the rotated bar, e.g. a 300x20 image gives
        // 300x20 and 20x300.
        int xItemWidth = getResources().getDrawable(R.drawable.level_bar_h).getIntrinsicWidth();
        int xItemHeight = getResources().getDrawable(R.drawable.level_bar_h).getIntrinsicHeight();
        RelativeLayout.LayoutParams horizontalAxisLayoutParams = new RelativeLayout.LayoutParams(xItemWidth, xItemHeight);
        RelativeLayout.LayoutParams verticalAxisLayoutParams = new RelativeLayout.LayoutParams(xItemHeight, xItemWidth);
        RelativeLayout.LayoutParams horizontalDotLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams verticalDotLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(mIsTable)
        {
            flashGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            flashGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // setMargins writes left and right; the extra setMarginStart stores the same amount as
            // a relative margin, so the gap stays on the start side when the layout direction is
            // right-to-left.
            flashGroupLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_flash_L_margin_L), 0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_flash_L_margin_B));
            flashGroupLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_flash_L_margin_L));
            mFlashGroup.setLayoutParams(flashGroupLayoutParams);
            apertureGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            apertureGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            apertureGroupLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_L_margin_L), 0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_L_margin_B));
            apertureGroupLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_L_margin_L));
            mAperture_ShutterGroup.setLayoutParams(apertureGroupLayoutParams);
            quickContentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            quickContentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Half of the screen height plus 72dp
            int dialogHeight = getResources().getDisplayMetrics().heightPixels / 2;
            // Example: heightPixels 1600 gives 800; densityDpi 320 gives 320*72/160 = 144 px; the
            // quick buttons get a 944 px top margin. Multiplying before dividing means integer
            // truncation happens only once, at the end; 240 dpi gives 108.
            int dpi = getResources().getDisplayMetrics().densityDpi * 72 / 160;
            dialogHeight = dialogHeight+dpi;
            quickContentLayoutParams.setMargins(0, dialogHeight, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_quickfuction_L_margin_R), 0);
            quickContentLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_quickfuction_L_margin_R));
            mQuickToCapMode.setLayoutParams(quickContentLayoutParams);
            // Both quick buttons share one LayoutParams object and so one position;
            // Aof_UpdateUI_QuickFuncState never leaves both visible, so they do not overlap on
            // screen.
            mQuickToRec.setLayoutParams(quickContentLayoutParams);
            optionBarGroupLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            optionBarGroupLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mOptionBarGroup.setLayoutParams(optionBarGroupLayoutParams);
            // Relocate for DV136 Level Sensor
            horizontalAxisLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Tablets centre the horizontal axis at the bottom and pick its bottom margin by
            // orientation; the vertical axis is centred at the start edge with an
            // orientation-specific start margin.
            horizontalAxisLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (screenLayout == Configuration.ORIENTATION_LANDSCAPE)
            {
                horizontalAxisLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.dv136_ls_x_axis_L_B);
            }
            else
            {
                horizontalAxisLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.dv136_ls_x_axis_P_B);
            }
            verticalAxisLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            verticalAxisLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (screenLayout == Configuration.ORIENTATION_LANDSCAPE)
            {
                verticalAxisLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.dv136_ls_y_axis_L_L));
            }
            else
            {
                verticalAxisLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.dv136_ls_y_axis_P_L));
            }

            // Labels are placed relative to the axis views by id: the horizontal label to the
            // start of the horizontal axis and top-aligned with it, the vertical label
            // start-aligned and below the vertical axis. RelativeLayout rules resolve only against
            // siblings, so these views must share a parent with the axes.
            horizontalDotLayoutParams.addRule(RelativeLayout.START_OF, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_horizontal_axis);
            horizontalDotLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_horizontal_axis);
            verticalDotLayoutParams.addRule(RelativeLayout.ALIGN_START, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_vertical_axis);
            verticalDotLayoutParams.addRule(RelativeLayout.BELOW, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_vertical_axis);
            mDV136GSensorX_Axis.setLayoutParams(horizontalAxisLayoutParams);
            mDV136GSensorY_Axis.setLayoutParams(verticalAxisLayoutParams);
            mDV136GSensorX_Content.setLayoutParams(horizontalDotLayoutParams);
            mDV136GSensorY_Content.setLayoutParams(verticalDotLayoutParams);

            // On tablets touch focus stays at the top start corner in both orientations.
            touchFoucsGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            touchFoucsGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            touchFoucsGroupLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_L_margin_L), (int) getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_L_margin_T), 0, 0);
            touchFoucsGroupLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_L_margin_L));
            mTouchFocusGroup.setLayoutParams(touchFoucsGroupLayoutParams);

        }
        else
        {
            if (screenLayout == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Phone landscape: the start-side controls use the landscape dimensions, the mode
                // icon and quick buttons sit at the bottom end, and the option bar at the bottom
                // start.
                flashGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                flashGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                flashGroupLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_flash_L_margin_L), 0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_flash_L_margin_B));
                flashGroupLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_flash_L_margin_L));
                apertureGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                apertureGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                apertureGroupLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_L_margin_L), 0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_L_margin_B));
                apertureGroupLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_L_margin_L));
                touchFoucsGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                touchFoucsGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                touchFoucsGroupLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_L_margin_L), (int) getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_L_margin_T), 0, 0);
                touchFoucsGroupLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_L_margin_L));
                optionModeGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                optionModeGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                optionModeGroupLayoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_L_margin_R), (int) getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_L_margin_B));
                optionModeGroupLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_L_margin_R));
                quickContentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                quickContentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                quickContentLayoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_quickfuction_L_margin_R), (int) getResources().getDimension(R.dimen.pixproapp_common_lv_quickfuction_L_margin_B));
                quickContentLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_quickfuction_L_margin_R));
                optionBarGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                optionBarGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                optionBarGroupLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_optionbar_group_L_margin_L), 0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_optionbar_group_L_margin_B));
                optionBarGroupLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_optionbar_group_L_margin_L));

                horizontalAxisLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                horizontalAxisLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                horizontalAxisLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.dv136_ls_x_axis_L_B);
                verticalAxisLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                verticalAxisLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                verticalAxisLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.dv136_ls_y_axis_L_L));

                horizontalDotLayoutParams.addRule(RelativeLayout.START_OF, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_horizontal_axis);
                horizontalDotLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_horizontal_axis);
                verticalDotLayoutParams.addRule(RelativeLayout.ALIGN_START, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_vertical_axis);
                verticalDotLayoutParams.addRule(RelativeLayout.BELOW, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_vertical_axis);


            }
            else
            {
                // Phone portrait mirrors landscape: flash, aperture/shutter and touch focus move
                // to the end edge, the mode icon and quick buttons to the start edge, and the
                // vertical level axis to the end edge with its own end margin.
                flashGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                flashGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                flashGroupLayoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_flash_P_margin_R), (int) getResources().getDimension(R.dimen.pixproapp_common_lv_flash_P_margin_B));
                flashGroupLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_flash_P_margin_R));
                apertureGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                apertureGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                apertureGroupLayoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_P_margin_R), (int) getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_P_margin_B));
                apertureGroupLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_P_margin_R));
                touchFoucsGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                touchFoucsGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                touchFoucsGroupLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_P_margin_T), (int) getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_P_margin_R), 0);
                touchFoucsGroupLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.pixproapp_common_lv_touchfocus_P_margin_R));
                optionModeGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                optionModeGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                optionModeGroupLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_P_margin_L), 0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_P_margin_B));
                optionModeGroupLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_P_margin_L));
                quickContentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                quickContentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                quickContentLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_quickfuction_P_margin_L), 0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_quickfuction_P_margin_B));
                quickContentLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_quickfuction_P_margin_L));
                optionBarGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                optionBarGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                optionBarGroupLayoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_optionbar_group_P_margin_L), 0, 0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_optionbar_group_P_margin_B));
                optionBarGroupLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.pixproapp_common_lv_optionbar_group_P_margin_L));

                horizontalAxisLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                horizontalAxisLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                horizontalAxisLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.dv136_ls_x_axis_P_B);
                verticalAxisLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                verticalAxisLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                verticalAxisLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.dv136_ls_y_axis_P_R));

                horizontalDotLayoutParams.addRule(RelativeLayout.START_OF, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_horizontal_axis);
                horizontalDotLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_horizontal_axis);
                verticalDotLayoutParams.addRule(RelativeLayout.ALIGN_START, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_vertical_axis);
                verticalDotLayoutParams.addRule(RelativeLayout.BELOW, R.id.pixproapp_lv_frgui_funcosd_dv136_g_sensor_vertical_axis);
            }
            // Applied once after either phone branch; the tablet branch applies its own params
            // inline and never touches the mode icon's params.
            mFlashGroup.setLayoutParams(flashGroupLayoutParams);
            mAperture_ShutterGroup.setLayoutParams(apertureGroupLayoutParams);
            mTouchFocusGroup.setLayoutParams(touchFoucsGroupLayoutParams);
            mOpModeIcon.setLayoutParams(optionModeGroupLayoutParams);
            mQuickToCapMode.setLayoutParams(quickContentLayoutParams);
            mQuickToRec.setLayoutParams(quickContentLayoutParams);
            mOptionBarGroup.setLayoutParams(optionBarGroupLayoutParams);


            mDV136GSensorX_Axis.setLayoutParams(horizontalAxisLayoutParams);
            mDV136GSensorY_Axis.setLayoutParams(verticalAxisLayoutParams);
            mDV136GSensorX_Content.setLayoutParams(horizontalDotLayoutParams);
            mDV136GSensorY_Content.setLayoutParams(verticalDotLayoutParams);
        }
    }
    /**
     * Redraws every always-present control from the stored fields without asking the host; onStart
     * calls it after refreshing those fields. The value bar is hidden here because only
     * Aof_UpdateUI_EnterFuncSetState shows it.
     */
    private void Aof_UpdateUI_EnableSupportUI()
    {
        Aof_UpdateUI_TouchFocusState();
        Aof_UpdateUI_QuickFuncState();
        Aof_UpdateUI_ModeStateBarInfo(mCurOpMode);
        Aof_UpdateUI_Flash(mFlashEnable,mCurFlashValue);
        Aof_UpateUI_Aperture_Shutter();
        Aof_UpdateUI_EIS(mEISEnable, mCurEISValue);
        Aof_UpdateUI_ColorFilter(mColorFilterEnable, mCurColorFilterValue);
        mOptionBarGroup.setVisibility(View.INVISIBLE);

    }
    // State ID 0 updates every item, any other ID only its own item
    private void Aof_UpdateDeviceStateInfo(Bundle mDevceStateInfo)
    {
        int InfoID = mDevceStateInfo.getInt("aofFrg.stateid");
        // Cases are ordered so that id 0 enters at the top and falls through every section to the
        // level-sensor case, which always breaks; any other id runs only its section because each
        // section breaks when InfoID is non-zero. Example: id 8 reads only battery usage, id 9
        // only battery state. A bundle with id 0 therefore needs every key, since Bundle getters
        // return 0 or null for absent ones.
        switch(InfoID)
        {
            case 0:
            case 9:
            {
                // Get battery state
                mBatteryCurStateValue = mDevceStateInfo.getInt("aofFrg.state.battertstatus");
                Aof_LogCat.data_i(TAG, "batter state : " + mBatteryCurStateValue);
                // Battery state is stored before the usage section runs, because
                // Aof_UpdateUI_BatteryUsage draws a level only when the stored state is 3.
                Aof_UpdateUI_BatteryState(mBatteryCurStateValue);
                if(0 != InfoID)
                    break;
            }
            case 8:
            {
                // Get battery usage
                mBattertCurUsageValue = mDevceStateInfo.getInt("aofFrg.state.battertusage");
                Aof_LogCat.data_i(TAG, "batter usage : " + mBattertCurUsageValue);
                Aof_UpdateUI_BatteryUsage(mBattertCurUsageValue);
                if(0 != InfoID)
                    break;
            }
            case 10:
            {
                // Get remain record time
                long remainRecordTime = mDevceStateInfo.getLong("aofFrg.state.remainingrecordtime");
                // The remaining time is formatted by SwtichTimeToHHMMSS into the movie capacity
                // text; the remaining shot count below goes into the still capacity text as a
                // plain number.
                mMovieModeMovieCapacity.setText(Aof_CommonUtilities.getCommonUilitesInstance().SwtichTimeToHHMMSS(remainRecordTime));
                if(0 != InfoID)
                    break;
            }
            case 11:
            {
                // get remaining shot number
                long remainShotNumber = mDevceStateInfo.getLong("aofFrg.state.capturenumberofshots");
                mStillModeCsCapacity.setText(String.valueOf(remainShotNumber));
                if(0 != InfoID)
                    break;
            }
            // Flash status is only logged; the flash icon is driven by parameter info id 9.
            case 12:
            {
                // get flash state
                Aof_LogCat.data_i(TAG, "flash state : " + mDevceStateInfo.getLong("aofFrg.state.flashstatus"));
                if(0 != InfoID)
                    break;
            }
            case 13:
            {
                // Stored so Aof_UpdateUI_InFuncMenuSettingState can redraw the no-card icon after
                // a panel closes.
                mStorageType = mDevceStateInfo.getInt("aofFrg.state.storagetype");
                Aof_UpdateUI_StorageType(mStorageType);
                if(0 != InfoID)
                    break;
            }
            case 16:
            {
                long recordRemainingTime = mDevceStateInfo.getLong("aofFrg.state.totalrecordtime");
                // Any total record time of 0 or more hides the whole overlay; -1 or less shows it
                // again. Example: 0 hides, -1 shows.
                if(recordRemainingTime > -1)
                    mOsdMain.setVisibility(View.INVISIBLE);
                else
                    mOsdMain.setVisibility(View.VISIBLE);
                if(0 != InfoID)
                    break;
            }
            case 18:
            {
                // The angle array is read even when the level sensor is unsupported but only drawn
                // when supported; Aof_UpdateUI_GSensorAngle itself ignores a null array.
                long [] angle = mDevceStateInfo.getLongArray("aofFrg.state.gsensorangle");
                if(mIsSupportLevelSensor)
                    Aof_UpdateUI_GSensorAngle(angle);
                break;
            }
            default:
                break;
        }
    }
    // Info ID 0 updates every parameter, any other ID only its own parameter
    private void Aof_UpdateParameterInfo(Bundle aFeature)
    {
        // The first group of ids is accepted but has no section of its own: a non-zero id among
        // them stops at the first break, while id 0 continues into the loop-record section and
        // then down every section to the default label.
        int InfoID=aFeature.getInt("aofFrg.infoid");
        switch(InfoID)
        {
            case 0:
            case 5:
            case 6:
            case 12:
            case 13:
            case 15:
            case 16:
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:
            case 27:
                if(0 != InfoID)
                    break;
            // Section order matters for id 0: the loop value is stored before the op-mode section
            // so mode 8192 draws the new loop icon, and the op mode is stored before the
            // aspect-ratio and EV sections, which both test mCurOpMode.
            case 26:
            {
                mCurLoopRecValue = aFeature.getInt("aofFrg.paravalue.looprecord");
                Aof_UpdateUI_LoopOpMode(mCurLoopRecValue);
                if(0 != InfoID)
                    break;
            }
            case 18:
            {
                // The op mode arrives as a long and is narrowed to int; it then drives the status
                // group swap, the mode icon, quick buttons and touch-focus visibility.
                mCurOpMode = (int) aFeature.getLong("aofFrg.paravalue.opmode");
                Aof_LogCat.data_i(TAG, " op mode : " + mCurOpMode);
                Aof_UpdateUI_ModeStateBarInfo(mCurOpMode);
                Aof_UpdateUI_CapOpMode(mCurOpMode);
                Aof_UpdateUI_QuickFuncState();
                Aof_UpdateUI_TouchFocusState();
                // The separate state flag only enables or disables the mode icon; a disabled icon
                // does not run its click listener, so the mode list cannot be opened.
                if(aFeature.getBoolean("aofFrg.parastate.opmode"))
                    mOpModeIcon.setEnabled(true);
                else
                    mOpModeIcon.setEnabled(false);
                if(0 != InfoID)
                    break;
            }
            case 10:
            {
                Aof_UpdateUI_CapSize(aFeature.getInt("aofFrg.paravalue.cssize"));
                if(0 != InfoID)
                    break;
            }
            case 11:
            {
                Aof_UpdateUI_MovieSize(aFeature.getLong("aofFrg.paravalue.moviesize"));
                if(0 != InfoID)
                    break;
            }
            case 21:
            {
                Aof_UpdateUI_AspectRatio(aFeature.getInt("aofFrg.paravalue.aspectratio.index"));
                if(0 != InfoID)
                    break;
            }
            case 4:
            {
                // Aperture and shutter sections only store values; drawing happens once after the
                // switch for ids 0, 3 and 4, so both halves are laid out together.
                mApertureEnable = aFeature.getBoolean("aofFrg.parastate.aperture");
                mCurApertureValue = aFeature.getInt("aofFrg.paravalue.aperture");
                Aof_LogCat.data_i(TAG, " aperture : " + mCurApertureValue);
                if(0 != InfoID)
                    break;
            }
            case 3:
            {
                mShutterEnable = aFeature.getBoolean("aofFrg.parastate.shutter");
                mCurShutterValue = aFeature.getInt("aofFrg.paravalue.shutter");
                Aof_LogCat.data_i(TAG, " shutter : " + mCurShutterValue);
                if(0 != InfoID)
                    break;
            }
            case 1:
            {
                mCurEVValue = aFeature.getInt("aofFrg.paravalue.ev");
                mEVEnable = aFeature.getBoolean("aofFrg.parastate.ev");
                // For the first model flag set, EV is forced off while the mode is 8192, whatever
                // the bundle says; for id 0 this uses the op mode stored a few sections earlier.
                if(mIsDV136Model && mCurOpMode == 8192)
                    mEVEnable = false;
                Aof_UpdateUI_EV(mEVEnable, mCurEVValue);
                if(0 != InfoID)
                    break;
            }
            case 9:
            {
                mFlashEnable = aFeature.getBoolean("aofFrg.parastate.flash");
                mCurFlashValue = aFeature.getInt("aofFrg.paravalue.flash");
                Aof_UpdateUI_Flash(mFlashEnable,mCurFlashValue);
                Aof_LogCat.data_i(TAG, " flash : " + mCurFlashValue);
                if(0 != InfoID)
                    break;
            }
            case 2:
            {
                mCurISOValue = aFeature.getInt("aofFrg.paravalue.iso");
                mISOEnable = aFeature.getBoolean("aofFrg.parastate.iso");
                Aof_UpdateUI_ISO(mISOEnable, mCurISOValue);
                Aof_LogCat.data_i(TAG, " ISO : " + mCurISOValue);
                if(0 != InfoID)
                    break;
            }
            case 29:
            {
                if(mIsSupportLevelSensor)
                {
                    // Any non-zero value turns the indicator on. For id 0 this section runs before
                    // the unfold-mode section, so the indicator is drawn with the old unfold mode
                    // first and redrawn with the new one further down.
                    mIsLevelSensorOn = (0 != aFeature.getInt("aofFrg.paravalue.notify.gsensor") ? true : false);
                    Aof_UpdateUI_ShowLevelSensor(mCurUnfoldMode,mIsLevelSensorOn);
                }
                if(0 != InfoID)
                    break;
            }
            // Id 20 is logged only.
            case 20:
                Aof_LogCat.data_i(TAG, " ASCN : " + aFeature.getInt("aofFrg.paravalue.ascn"));
                if(0 != InfoID)
                    break;
            case 17:
            {
                mCurSelfTimeValue = aFeature.getInt("aofFrg.paravalue.selfcap");
                mSelfTimeEnable = aFeature.getBoolean("aofFrg.parastate.selfcap");
                Aof_UpdateUI_SelfTime(mSelfTimeEnable, mCurSelfTimeValue);
                if(0 != InfoID)
                    break;
            }
            // Id 7 has no section; for id 0 it simply continues.
            case 7:
                if(0 != InfoID)
                    break;
            case 28:
            {
                // Without unfold-mode support mCurUnfoldMode keeps its default of 6, the value
                // Aof_UpdateUI_ShowLevelSensor needs before it will show the indicator.
                if(mIsSupportUnfoldMode)
                {
                    mCurUnfoldMode = aFeature.getInt("aofFrg.paravalue.unfoldmode");
                    Aof_UpdateUI_ShowLevelSensor(mCurUnfoldMode,mIsLevelSensorOn);
                }
                if(0 != InfoID)
                    break;
            }
            case 8:
            {
                // White balance arrives as a long and is narrowed; Aof_UpdateUI_WB skips the icon
                // for values of 0 or below.
                mCurWBValue = (int)aFeature.getLong("aofFrg.paravalue.wb");
                mWBEnable = aFeature.getBoolean("aofFrg.parastate.wb");
                Aof_UpdateUI_WB(mWBEnable, mCurWBValue);
                if(0 != InfoID)
                    break;
            }
            // Colour filter and EIS values are stored so the icons can be redrawn by
            // Aof_UpdateUI_InFuncMenuSettingState after a setting panel closes.
            case 14: {
                mColorFilterEnable = aFeature.getBoolean("aofFrg.parastate.color.filter");
                mCurColorFilterValue = aFeature.getLong("aofFrg.paravalue.color.filter");
                Aof_UpdateUI_ColorFilter(mColorFilterEnable, mCurColorFilterValue);
                Aof_LogCat.data_i(TAG, "mColorFilterEnable : " + mColorFilterEnable + " mCurColorFilterValue :" + mCurColorFilterValue);
                if(0 != InfoID)
                    break;
            }
            case 30: {
                mEISEnable = aFeature.getBoolean("aofFrg.parastate.time.eis.mode");
                mCurEISValue = aFeature.getLong("aofFrg.paravalue.time.eis.mode");
                Aof_UpdateUI_EIS(mEISEnable, mCurEISValue);
                Aof_LogCat.data_i(TAG, "mEISEnable : " + mEISEnable + " mCurEISValue :" + mCurEISValue);
                if(0 != InfoID)
                    break;
            }
            // Id 0 reaches the default label by falling through the last section and is not
            // logged; only unmatched non-zero ids are.
            default:
                if(0 != InfoID)
                    Aof_LogCat.data_e(TAG, "Unknow Info ID ...");
                break;
        }
        // Runs after the switch so the aperture/shutter group is redrawn once with both values in
        // place, whichever of the two arrived.
        if(0 == InfoID
                || 3 == InfoID
                || 4 == InfoID)
        {
            Aof_UpateUI_Aperture_Shutter();
        }

    }

    /**
     * States 1 and 2 set fixed images; 3 hands over to the usage drawer; any other id leaves the
     * current image.
     */
    private void Aof_UpdateUI_BatteryState(int statusID)
    {
        switch(statusID)
        {
            case 1:
                mBatteryState.setImageResource(R.drawable.commonapp_usb_charging);
                break;
            case 3:
                Aof_UpdateUI_BatteryUsage(mBattertCurUsageValue);
                break;
            case 2:
                mBatteryState.setImageResource(R.drawable.commonapp_usb_charge_full);
                break;
        }
    }
    /**
     * Only state 3 draws a level, and only the exact values 100, 75, 50, 25 and 0 change the
     * image; a value such as 60 leaves the previous image in place.
     */
    private void Aof_UpdateUI_BatteryUsage(int batteryValue)
    {
        if(3 == mBatteryCurStateValue)
        {
            switch(batteryValue)
            {
                case 100:
                    mBatteryState.setImageResource(R.drawable.commonapp_battery01);
                    break;
                case 75:
                    mBatteryState.setImageResource(R.drawable.commonapp_battery02);
                    break;
                case 50:
                    mBatteryState.setImageResource(R.drawable.commonapp_battery02);
                    break;
                case 25:
                    mBatteryState.setImageResource(R.drawable.commonapp_battery03);
                    break;
                case 0:
                    mBatteryState.setImageResource(R.drawable.commonapp_battery04);
                    break;
            }
        }
    }
    /**
     * Builds the fixed three-item mode list for the first model flag set without asking the host.
     * Each item carries its mode value as a tag for mOpModeItemOnClick_DV136. Unlike the general
     * builder it computes no scroll offset, so mOpMode_ScollBar_Offset keeps its previous value
     * when the list is shown.
     */
    private void Aof_UpdateUI_CreateOpModeList_DV136()
    {
        int supportList[] = new int[]{8192, 64, 1};
        // Check current screen layout
        int screenLayout = getResources().getConfiguration().orientation;
        // First form the container and insert the fun item into the container
        mOpModeLstContainer_P.removeAllViews();
        // Both containers are emptied because only one is refilled; old items left in the other
        // would appear after a rotation.
        mOpModeLstContainer_L.removeAllViews();
        int iconWidthHeight = getResources().getDrawable(R.drawable.commonapp_hover_shoot).getIntrinsicWidth();
        int multiWidthHeight = ((int)getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap)*2);
        // Size along the list axis is three icons plus two gaps, e.g. icon 60 px and gap 10 px
        // gives 200 px. The icon size comes from one drawable's width and is used for every item.
        int sumWidthHeight =  iconWidthHeight*3+multiWidthHeight;
        RelativeLayout.LayoutParams modeLstItemLayoutParams;
        LinearLayout modeLstContainer = null;
        // Phones in portrait get a vertical list at the bottom start corner with the computed
        // height; every other case gets a horizontal list at the bottom end with the computed
        // width.
        if((screenLayout == Configuration.ORIENTATION_PORTRAIT)
                && !mIsTable)
        {
            modeLstContainer = mOpModeLstContainer_P;
            modeLstItemLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, sumWidthHeight);
            modeLstItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            modeLstItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            modeLstItemLayoutParams.setMargins((int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_P_margin_L), 0, 0, (int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_P_margin_B));
            modeLstItemLayoutParams.setMarginStart((int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_P_margin_L));

        }
        else
        {
            modeLstContainer = mOpModeLstContainer_L;
            modeLstItemLayoutParams=new RelativeLayout.LayoutParams(sumWidthHeight, RelativeLayout.LayoutParams.WRAP_CONTENT);
            modeLstItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            modeLstItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            modeLstItemLayoutParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_L_margin_R), (int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_L_margin_B));
            modeLstItemLayoutParams.setMarginEnd((int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_L_margin_R));

        }
        mOpModeLstGroup.setLayoutParams(modeLstItemLayoutParams);
        // Update background
        if((screenLayout == Configuration.ORIENTATION_PORTRAIT)
                && !mIsTable)
        {
            mOpModeLstGroup.setBackgroundResource(Aof_ResManager.getInstance().getIcon_OptionListVerticalBg(3));
        }
        else
        {
            mOpModeLstGroup.setBackgroundResource(Aof_ResManager.getInstance().getIcon_OptionListHorizontalBg(3));
        }
        int index = 0;
        // The first item has no gap; later items get the gap on the top in a vertical list or on
        // the left in a horizontal one.
        for(index = 0; index<3; index++)
        {
            ImageView item=new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(index==0)
                layoutParams.setMargins(0, 0, 0, 0);
            else {
                if((screenLayout == Configuration.ORIENTATION_PORTRAIT)
                        && !mIsTable)
                    layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap), 0, 0);
                else
                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap), 0, 0, 0);
            }
            item.setTag(supportList[index]);
            item.setOnClickListener(mOpModeItemOnClick_DV136);
            switch(index)
            {
                case 0:
                    if(8192 == mCurOpMode)
                    {
                        item.setImageResource(Aof_ResManager.getInstance().getIcon_OpmodeFocusOption(8192));
                    }
                    else
                    {
                        item.setImageResource(Aof_ResManager.getInstance().getIcon_OpmodeOption(8192));
                    }
                    break;
                case 1:
                    if(64 == mCurOpMode)
                    {
                        item.setImageResource(Aof_ResManager.getInstance().getIcon_OpmodeFocusOption(64));
                    }
                    else
                    {
                        item.setImageResource(Aof_ResManager.getInstance().getIcon_OpmodeOption(64));
                    }
                    break;
                // The third item, tagged 1, uses one of two images depending on whether the
                // current mode is 64 or 8192; the first two items use the focused image when they
                // match the current mode.
                case 2:
                    if(64 == mCurOpMode
                            || 8192 == mCurOpMode)
                    {
                        item.setImageResource(R.drawable.pixproapp_common_lv_opmode_option_auto_click);
                    }
                    else
                    {
                        item.setImageResource(R.drawable.commonapp_hover_shoot);
                    }
                    break;
            }
            modeLstContainer.addView(item, layoutParams);
        }
    }
    private void Aof_UpdateUI_CreateOpModeList()
    {
        // Fixed display order of all known modes; an item appears only if it is the current mode
        // or shares a bit with the mask built from the host's visible list.
        int supportList[] = new int[]{128, 1024, 512,
                2048, 4096, 8192, 2,
                4, 8, 1, 16,
                64, 32};
        // Check current screen layout
        int screenLayout = getResources().getConfiguration().orientation;
        // First form the container and insert the fun item into the container
        mOpModeLstContainer_P.removeAllViews();
        mOpModeLstContainer_L.removeAllViews();
        // obtain the support opmode list
        Bundle parameter = new Bundle();
        parameter.putInt("aofFrg.infoid", 18);
        // Asks the host for the visible list of info id 18; the reply must contain the long array,
        // since its length is read without a null check.
        Bundle infoRsultBundle = mCallback.request_ActivityToDo(-2147483641, parameter, null);
        long [] opModeList = infoRsultBundle.getLongArray("aofFrg.detailpara_visiblelist");
        int supportModeList = 64;
        // 64 is always in the mask, so that mode is offered whatever the host lists. Example:
        // visible list {1, 2, 128} gives mask 64|1|2|128 = 195, and the loop below adds 128, 2, 1
        // and 64 in that order.
        for(int index =0; index<opModeList.length; index++)
            supportModeList |=(int)opModeList[index];
        int realSupportItem = 0;
        // One extra slot counts the always-present 64 entry, and the count is capped at 6 because
        // it sizes the visible window, not the full list; further items are reached by scrolling.
        // For the example above the window holds 4.
        int totalSupportItem = opModeList.length+1;
        totalSupportItem = (totalSupportItem >6) ? 6 : totalSupportItem;
        int iconWidthHeight = getResources().getDrawable(R.drawable.commonapp_hover_shoot).getIntrinsicWidth();
        int optionGap = (int)getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap);
        int multiWidthHeight = (optionGap*(totalSupportItem-1));
        // Window length is items times icon size plus the gaps between them: 4 items, 60 px icons
        // and 10 px gaps give 4*60 + 3*10 = 270 px.
        int sumWidthHeight = iconWidthHeight * totalSupportItem + multiWidthHeight;
        RelativeLayout.LayoutParams modeLstItemLayoutParams;
        LinearLayout modeLstContainer = null;
        if((screenLayout == Configuration.ORIENTATION_PORTRAIT)
                && !mIsTable)
        {
            modeLstContainer = mOpModeLstContainer_P;
            modeLstItemLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, sumWidthHeight);
            modeLstItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            modeLstItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            modeLstItemLayoutParams.setMargins((int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_P_margin_L), 0, 0, (int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_P_margin_B));
            modeLstItemLayoutParams.setMarginStart((int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_P_margin_L));

        }
        else
        {
            modeLstContainer = mOpModeLstContainer_L;
            modeLstItemLayoutParams=new RelativeLayout.LayoutParams(sumWidthHeight, RelativeLayout.LayoutParams.WRAP_CONTENT);
            modeLstItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            modeLstItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            modeLstItemLayoutParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_L_margin_R), (int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_L_margin_B));
            modeLstItemLayoutParams.setMarginEnd((int)getResources().getDimension(R.dimen.pixproapp_common_lv_opmode_L_margin_R));
        }
        mOpModeLstGroup.setLayoutParams(modeLstItemLayoutParams);
        // Update background
        if((screenLayout == Configuration.ORIENTATION_PORTRAIT)
                && !mIsTable)
        {
            mOpModeLstGroup.setBackgroundResource(Aof_ResManager.getInstance().getIcon_OptionListVerticalBg(totalSupportItem));
        }
        else
        {
            mOpModeLstGroup.setBackgroundResource(Aof_ResManager.getInstance().getIcon_OptionListHorizontalBg(totalSupportItem));
        }
        // currentViewPosition is the 1-based position of the current mode among the items actually
        // added, or 0 if it is not there. Example: with a window of 4 and the current item at
        // position 5, Aof_CalScollBarOffSet stores (60+10)*(5-4) = 70 px, scrolling the list so
        // the current item is the last visible one.
        int currentViewPosition = 0;
        for(int index = 0 ; index< supportList.length; index++)
        {
            ImageView item=new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            // The current mode is always added, with the focused image, even when its bit is not
            // in the mask.
            if(supportList[index] == mCurOpMode){
                // marked the position of the current item
                currentViewPosition = realSupportItem +1;
                if(realSupportItem > 0){
                    if((screenLayout == Configuration.ORIENTATION_PORTRAIT)
                            && !mIsTable)
                        layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap), 0, 0);
                    else
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap), 0, 0, 0);
                }
                item.setTag(supportList[index]);
                item.setImageResource(Aof_ResManager.getInstance().getIcon_OpmodeFocusOption(mCurOpMode));
                item.setOnClickListener(mOpModeItemOnClick);
                modeLstContainer.addView(item, layoutParams);
                // increase the number of real support item
                realSupportItem++;
            }
            else if((supportList[index]&supportModeList)  > 0)
            {
                if(realSupportItem > 0)
                {
                    if((screenLayout == Configuration.ORIENTATION_PORTRAIT)
                            && !mIsTable)
                        layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap), 0, 0);
                    else
                        layoutParams.setMargins((int)getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap), 0, 0, 0);
                }
                // The tag holds the mode value that mOpModeItemOnClick reads back.
                item.setTag(supportList[index]);
                item.setImageResource(Aof_ResManager.getInstance().getIcon_OpmodeOption(supportList[index]));
                item.setOnClickListener(mOpModeItemOnClick);
                modeLstContainer.addView(item, layoutParams);
                // increase the number of real support item
                realSupportItem++;
            }
        }
        // Adjust the position of current item
        Aof_CalScollBarOffSet(SCOLLTYPE_OPMODE, totalSupportItem, currentViewPosition, iconWidthHeight+optionGap);
    }
    /**
     * Builds the white-balance list from the host's visible list for info id 8 and records the
     * scroll offset that brings the current value into view. Every item after the first gets the
     * gap, and the item pitch uses the width of one white-balance image plus the gap.
     */
    private void Aof_UpdateUI_CreateWBList()
    {
        Bundle parameter = new Bundle();
        parameter.putInt("aofFrg.infoid", 8);
        Bundle infoRsultBundle = mCallback.request_ActivityToDo(-2147483641, parameter, null);
        long [] supportList = infoRsultBundle.getLongArray("aofFrg.detailpara_visiblelist");
        // First form the container and insert the fun item into the container
        int multiWidthHeight = (int)getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap);
        int sumWidthHeight = getResources().getDrawable(R.drawable.commonapp_wb_awb).getIntrinsicWidth();
        mWBLstContainer.removeAllViews();
        // Window size is the list length capped at 6; it picks the background image and feeds the
        // offset calculation. Example: 8 values with the current one at index 7 gives position 8
        // and an offset of two pitches; a current value not in the list leaves position 0 and no
        // scroll.
        int totalItem = (supportList.length > 6) ? 6 : supportList.length;
        mWBLstMain.setBackgroundResource(Aof_ResManager.getInstance().getIcon_OptionListHorizontalBg(totalItem));
        int currentViewPosition = 0;
        // Update all feature item resource
        for(int index = 0; index<supportList.length ; index++)
        {
            ImageView item=new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            if(index > 0)
                layoutParams.setMargins(multiWidthHeight, 0, 0, 0);
            int wbValue = (int)supportList[index];
            if(wbValue == mCurWBValue)
            {
                item.setImageResource(Aof_ResManager.getInstance().getIcon_WBFocusOption(wbValue));
                item.setTag(wbValue);
                item.setOnClickListener(mWBItemOnClick);
                // Get the position of the current item
                currentViewPosition = index + 1;
            }
            else
            {
                item.setImageResource(Aof_ResManager.getInstance().getIcon_WBOption(wbValue));
                item.setTag(wbValue);
                item.setOnClickListener(mWBItemOnClick);
            }
            mWBLstContainer.addView(item, layoutParams);
        }
        // Calculate the offset
        Aof_CalScollBarOffSet(SCOLLTYPE_WB, totalItem, currentViewPosition, sumWidthHeight+multiWidthHeight);
    }
    /**
     * Same construction as the white-balance list but with no offset calculation, so the
     * self-timer list always opens at its start; Aof_UpdateUI_EnterFuncSetState shows it directly.
     */
    private void Aof_UpdateUI_CreateSelfTimeList()
    {
        Bundle parameter = new Bundle();
        parameter.putInt("aofFrg.infoid", 17);
        Bundle infoRsultBundle = mCallback.request_ActivityToDo(-2147483641, parameter, null);
        long [] supportList = infoRsultBundle.getLongArray("aofFrg.detailpara_visiblelist");
        // First form the container and insert the fun item into the container
        int multiWidthHeight = (int)getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap);
        mSelfTimeLstContainer.removeAllViews();
        int totalItem = (supportList.length > 6) ? 6 : supportList.length;
        mSelfTimeLstMain.setBackgroundResource(Aof_ResManager.getInstance().getIcon_OptionListHorizontalBg(totalItem));

        for(int index = 0; index<supportList.length ; index++)
        {
            ImageView item=new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            if(index > 0)
                layoutParams.setMargins(multiWidthHeight, 0, 0, 0);
            int selfTimeItem = (int)supportList[index];
            if(selfTimeItem == mCurSelfTimeValue)
            {
                item.setImageResource(Aof_ResManager.getInstance().getIcon_SelfTimeFocusOption(selfTimeItem));
                item.setTag(selfTimeItem);
                item.setOnClickListener(mSelfTimeItemOnClick);
            }
            else
            {
                item.setImageResource(Aof_ResManager.getInstance().getIcon_SelfTimeOption(selfTimeItem));
                item.setTag(selfTimeItem);
                item.setOnClickListener(mSelfTimeItemOnClick);
            }
            mSelfTimeLstContainer.addView(item, layoutParams);
        }
    }
    /**
     * Same as the white-balance builder for info id 2; the pitch uses the width of one ISO image
     * plus the gap, and the offset lands in mISO_ScollBar_Offset for Aof_UpdateUI_ShowISOList.
     */
    private void Aof_UpdateUI_CreateISOList()
    {
        Bundle parameter = new Bundle();
        parameter.putInt("aofFrg.infoid", 2);
        Bundle infoRsultBundle = mCallback.request_ActivityToDo(-2147483641, parameter, null);
        long [] supportList = infoRsultBundle.getLongArray("aofFrg.detailpara_visiblelist");
        // First form the container and insert the fun item into the container
        int multiWidthHeight = (int)getResources().getDimension(R.dimen.pixproapp_common_lv_option_gap);
        int sumWidthHeight = getResources().getDrawable(R.drawable.commonapp_iso_100).getIntrinsicWidth();
        mISOLstContainer.removeAllViews();
        int totalItem = (supportList.length > 6) ? 6 : supportList.length;
        mISOLstMain.setBackgroundResource(Aof_ResManager.getInstance().getIcon_OptionListHorizontalBg(totalItem));
        // Update all feature item resource
        int currentViewPosition = 0;
        for(int index = 0; index<supportList.length ; index++)
        {
            ImageView item=new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            if(index > 0)
                layoutParams.setMargins(multiWidthHeight, 0, 0, 0);
            int isoItem = (int)supportList[index];
            if(isoItem == mCurISOValue)
            {
                item.setImageResource(Aof_ResManager.getInstance().getIcon_ISOFocusOption(isoItem));
                item.setTag(isoItem);
                item.setOnClickListener(mISOItemOnClick);
                // Get the position of the current item
                currentViewPosition = index + 1;
            }
            else
            {
                item.setImageResource(Aof_ResManager.getInstance().getIcon_ISOOption(isoItem));
                item.setTag(isoItem);
                item.setOnClickListener(mISOItemOnClick);
            }
            mISOLstContainer.addView(item, layoutParams);
        }
        Aof_CalScollBarOffSet(SCOLLTYPE_ISO, totalItem, currentViewPosition, sumWidthHeight+multiWidthHeight);
    }
    /**
     * Sends the value under the bar's current position using the key and request id of the open
     * panel. It relies on mBarOptionDataSet having been built for the same panel; states other
     * than EV, shutter and aperture send nothing.
     */
    private void Aof_SetOptionBarValue()
    {
        Bundle parameter = new Bundle();
        switch(mCurFuncSetState)
        {
            case EV:
                parameter.putLong("aofFrg.paravalue.ev", mBarOptionDataSet[mBarOptionCurItemPos]);
                mCallback.request_ActivityToDo(-2147483631, parameter, null);
                break;
            case SHUTTER:
                parameter.putLong("aofFrg.paravalue.shutter", mBarOptionDataSet[mBarOptionCurItemPos]);
                mCallback.request_ActivityToDo(-2147483632, parameter, null);
                break;
            case APERTURE:
                parameter.putLong("aofFrg.paravalue.aperture", mBarOptionDataSet[mBarOptionCurItemPos]);
                mCallback.request_ActivityToDo(-2147483633, parameter, null);
                break;
        }
    }
    /**
     * Index 0 sits lowest: the content group is shifted down one step for each item above pos.
     * Example: 5 items with a 50 px step, pos 1 leaves 3 items above and a 150 px shift; the last
     * item gives 0.
     */
    private float Aof_CalculateTranslationYOffset(int pos)
    {
        int upCount = mBarOptionTotalItem - pos-1;
        return upCount*mBarOptionMoveOffset;
    }
    /**
     * Builds the EV bar from the host's visible list for info id 1. The last and first entries
     * choose the max and min end images by comparing them with 15 and 3. The current value comes
     * from the same reply rather than mCurEVValue. The list needs at least one entry, since both
     * ends are indexed.
     */
    private void Aof_UpdateUI_CreateEVList()
    {
        Bundle parameter = new Bundle();
        parameter.putInt("aofFrg.infoid", 1);
        Bundle infoRsultBundle = mCallback.request_ActivityToDo(-2147483641, parameter, null);
        long [] evDataSet = infoRsultBundle.getLongArray("aofFrg.detailpara_visiblelist");
        int currentEV = infoRsultBundle.getInt("aofFrg.paravalue.ev");
        int mPlusEV = (int)evDataSet[evDataSet.length-1];
        int mMinusEV = (int)evDataSet[0];
        if(mPlusEV == 15)
            mOptionBarMaxIcon.setImageResource(R.drawable.commonapp_ev_p2);
        else
            mOptionBarMaxIcon.setImageResource(R.drawable.commonapp_ev_p3);
        if(mMinusEV == 3)
            mOptionBarMinIcon.setImageResource(R.drawable.commonapp_ev_m2);
        else
            mOptionBarMinIcon.setImageResource(R.drawable.commonapp_ev_m3);
        Aof_InitBarOptionDataSet(evDataSet, currentEV);
        Aof_UpdateBarOptionContent(mBarOptionCurItemPos, FUNC_MENU_STATE.EV);
    }
    private void Aof_UpdateUI_CreateShutterList()
    {
        Bundle parameter = new Bundle();
        parameter.putInt("aofFrg.infoid", 3);
        Bundle infoRsultBundle = mCallback.request_ActivityToDo(-2147483641, parameter, null);
        long [] tempDataSet = infoRsultBundle.getLongArray("aofFrg.detailpara_visiblelist");
        int currentValue = infoRsultBundle.getInt("aofFrg.paravalue.shutter");
        mOptionBarMaxIcon.setImageResource(R.drawable.commonapp_shutter_highspeed);
        mOptionBarMinIcon.setImageResource(R.drawable.commonapp_shutter_slow);
        // The shutter list is reversed before use, so the host's last entry sits at index 0, the
        // bottom of the bar. Example: {a, b, c} becomes {c, b, a}.
        long [] dataSet = new long[tempDataSet.length];
        for(int index = 0; index< dataSet.length; index++)
            dataSet[index] = tempDataSet[dataSet.length-1-index];
        Aof_InitBarOptionDataSet(dataSet, currentValue);
        Aof_UpdateBarOptionContent(mBarOptionCurItemPos, FUNC_MENU_STATE.SHUTTER);
    }
    /**
     * The aperture list is used in the host's order, with fixed end images.
     */
    private void Aof_UpdateUI_CreateApertureList()
    {
        Bundle parameter = new Bundle();
        parameter.putInt("aofFrg.infoid", 4);
        Bundle infoRsultBundle = mCallback.request_ActivityToDo(-2147483641, parameter, null);
        long [] dataSet = infoRsultBundle.getLongArray("aofFrg.detailpara_visiblelist");
        int currentValue = infoRsultBundle.getInt("aofFrg.paravalue.aperture");
        mOptionBarMaxIcon.setImageResource(R.drawable.commonapp_aperture_clear);
        mOptionBarMinIcon.setImageResource(R.drawable.commonapp_aperture_fuzzy);
        Aof_InitBarOptionDataSet(dataSet, currentValue);
        Aof_UpdateBarOptionContent(mBarOptionCurItemPos, FUNC_MENU_STATE.APERTURE);
    }
    /**
     * Copies the host's longs into mBarOptionDataSet as ints and finds the index of the current
     * value; if it appears more than once the last match wins, and if it is absent position 0 is
     * used. The step between items is the line image height divided by the number of gaps.
     * Example: a 200 px line and 5 items give a 50 px step, and a current value at index 2 shifts
     * the labels down 100 px.
     */
    private void Aof_InitBarOptionDataSet(long [] dataset, int curValue)
    {
        mBarOptionDataSet = null;
        mBarOptionDataSet = new int[dataset.length];
        mBarOptionTotalItem = dataset.length;
        mBarOptionCurItemPos = 0;
        for(int index=0; index<dataset.length; index++)
        {
            mBarOptionDataSet[index] = (int)dataset[index];
            if(curValue == mBarOptionDataSet[index])
            {
                mBarOptionCurItemPos = index;
            }
        }
        int totalLen = getResources().getDrawable(R.drawable.commonapp_line).getIntrinsicHeight();
        Aof_LogCat.flow_e(TAG, "rang len : " + totalLen);
        // A single item has no gaps to divide by, so the labels sit at half the line height and
        // mBarOptionMoveOffset keeps its previous value; the drag handler ignores movement when
        // there is one item.
        if(1 == mBarOptionTotalItem)
            mOptionBarContentGroup.setTranslationY(totalLen/2.0f);
        else
        {
            mBarOptionMoveOffset = ((float) totalLen / (mBarOptionTotalItem - 1));
            mOptionBarContentGroup.setTranslationY(Aof_CalculateTranslationYOffset(mBarOptionCurItemPos));
        }
    }
    /**
     * Fills the three labels around pos: previous value, current value, next value, blanking
     * whichever neighbour falls outside the list. With a single item pos and curLast are both 0,
     * so the next label is blank instead of indexing past the end. EV and shutter text come from
     * Aof_ResManager, aperture text from ConvertApertureValue; other states leave the labels
     * untouched.
     */
    private void Aof_UpdateBarOptionContent(int pos, FUNC_MENU_STATE state)
    {
        int curLast = mBarOptionDataSet.length -1;
        switch(state)
        {
            case EV:
                mOptionBarCurValueContent.setText(Aof_ResManager.getInstance().getContent_EVOption(mBarOptionDataSet[pos]));
                if(0 == pos)
                {
                    mOptionBarPreValueContent.setText("");
                    mOptionBarNextValueContent.setText(curLast > 0 ? Aof_ResManager.getInstance().getContent_EVOption(mBarOptionDataSet[pos+1]) : "");
                }
                else if(curLast == pos)
                {
                    mOptionBarPreValueContent.setText(Aof_ResManager.getInstance().getContent_EVOption(mBarOptionDataSet[pos-1]));
                    mOptionBarNextValueContent.setText("");
                }
                else
                {
                    mOptionBarPreValueContent.setText(Aof_ResManager.getInstance().getContent_EVOption(mBarOptionDataSet[pos-1]));
                    mOptionBarNextValueContent.setText(Aof_ResManager.getInstance().getContent_EVOption(mBarOptionDataSet[pos+1]));
                }
                break;
            case SHUTTER:
                mOptionBarCurValueContent.setText(Aof_ResManager.getInstance().getContent_Shutter(mBarOptionDataSet[pos]));
                if(0 == pos)
                {
                    mOptionBarPreValueContent.setText("");
                    mOptionBarNextValueContent.setText(curLast > 0 ? Aof_ResManager.getInstance().getContent_Shutter(mBarOptionDataSet[pos+1]) : "");
                }
                else if(curLast == pos)
                {
                    mOptionBarPreValueContent.setText(Aof_ResManager.getInstance().getContent_Shutter(mBarOptionDataSet[pos - 1]));
                    mOptionBarNextValueContent.setText("");
                }
                else
                {
                    mOptionBarPreValueContent.setText(Aof_ResManager.getInstance().getContent_Shutter(mBarOptionDataSet[pos - 1]));
                    mOptionBarNextValueContent.setText(Aof_ResManager.getInstance().getContent_Shutter(mBarOptionDataSet[pos + 1]));
                }
                break;
            case APERTURE:
                mOptionBarCurValueContent.setText(Aof_CommonUtilities.getCommonUilitesInstance().ConvertApertureValue(mBarOptionDataSet[pos]));
                if(0 == pos)
                {
                    mOptionBarPreValueContent.setText("");
                    mOptionBarNextValueContent.setText(curLast > 0 ? Aof_CommonUtilities.getCommonUilitesInstance().ConvertApertureValue(mBarOptionDataSet[pos+1]) : "");
                }
                else if(curLast == pos)
                {
                    mOptionBarPreValueContent.setText(Aof_CommonUtilities.getCommonUilitesInstance().ConvertApertureValue(mBarOptionDataSet[pos - 1]));
                    mOptionBarNextValueContent.setText("");
                }
                else
                {
                    mOptionBarPreValueContent.setText(Aof_CommonUtilities.getCommonUilitesInstance().ConvertApertureValue(mBarOptionDataSet[pos - 1]));
                    mOptionBarNextValueContent.setText(Aof_CommonUtilities.getCommonUilitesInstance().ConvertApertureValue(mBarOptionDataSet[pos + 1]));
                }
                break;
        }
    }
    /**
     * Animates each dot only when its target differs from the stored offset, over 300 ms from the
     * stored offset to the new one. The stored offset is updated right after start, so
     * onAnimationEnd compares the latest target with 0: a dot ending centred gets the centre
     * image, while the start callback swaps in the off-centre image. Example: moving X from 30 to
     * 0 shows the offset image during the move and the centre image at the end.
     */
    private void Aof_StartLSAnimation(float newX, float newY)
    {
        if(mNewLS_curOffSetX != newX)
        {
            // Relocate the x axis dot
            ObjectAnimator animator =ObjectAnimator.ofFloat(mDV136GSensorDotX, "translationX", mNewLS_curOffSetX, newX);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    mDV136GSensorDotX.setImageResource(R.drawable.point_offset_h);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if(0 == mNewLS_curOffSetX)
                    {
                        mDV136GSensorDotX.setImageResource(R.drawable.point_centre_h);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            mNewLS_curOffSetX = newX;
        }
        if(mNewLS_curOffSetY != newY)
        {
            // Relocate the y axis dot
            ObjectAnimator animator =ObjectAnimator.ofFloat(mDV136GSensorDotY, "translationY", mNewLS_curOffSetY, newY);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    mDV136GSensorDotY.setImageResource(R.drawable.point_offset_v);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if(0 == mNewLS_curOffSetY)
                    {
                        mDV136GSensorDotY.setImageResource(R.drawable.point_centre_v);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            mNewLS_curOffSetY = newY;
        }
    }
    /**
     * Turns three raw sensor angles into a dot offset on each level axis. Each raw long is cast to
     * int before dividing by ANGLE_OFFSET, so raw values must fit in an int; e.g. 92000000 becomes
     * 92. The panel is chosen from how far X and then Y lie from AXIS_OFFSET: far on X shows the
     * Y/Z pair, otherwise far on Y shows the X/Z pair, else the X/Y pair.
     */
    private void Aof_UpdateUI_GSensorAngle(long [] angle)
    {
        // Display the G Sensor angle
        if(null != angle)
        {
            int curX = (int)angle[0]/ANGLE_OFFSET;
            int curY = (int)angle[1]/ANGLE_OFFSET;
            int curZ = (int)angle[2]/ANGLE_OFFSET;
            // Distance of each reading from AXIS_OFFSET regardless of sign: curX of 88 or -88 both
            // give 2, while curX 20 gives 70, which exceeds 50 and selects panel 1.
            int curXAbs = Math.abs(Math.abs(curX) - AXIS_OFFSET);
            int curYAbs = Math.abs(Math.abs(curY) - AXIS_OFFSET);
            int displayAxis = 0;
            if(curXAbs > 50)
                displayAxis = 1;
            else if(curYAbs > 50)
                displayAxis = 2;
            int angleValueX = 0;
            int angleValueY = 0;
            switch(displayAxis)
            {
                // Example for panel 0: curX 90 and curY 88 give angleValueX 0 and angleValueY -2.
                // Panels 0 and 1 subtract the horizontal reading from AXIS_OFFSET while panel 2
                // subtracts AXIS_OFFSET from it, so the horizontal sign is flipped between those
                // panels. The axis label images follow the chosen pair.
                case 0:
                    angleValueX = AXIS_OFFSET - curX;
                    angleValueY = curY - AXIS_OFFSET;
                    mDV136GSensorX_Content.setImageResource(R.drawable.axis_x);
                    mDV136GSensorY_Content.setImageResource(R.drawable.axis_y);
                    break;
                case 1:
                    angleValueX = AXIS_OFFSET - curY;
                    angleValueY = curZ - AXIS_OFFSET;
                    mDV136GSensorX_Content.setImageResource(R.drawable.axis_y);
                    mDV136GSensorY_Content.setImageResource(R.drawable.axis_z);
                    break;
                case 2:
                    angleValueX = curX - AXIS_OFFSET;
                    angleValueY = curZ - AXIS_OFFSET;
                    mDV136GSensorX_Content.setImageResource(R.drawable.axis_x);
                    mDV136GSensorY_Content.setImageResource(R.drawable.axis_z);
                    break;
            }
            float totalWidth = getResources().getDrawable(R.drawable.level_bar_h).getIntrinsicWidth();
            float indicatorWidth = getResources().getDrawable(R.drawable.point_centre_h).getIntrinsicWidth();
            // The usable travel is the bar width minus the dot width, split into 31 steps so that
            // -15 through 15 inclusive each get a position. Example: a 320 px bar and a 10 px dot
            // give 10 px per degree.
            float totalUsefulWidth = totalWidth-indicatorWidth;
            // for Angle -15 to 15
            float each_Degree_Offset_X = totalUsefulWidth/31.0f;
            float indicatorOffSetX = 0;
            float indicatorOffSetY = 0;
            // Angles are clamped to -15..15 so the dot stays on the bar; e.g. 40 becomes 15, an
            // offset of 150 px with the numbers above.
            if(0 != angleValueX)
            {
                if(angleValueX > 15)
                    angleValueX = 15;
                else if(angleValueX < -15)
                    angleValueX = -15;
                indicatorOffSetX = ((float)angleValueX)*each_Degree_Offset_X;
            }
            if(0 != angleValueY)
            {
                if(angleValueY > 15)
                    angleValueY = 15;
                else if(angleValueY < -15)
                    angleValueY = -15;
                // The vertical offset is negated because screen Y grows downward, so a positive
                // angle moves the dot up. Example: angleValueY -2 at 10 px per degree gives +20
                // px, a move downward. The vertical axis reuses the horizontal per-degree step;
                // its bar is laid out with the same length, swapped into the height.
                indicatorOffSetY = -((float)angleValueY)*each_Degree_Offset_X;
            }
            Aof_StartLSAnimation(indicatorOffSetX, indicatorOffSetY);
            String display_content = "";
            if(angleValueX < 0&& angleValueY < 0)
            {
                switch(displayAxis)
                {
                    case 0:
                        display_content = "X %03d°,Y %03d°";
                        break;
                    case 1:
                        display_content = "Y %03d°,Z %03d°";
                        break;
                    case 2:
                        display_content = "X %03d°,Z %03d°";
                        break;
                }
            }
            else if(angleValueX < 0)
            {
                switch(displayAxis)
                {
                    case 0:
                        display_content = "X %03d°,Y %02d°";
                        break;
                    case 1:
                        display_content = "Y %03d°,Z %02d°";
                        break;
                    case 2:
                        display_content = "X %03d°,Z %02d°";
                        break;
                }
            }
            else if(angleValueY < 0)
            {
                switch(displayAxis)
                {
                    case 0:
                        display_content = "X %02d°,Y %03d°";
                        break;
                    case 1:
                        display_content = "Y %02d°,Z %03d°";
                        break;
                    case 2:
                        display_content = "X %02d°,Z %03d°";
                        break;
                }
            }
            else
            {
                switch(displayAxis)
                {
                    case 0:
                        display_content = "X %02d°,Y %02d°";
                        break;
                    case 1:
                        display_content = "Y %02d°,Z %02d°";
                        break;
                    case 2:
                        display_content = "X %02d°,Z %02d°";
                        break;
                }
            }
            String.format(display_content, angleValueX, angleValueY);
        }
    }
    /**
     * Only unfold mode 6 can show the indicator, and only while it is switched on; every other
     * mode hides it.
     */
    private void Aof_UpdateUI_ShowLevelSensor(int mode, boolean isOn)
    {
        switch(mode)
        {
            case 6:
                if(isOn)
                    Aof_UpdateUI_ShowNewLevelSensor();
                else
                    Aof_UpdateUI_HideNewLevelSensor();
                break;
            default:
                Aof_UpdateUI_HideNewLevelSensor();
                break;
        }
    }
    /**
     * The index is drawn only in modes 64 and 8192 and is not stored, so a ratio received in
     * another mode is not redrawn when the mode later changes; only the next id 21 bundle updates
     * the icon.
     */
    private void Aof_UpdateUI_AspectRatio(int aspectRatio_Index)
    {
        if(64 == mCurOpMode
                || 8192 == mCurOpMode)
            mMovieModeAspectRatio.setImageResource(Aof_ResManager.getInstance().getIncon_AspectRatio(aspectRatio_Index));
    }
    /**
     * One movie-size value selects both the size icon and the frame-rate icon.
     */
    private void Aof_UpdateUI_MovieSize(long movieSize)
    {
        mMovieModeMovieSize.setImageResource(Aof_ResManager.getInstance().getIcon_MovieSize(movieSize));
        mMovieModeFrameRate.setImageResource(Aof_ResManager.getInstance().getIcon_MovieFrameRate(movieSize));
    }
    private void Aof_UpdateUI_CapSize(int csSize)
    {
        mStillModeCsSize.setImageResource(Aof_ResManager.getInstance().getIcon_CsSize(csSize));
    }
    /**
     * Swaps which status group is visible: modes 64 and 8192 use the movie group, every other mode
     * the still group. A swap happens only when the other group is currently VISIBLE, so if
     * neither is VISIBLE nothing changes.
     */
    private void Aof_UpdateUI_ModeStateBarInfo(int opMode)
    {
        if(opMode != 64
                && opMode != 8192)
        {
            if(mMovieModeStateGroup.getVisibility() == View.VISIBLE)
            {
                mStillModeStateGroup.setVisibility(View.VISIBLE);
                mMovieModeStateGroup.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if(mStillModeStateGroup.getVisibility() == View.VISIBLE)
            {
                mStillModeStateGroup.setVisibility(View.INVISIBLE);
                mMovieModeStateGroup.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Mode 64 draws its plain icon, 8192 defers to the loop-record drawer, and every other mode
     * draws either the fixed shoot image for the first model flag set or the mode's own icon.
     */
    private void Aof_UpdateUI_CapOpMode(int opMode)
    {
        switch(opMode)
        {
            case 64:
                mOpModeIcon.setImageResource(Aof_ResManager.getInstance().getIcon_OpmodeNoBg(opMode));
                break;
            case 8192:
                Aof_UpdateUI_LoopOpMode(mCurLoopRecValue);
                break;
            default:
                if(mIsDV136Model)
                    mOpModeIcon.setImageResource(R.drawable.commonapp_shoot);
                else
                    mOpModeIcon.setImageResource(Aof_ResManager.getInstance().getIcon_OpmodeNoBg(opMode));
                break;
        }
    }
    /**
     * The argument carries the loop-record value. Only in mode 8192 does it change the icon, and
     * only values 2 and 4 have images; any other value leaves the icon as it was.
     */
    private void Aof_UpdateUI_LoopOpMode(int opMode)
    {
        if(8192 == mCurOpMode)
        {
            long loopValue = opMode;
            if(loopValue == 2L)
                mOpModeIcon.setImageResource(R.drawable.commonapp_loop_5min);
            else if(loopValue == 4L)
                mOpModeIcon.setImageResource(R.drawable.commonapp_loop_10min);
        }
    }
    /**
     * Turns the two enable flags into APERTURE_SHUTTER_STATE and lays out the group: with both,
     * aperture aligns to the start and shutter to the end with side margins; with one, the other
     * is GONE and the remaining text is centred without margins. Text colour is reset to white
     * unless the bar is editing aperture or shutter, so the pink highlight survives an update
     * during editing. The group shows only while the function menu is shown; an open aperture bar
     * is rebuilt with the new values.
     */
    private void Aof_UpateUI_Aperture_Shutter()
    {
        if(mApertureEnable && mShutterEnable)
            mCurApertureShutterState = APERTURE_SHUTTER_STATE.ALL;
        else if(!mApertureEnable && mShutterEnable)
            mCurApertureShutterState = APERTURE_SHUTTER_STATE.ONLY_SHUTTER;
        else if(mApertureEnable && !mShutterEnable)
            mCurApertureShutterState = APERTURE_SHUTTER_STATE.ONLY_APERTURE;
        else
            mCurApertureShutterState = APERTURE_SHUTTER_STATE.NONE;

        if(FUNC_MENU_STATE.APERTURE != mCurFuncSetState && FUNC_MENU_STATE.SHUTTER != mCurFuncSetState)
        {
            mApertureContent.setTextColor(Color.WHITE);
            mShutterContent.setTextColor(Color.WHITE);
        }

        if(APERTURE_SHUTTER_STATE.NONE == mCurApertureShutterState)
        {
            mAperture_ShutterGroup.setVisibility(View.INVISIBLE);
        }
        else
        {
            if(mIsFuncMenuShow)
            {
                mAperture_ShutterGroup.setVisibility(View.VISIBLE);
                if(FUNC_MENU_STATE.APERTURE == mCurFuncSetState)
                    Aof_UpdateUI_CreateApertureList();
            }
            else
            {
                mAperture_ShutterGroup.setVisibility(View.INVISIBLE);
            }
            LinearLayout.LayoutParams layoutParams;
            switch(mCurApertureShutterState)
            {
                case ALL:
                    mApertureContent.setVisibility(View.VISIBLE);
                    mApertureContent.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    // The existing LayoutParams are edited in place and set again, which makes the
                    // view request a new layout with the new margins.
                    layoutParams = (LinearLayout.LayoutParams)mApertureContent.getLayoutParams();
                    layoutParams.setMargins((int)getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_magin_gap_LR), 0, 0, 0);
                    layoutParams.setMarginStart((int)getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_magin_gap_LR));
                    mApertureContent.setLayoutParams(layoutParams);
                    mShutterContent.setVisibility(View.VISIBLE);
                    mShutterContent.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    layoutParams = (LinearLayout.LayoutParams)mShutterContent.getLayoutParams();
                    layoutParams.setMargins((int)getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_magin_gap_center), 0, (int)getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_magin_gap_LR), 0);
                    layoutParams.setMarginEnd((int)getResources().getDimension(R.dimen.pixproapp_common_lv_aperture_shutter_gp_magin_gap_LR));
                    mShutterContent.setLayoutParams(layoutParams);
                    mApertureContent.setText(Aof_CommonUtilities.getCommonUilitesInstance().ConvertApertureValue(mCurApertureValue));
                    mShutterContent.setText(Aof_ResManager.getInstance().getContent_Shutter(mCurShutterValue));
                    break;
                case ONLY_APERTURE:
                    mShutterContent.setVisibility(View.GONE);
                    mApertureContent.setVisibility(View.VISIBLE);
                    mApertureContent.setGravity(Gravity.CENTER);
                    layoutParams = (LinearLayout.LayoutParams)mApertureContent.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    mApertureContent.setLayoutParams(layoutParams);
                    mApertureContent.setText(Aof_CommonUtilities.getCommonUilitesInstance().ConvertApertureValue(mCurApertureValue));
                    break;
                case ONLY_SHUTTER:
                    mApertureContent.setVisibility(View.GONE);
                    mShutterContent.setVisibility(View.VISIBLE);
                    mShutterContent.setGravity(Gravity.CENTER);
                    layoutParams = (LinearLayout.LayoutParams)mShutterContent.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    mShutterContent.setLayoutParams(layoutParams);
                    mShutterContent.setText(Aof_ResManager.getInstance().getContent_Shutter(mCurShutterValue));
                    break;
            }
        }
    }
    /**
     * Any flash value but 1 and 2 is drawn as ON. When disabled, mCurFlashState is forced to
     * FLASH_OFF whatever the value, which changes what mToSetFlash sends next. An enabled flash
     * group shows only while the function menu is shown and no setting panel is open.
     */
    private void Aof_UpdateUI_Flash(boolean isEnable, int flashVaLue)
    {
        // Flash value : 1 off | 2 auto | others on
        switch(flashVaLue)
        {
            case 1:
                mCurFlashState = FLASH_STATE.FLASH_OFF;
                mFlashIcon.setImageResource(R.drawable.commonapp_flash_off);
                mFlashContent.setText("OFF");
                mFlashContent.setTextColor(Color.WHITE);
                break;
            case 2:
                mCurFlashState = FLASH_STATE.FLASH_AUTO;
                mFlashIcon.setImageResource(R.drawable.commonapp_flash_auto);
                mFlashContent.setText("AUTO");
                mFlashContent.setTextColor(Aof_CommonUtilities.getCommonUilitesInstance().getResColor(mContext,R.color.pixproapp_common_text_color_pink));
                break;
            default:
                mCurFlashState = FLASH_STATE.FLASH_ON;
                mFlashIcon.setImageResource(R.drawable.commonapp_flash_on);
                mFlashContent.setText("ON");
                mFlashContent.setTextColor(Aof_CommonUtilities.getCommonUilitesInstance().getResColor(mContext,R.color.pixproapp_common_text_color_pink));
                break;
        }
        if(!isEnable)
        {
            mCurFlashState = FLASH_STATE.FLASH_OFF;
            mFlashGroup.setVisibility(View.INVISIBLE);
        }
        else
        {
            if(mIsFuncMenuShow && FUNC_MENU_STATE.NONE == mCurFuncSetState)
                mFlashGroup.setVisibility(View.VISIBLE);
            else
                mFlashGroup.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The icon is replaced only for values above 0, so the initial -1 keeps the layout's image.
     * Disabled hides the group with GONE, so it takes no space in its parent.
     */
    private void Aof_UpdateUI_WB(boolean isEnable, int whiteBanlanceValue)
    {
        if(whiteBanlanceValue > 0)
            mWBOptionFuncCurIcon.setImageResource(Aof_ResManager.getInstance().getIcon_WBOption(whiteBanlanceValue));
        if(isEnable)
            mWBOptionFuncGroup.setVisibility(View.VISIBLE);
        else
            mWBOptionFuncGroup.setVisibility(View.GONE);
    }
    /**
     * Unlike white balance, 0 is drawn here; only negative values, such as the initial -1, keep
     * the old icon. The same rule holds for the self-timer and EV drawers below.
     */
    private void Aof_UpdateUI_ISO(boolean isEnable, int ISO_Value)
    {
        if(ISO_Value >= 0)
            mISOOptionFuncCurIcon.setImageResource(Aof_ResManager.getInstance().getIcon_ISOOption(ISO_Value));
        if(isEnable)
            mISOOptionFuncGroup.setVisibility(View.VISIBLE);
        else
            mISOOptionFuncGroup.setVisibility(View.GONE);
    }
    private void Aof_UpdateUI_SelfTime(boolean isEnable, int selfTime_Value)
    {
        if(selfTime_Value >= 0)
            mSelfTimeOptionFuncCurIcon.setImageResource(Aof_ResManager.getInstance().getIcon_SelfTimeOption(selfTime_Value));
        if(isEnable)
            mSelfTimeOptionFuncGroup.setVisibility(View.VISIBLE);
        else
            mSelfTimeOptionFuncGroup.setVisibility(View.GONE);
    }

    private void Aof_UpdateUI_EV(boolean isEnable, int EV_Value)
    {
        if(EV_Value >= 0)
            mEVOptionFuncCurIcon.setImageResource(Aof_ResManager.getInstance().getIcon_EVOption(EV_Value));
        if(isEnable)
            mEVOptionFuncGroup.setVisibility(View.VISIBLE);
        else
            mEVOptionFuncGroup.setVisibility(View.GONE);
    }
    /**
     * Icon and ON/OFF text follow mTouchFocusOn; the group itself shows only when the function
     * menu is shown, touch focus is supported, the mode is neither 8192 nor 64 and no setting
     * panel is open.
     */
    private void Aof_UpdateUI_TouchFocusState()
    {
        // Update touch focus
        if(mTouchFocusOn)
        {
            mTouchFocusIcon.setImageResource(R.drawable.commonapp_touch_on);
            mTouchFocusContent.setText("ON");
            mTouchFocusContent.setTextColor(getResources().getColor(R.color.pixproapp_common_text_color_pink));
        }
        else
        {
            mTouchFocusIcon.setImageResource(R.drawable.commonapp_touch_off);
            mTouchFocusContent.setText("OFF");
            mTouchFocusContent.setTextColor(Color.WHITE);
        }
        if(mIsFuncMenuShow && mIsSupportTouchFocus && mCurOpMode != 8192 && mCurOpMode != 64 && FUNC_MENU_STATE.NONE == mCurFuncSetState)
            mTouchFocusGroup.setVisibility(View.VISIBLE);
        else
            mTouchFocusGroup.setVisibility(View.INVISIBLE);
    }
    /**
     * Modes 8192 and 64 offer the quick-to-capture button, every other mode the quick-record
     * button. Both stay hidden when quick functions are unsupported or a setting panel is open.
     */
    private void Aof_UpdateUI_QuickFuncState()
    {
        // Update quick function
        if(mIsSupportQuickFunc && FUNC_MENU_STATE.NONE == mCurFuncSetState)
        {
            if(mCurOpMode == 8192 || mCurOpMode == 64)
            {
                mQuickToCapMode.setVisibility(View.VISIBLE);
                mQuickToRec.setVisibility(View.INVISIBLE);
            }
            else
            {
                mQuickToCapMode.setVisibility(View.INVISIBLE);
                mQuickToRec.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mQuickToCapMode.setVisibility(View.INVISIBLE);
            mQuickToRec.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Shows or hides the function menu controls. When showing, each control reappears only if
     * enabled; when hiding, aperture/shutter stays if the bar is editing one of them. The closing
     * block always sets mOptionFuncGroup, so it ends VISIBLE when showing and GONE when hiding
     * whatever the first block chose. mOpenOptionMenu is the button visible while the menu is
     * shown; its click hides the menu.
     */
    private void Aof_UpdateUI_FuncMenuState(boolean isShow)
    {
        if(isShow)
        {
            // Update touch focus
            Aof_UpdateUI_TouchFocusState();
            // Update the flash
            if(mFlashEnable)
                mFlashGroup.setVisibility(View.VISIBLE);
            // Update the aperture & shutter control
            if(APERTURE_SHUTTER_STATE.NONE != mCurApertureShutterState)
                mAperture_ShutterGroup.setVisibility(View.VISIBLE);
            // Update the option menu
            mOptionFuncGroup.setVisibility(View.VISIBLE);
        }
        else
        {
            // Update touch focus
            mTouchFocusGroup.setVisibility(View.INVISIBLE);
            // Update the flash
            mFlashGroup.setVisibility(View.INVISIBLE);
            // Update the aperture & shutter control
            if(FUNC_MENU_STATE.APERTURE != mCurFuncSetState && FUNC_MENU_STATE.SHUTTER != mCurFuncSetState)
                mAperture_ShutterGroup.setVisibility(View.INVISIBLE);
            // Update the option menu
            if(FUNC_MENU_STATE.NONE == mCurFuncSetState || FUNC_MENU_STATE.EV == mCurFuncSetState
                    || FUNC_MENU_STATE.OPMODE == mCurFuncSetState)
                mOptionFuncGroup.setVisibility(View.INVISIBLE);
        }
        // Update the button
        if(isShow)
        {
            mOpenOptionMenu.setVisibility(View.VISIBLE);
            mOptionFuncGroup.setVisibility(View.VISIBLE);
            mCloseOptionMenu.setVisibility(View.GONE);
        }
        else
        {
            mCloseOptionMenu.setVisibility(View.VISIBLE);
            mOpenOptionMenu.setVisibility(View.GONE);
            mOptionFuncGroup.setVisibility(View.GONE);
        }
    }
    /**
     * With false, hides the top group and extra icons while a setting panel is open; with true,
     * restores each through its own drawer, which re-checks the enable flags. Those drawers also
     * hide their icon while mCurFuncSetState is not NONE, so callers close the panel through
     * Aof_UpdateUI_BackFuncSetState before calling this with true.
     */
    private void Aof_UpdateUI_InFuncMenuSettingState(boolean reTore)
    {
        if(!reTore)
        {
            mTopGroup.setVisibility(View.INVISIBLE);
            mQuickToCapMode.setVisibility(View.INVISIBLE);
            mQuickToRec.setVisibility(View.INVISIBLE);
            mNoSDCardIcon.setVisibility(View.INVISIBLE);
            Aof_UpdateUI_HideNewLevelSensor();
            mColorFilterIcon.setVisibility(View.INVISIBLE);
            mEISorOISIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            mTopGroup.setVisibility(View.VISIBLE);
            Aof_UpdateUI_QuickFuncState();
            Aof_UpdateUI_StorageType(mStorageType);
            if(mIsSupportLevelSensor)
                Aof_UpdateUI_ShowLevelSensor(mCurUnfoldMode,mIsLevelSensorOn);
            Aof_UpdateUI_ColorFilter(mColorFilterEnable, mCurColorFilterValue);
            Aof_UpdateUI_EIS(mEISEnable, mCurEISValue);
        }
        if(reTore)
        {
            mOpenOptionMenu.setVisibility(View.VISIBLE);
            mOptionFuncGroup.setVisibility(View.VISIBLE);
            mCloseOptionMenu.setVisibility(View.GONE);
        }
        else
        {
            mCloseOptionMenu.setVisibility(View.VISIBLE);
            mOpenOptionMenu.setVisibility(View.GONE);
            mOptionFuncGroup.setVisibility(View.GONE);
        }
    }
    /**
     * Hides the two axes and their labels; the dot views are not touched here or in the matching
     * show method.
     */
    private void Aof_UpdateUI_HideNewLevelSensor()
    {
            mDV136GSensorX_Axis.setVisibility(View.INVISIBLE);
            mDV136GSensorY_Axis.setVisibility(View.INVISIBLE);
            mDV136GSensorX_Content.setVisibility(View.INVISIBLE);
            mDV136GSensorY_Content.setVisibility(View.INVISIBLE);
    }
    private void Aof_UpdateUI_ShowNewLevelSensor()
    {
            mDV136GSensorX_Axis.setVisibility(View.VISIBLE);
            mDV136GSensorY_Axis.setVisibility(View.VISIBLE);
            mDV136GSensorX_Content.setVisibility(View.VISIBLE);
            mDV136GSensorY_Content.setVisibility(View.VISIBLE);
    }

    /**
     * Scrolls only when the current item lies past the visible window: offset is the item pitch
     * times the number of positions beyond it. Example: window 6, current at position 8, pitch 70
     * gives 140; position 0 (not found) or any position inside the window gives 0. Unknown types
     * store nothing.
     */
    private void Aof_CalScollBarOffSet(int type, int totalItem, int curIndex, int itemLength)
    {
        int offSet = 0;
        if(totalItem < curIndex)
            offSet = itemLength * (curIndex -totalItem);
        switch(type)
        {
            case SCOLLTYPE_OPMODE:
                mOpMode_ScollBar_Offset = offSet;
                break;
            case SCOLLTYPE_WB:
                mWB_ScollBar_Offset = offSet;
                break;
            case SCOLLTYPE_ISO:
                mISO_ScollBar_Offset = offSet;
                Aof_LogCat.flow_e(TAG, "mISO_ScollBar_Offset : " + mISO_ScollBar_Offset);
                break;
        }
    }
    /**
     * The scroll is posted rather than done now: before the new items are laid out the scroll
     * view's child has no width, and HorizontalScrollView clamps scrollTo to its child, so the
     * offset would be lost.
     */
    private void Aof_UpdateUI_ShowWBList()
    {
        mWBLstMain.setVisibility(View.VISIBLE);
        mWBLstMain.post(new Runnable(){
            @Override
            public void run() {
                mWBLstMain.scrollTo(mWB_ScollBar_Offset, 0);
            }
        });
    }
    /**
     * Same posting as the white-balance list, using the offset stored by
     * Aof_UpdateUI_CreateISOList.
     */
    private void Aof_UpdateUI_ShowISOList()
    {
        mISOLstMain.setVisibility(View.VISIBLE);
        mISOLstMain.post(new Runnable(){
            @Override
            public void run()
            {
                mISOLstMain.scrollTo(mISO_ScollBar_Offset, 0);
                Aof_LogCat.flow_e(TAG, "Aof_UpdateUI_ShowISOList : " + mISO_ScollBar_Offset);
            }
        });
    }
    /**
     * Shows the vertical list on phones in portrait and the horizontal one otherwise, hiding the
     * other with GONE, and scrolls along the matching axis after layout.
     */
    private void Aof_UpdateUI_ShowOpModeList()
    {
        int screenLayout = getResources().getConfiguration().orientation;
        mOpModeLstGroup.setVisibility(View.VISIBLE);
        if((screenLayout == Configuration.ORIENTATION_PORTRAIT)
                && !mIsTable)
        {
            mOpModeLstMain_P.setVisibility(View.VISIBLE);
            mOpModeLstMain_L.setVisibility(View.GONE);
            mOpModeLstMain_P.post(new Runnable(){
                @Override
                public void run()
                {
                    mOpModeLstMain_P.scrollTo(0, mOpMode_ScollBar_Offset);
                }
            });
        }
        else
        {
            mOpModeLstMain_P.setVisibility(View.GONE);
            mOpModeLstMain_L.setVisibility(View.VISIBLE);
            mOpModeLstMain_L.post(new Runnable(){
                @Override
                public void run() {
                    mOpModeLstMain_L.scrollTo(mOpMode_ScollBar_Offset, 0);
                }
            });
        }

    }
    /**
     * Closes any open panel first, which also cancels a pending timeout, then records the new
     * state and shows its controls: list panels hide their current-value icon and show the list;
     * EV, shutter and aperture hide the option group and menu buttons and show the value bar, with
     * shutter or aperture text turned pink. The mode icon is hidden in every case. The self-timer
     * list is shown without a scroll step, so it opens at its start.
     */
    private void Aof_UpdateUI_EnterFuncSetState(FUNC_MENU_STATE aState)
    {
        if(FUNC_MENU_STATE.NONE != mCurFuncSetState)
            Aof_UpdateUI_BackFuncSetState();
        mCurFuncSetState = aState;
        switch(mCurFuncSetState)
        {
            case WB:
                mWBOptionFuncCurIcon.setVisibility(View.INVISIBLE);
                Aof_UpdateUI_ShowWBList();
                break;
            case ISO:
                mISOOptionFuncCurIcon.setVisibility(View.INVISIBLE);
                Aof_UpdateUI_ShowISOList();
                break;
            case EV:
                mOptionFuncGroup.setVisibility(View.INVISIBLE);
                mOptionBarGroup.setVisibility(View.VISIBLE);
                mOpenOptionMenu.setVisibility(View.INVISIBLE);
                mCloseOptionMenu.setVisibility(View.INVISIBLE);
                break;
            case SELFTIME:
                mSelfTimeOptionFuncCurIcon.setVisibility(View.INVISIBLE);
                mSelfTimeLstMain.setVisibility(View.VISIBLE);
                break;
            case OPMODE:
                Aof_UpdateUI_ShowOpModeList();
                mOpModeIcon.setVisibility(View.INVISIBLE);
                break;
            case SHUTTER:
                mOptionFuncGroup.setVisibility(View.INVISIBLE);
                mOptionBarGroup.setVisibility(View.VISIBLE);
                mShutterContent.setTextColor(getResources().getColor(R.color.pixproapp_common_text_color_pink));
                mAperture_ShutterGroup.setVisibility(View.VISIBLE);
                mOpenOptionMenu.setVisibility(View.INVISIBLE);
                mCloseOptionMenu.setVisibility(View.INVISIBLE);
                break;
            case APERTURE:
                mOptionFuncGroup.setVisibility(View.INVISIBLE);
                mOptionBarGroup.setVisibility(View.VISIBLE);
                mApertureContent.setTextColor(getResources().getColor(R.color.pixproapp_common_text_color_pink));
                mAperture_ShutterGroup.setVisibility(View.VISIBLE);
                mOpenOptionMenu.setVisibility(View.INVISIBLE);
                mCloseOptionMenu.setVisibility(View.INVISIBLE);
                break;
        }
        mOpModeIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * Undoes what the enter step showed for the current panel, then always shows the mode icon,
     * sets the state to NONE and cancels a pending timeout. It needs the Handler created in
     * onStart. UNFOLD_MODE and NONE have no case and only get the common steps.
     */
    private void Aof_UpdateUI_BackFuncSetState()
    {
        switch(mCurFuncSetState)
        {
            case WB:
                mWBOptionFuncCurIcon.setVisibility(View.VISIBLE);
                mWBLstMain.setVisibility(View.INVISIBLE);
                break;
            case ISO:
                mISOOptionFuncCurIcon.setVisibility(View.VISIBLE);
                mISOLstMain.setVisibility(View.INVISIBLE);
                break;
            case EV:
                mOptionBarGroup.setVisibility(View.INVISIBLE);
                break;
            case SELFTIME:
                mSelfTimeOptionFuncCurIcon.setVisibility(View.VISIBLE);
                mSelfTimeLstMain.setVisibility(View.INVISIBLE);
                break;
            case OPMODE:
                mOpModeLstGroup.setVisibility(View.INVISIBLE);
                mOpModeIcon.setVisibility(View.VISIBLE);
                break;
            case SHUTTER:
                mOptionBarGroup.setVisibility(View.INVISIBLE);
                mShutterContent.setTextColor(Color.WHITE);
                break;
            case APERTURE:
                mOptionBarGroup.setVisibility(View.INVISIBLE);
                mApertureContent.setTextColor(Color.WHITE);
                break;
        }
        mOpModeIcon.setVisibility(View.VISIBLE);
        mCurFuncSetState = FUNC_MENU_STATE.NONE;
        mInternalHandler.removeCallbacks(mOptionSetTimeOut);
    }
    /**
     * Storage type 1 stops and drops the blinking animation and hides the icon; any other type
     * starts the animation and shows it. The icon's drawable must be an AnimationDrawable for the
     * cast. While a setting panel is open the icon is hidden again, though the animation keeps
     * running.
     */
    private void Aof_UpdateUI_StorageType(int storageType)
    {
        if(1 == storageType)
        {
            if(null != mNoSDAnimation)
                mNoSDAnimation.stop();
            mNoSDAnimation = null;
            mNoSDCardIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            mNoSDAnimation = (AnimationDrawable)mNoSDCardIcon.getDrawable();
            mNoSDAnimation.start();
            mNoSDCardIcon.setVisibility(View.VISIBLE);
        }
        if(FUNC_MENU_STATE.NONE != mCurFuncSetState)
            mNoSDCardIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * The EIS icon appears only for the first model flag set, in modes 8192 or 64, with the
     * feature enabled and value 2; it is hidden while a setting panel is open.
     */
    private void Aof_UpdateUI_EIS(boolean isEisOn, long eisValue)
    {
        if(!mIsDV136Model)
            mEISorOISIcon.setVisibility(View.INVISIBLE);
        else
        {
            if(mCurOpMode == 8192 || mCurOpMode == 64)
            {
                if(isEisOn && eisValue == 2)
                    mEISorOISIcon.setVisibility(View.VISIBLE);
                else
                    mEISorOISIcon.setVisibility(View.INVISIBLE);
            }
            else
            {
                mEISorOISIcon.setVisibility(View.INVISIBLE);
            }
        }
        if(FUNC_MENU_STATE.NONE != mCurFuncSetState)
            mEISorOISIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * Visible when the filter is enabled and its value is anything but 1; hidden while a setting
     * panel is open.
     */
    private void Aof_UpdateUI_ColorFilter(boolean isFilterOn, long filter)
    {
        if(isFilterOn && 1 != filter)
            mColorFilterIcon.setVisibility(View.VISIBLE);
        else
            mColorFilterIcon.setVisibility(View.INVISIBLE);
        if(FUNC_MENU_STATE.NONE != mCurFuncSetState)
            mColorFilterIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * Entry point for host pushes. Ids 10 and 11 route bundles to the parameter and state
     * updaters. Odd ids 105 to 117 open a setting panel with the same three steps: hide the top
     * controls, enter the state, hide the function menu. Even ids 106 to 118, and 21 and 26 when a
     * panel is open, close it with the reverse three steps. The remaining ids toggle the overlay
     * or the recording flag; unknown ids are ignored.
     */
    @Override
    public void requestToDo(int reQuestID, Bundle parameter, Object object) {
        switch(reQuestID)
        {
            case 10:
                Aof_UpdateParameterInfo(parameter);
                break;
            case 11:
                Aof_UpdateDeviceStateInfo(parameter);
                break;
            case 999:
                // Id 999 rebuilds an open value bar from a fresh host reply, so the bar labels and
                // position match the values the host reports; other panels are left as they are.
                if(FUNC_MENU_STATE.NONE != mCurFuncSetState)
                {
                    Aof_LogCat.flow_i(TAG, "cmd error in setting function mode.");
                    switch (mCurFuncSetState)
                    {
                        case EV:
                            Aof_UpdateUI_CreateEVList();
                            break;
                        case SHUTTER:
                            Aof_UpdateUI_CreateShutterList();
                            break;
                        case APERTURE:
                            Aof_UpdateUI_CreateApertureList();
                            break;
                    }
                }
                break;
            case 103:
                mOsdMain.setVisibility(View.INVISIBLE);
                // The first 103 closes any panel and restores the controls; mCurFuncSetState is
                // then UNFOLD_MODE, so repeated 103s skip that step. 104 shows the overlay and
                // returns to NONE without another close step.
                if(mCurFuncSetState!= FUNC_MENU_STATE.UNFOLD_MODE)
                {
                    Aof_UpdateUI_BackFuncSetState();
                    Aof_UpdateUI_InFuncMenuSettingState(true);
                    Aof_UpdateUI_FuncMenuState(mIsFuncMenuShow);
                }
                mCurFuncSetState=FUNC_MENU_STATE.UNFOLD_MODE;
                break;
            case 104:
                mOsdMain.setVisibility(View.VISIBLE);
                mCurFuncSetState=FUNC_MENU_STATE.NONE;
                break;
            case 24:
            case 25:
                mOsdMain.setVisibility(View.INVISIBLE);
                // mIsRecording blocks id 102 from showing the overlay until id 26 clears it.
                mIsRecording = true;
                break;
            case 26:
                if(mCurFuncSetState != FUNC_MENU_STATE.NONE)
                {
                    Aof_UpdateUI_BackFuncSetState();
                    Aof_UpdateUI_InFuncMenuSettingState(true);
                    Aof_UpdateUI_FuncMenuState(mIsFuncMenuShow);
                }
                mOsdMain.setVisibility(View.VISIBLE);
                mIsRecording = false;
                break;
            case 102:
                if(!mIsRecording)
                    mOsdMain.setVisibility(View.VISIBLE);
                break;
            case 101:
                mOsdMain.setVisibility(View.INVISIBLE);
                break;
            case 20:
                mOsdMain.setVisibility(View.INVISIBLE);
                break;
            case 22:
                mOsdMain.setVisibility(View.INVISIBLE);
                break;
            case 23:
                mOsdMain.setVisibility(View.VISIBLE);
                break;
            case 21:
                // Restore the state before
                if (mCurFuncSetState != FUNC_MENU_STATE.NONE)
                {
                    Aof_UpdateUI_BackFuncSetState();
                    Aof_UpdateUI_InFuncMenuSettingState(true);
                    Aof_UpdateUI_FuncMenuState(mIsFuncMenuShow);
                }
                mOsdMain.setVisibility(View.VISIBLE);
                break;
            case 91:
                // The parameter bundle must be non-null for id 91; the new state is stored and the
                // touch-focus group redrawn.
                mTouchFocusOn = parameter.getBoolean("aofFrg.touchfocus.enable.state");
                Aof_UpdateUI_TouchFocusState();
                break;
            case 105:
                Aof_UpdateUI_InFuncMenuSettingState(false);
                Aof_UpdateUI_EnterFuncSetState(FUNC_MENU_STATE.OPMODE);
                Aof_UpdateUI_FuncMenuState(false);
                break;
            case 107:
                Aof_UpdateUI_InFuncMenuSettingState(false);
                Aof_UpdateUI_EnterFuncSetState(FUNC_MENU_STATE.WB);
                Aof_UpdateUI_FuncMenuState(false);
                // Id 107 additionally re-shows the option group that
                // Aof_UpdateUI_FuncMenuState(false) just set GONE, shows the white-balance list
                // and hides both menu buttons.
                mOptionFuncGroup.setVisibility(View.VISIBLE);
                mWBLstMain.setVisibility(View.VISIBLE);
                mOpenOptionMenu.setVisibility(View.INVISIBLE);
                mCloseOptionMenu.setVisibility(View.INVISIBLE);
                break;
            case 109:
                Aof_UpdateUI_InFuncMenuSettingState(false);
                Aof_UpdateUI_EnterFuncSetState(FUNC_MENU_STATE.SELFTIME);
                Aof_UpdateUI_FuncMenuState(false);
                break;
            case 111:
                Aof_UpdateUI_InFuncMenuSettingState(false);
                Aof_UpdateUI_EnterFuncSetState(FUNC_MENU_STATE.ISO);
                Aof_UpdateUI_FuncMenuState(false);
                break;
            case 113:
                Aof_UpdateUI_InFuncMenuSettingState(false);
                Aof_UpdateUI_EnterFuncSetState(FUNC_MENU_STATE.EV);
                Aof_UpdateUI_FuncMenuState(false);
                break;
            case 115:
                Aof_UpdateUI_InFuncMenuSettingState(false);
                Aof_UpdateUI_EnterFuncSetState(FUNC_MENU_STATE.SHUTTER);
                Aof_UpdateUI_FuncMenuState(false);
                break;
            case 117:
                Aof_UpdateUI_InFuncMenuSettingState(false);
                Aof_UpdateUI_EnterFuncSetState(FUNC_MENU_STATE.APERTURE);
                Aof_UpdateUI_FuncMenuState(false);
                break;
            case 106:
            case 108:
            case 110:
            case 112:
            case 114:
            case 116:
            case 118:
                Aof_UpdateUI_BackFuncSetState();
                Aof_UpdateUI_InFuncMenuSettingState(true);
                Aof_UpdateUI_FuncMenuState(mIsFuncMenuShow);
                break;
        }
    }
    //======================================================================
    private View.OnTouchListener mAperture_shutterOnTouch = new View.OnTouchListener(){
        // Shows the pressed background on ACTION_DOWN and restores it on ACTION_UP, then calls
        // performClick, which is what runs the aperture or shutter click listener. Returning true
        // consumes every event, so there is no other click path. The switch on the view id only
        // logs.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mAperture_ShutterGroup.setBackgroundResource(R.drawable.commonapp_aperture_shutter_hover_button);
                    break;
                case MotionEvent.ACTION_UP:
                    mAperture_ShutterGroup.setBackgroundResource(R.drawable.commonapp_aperture_shutter_button);
                    v.performClick();
                    switch(v.getId())
                    {
                        case R.id.pixproapp_lv_frgui_funcosd_apertur_content:
                            Aof_LogCat.flow_e(TAG,"open aperture setting UI");
                            break;
                        case R.id.pixproapp_lv_frgui_funcosd_shutter_content:
                            Aof_LogCat.flow_e(TAG,"open shutter setting UI");
                            break;
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * Asks the host for the opposite of the stored state; mTouchFocusOn itself changes only when
     * request 91 or onStart brings a value back.
     */
    private View.OnClickListener mTouchFocusOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Bundle touchFocusParameter = new Bundle();
            touchFocusParameter.putBoolean("aofFrg.touchfocus.enable.state", !mTouchFocusOn);
            mCallback.request_ActivityToDo(-2147480592, touchFocusParameter, null);
        }
    };
    /**
     * Builds the list for the current model first, then sends the host a request; the list becomes
     * visible only through Aof_UpdateUI_EnterFuncSetState(OPMODE), which requestToDo runs for id
     * 105. Both menu buttons are hidden straight away.
     */
    private View.OnClickListener mOpModeIconOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(mIsDV136Model)
                Aof_UpdateUI_CreateOpModeList_DV136();
            else
                Aof_UpdateUI_CreateOpModeList();
            mCallback.request_ActivityToDo(-2147481083, null, null);
            mOpenOptionMenu.setVisibility(View.INVISIBLE);
            mCloseOptionMenu.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Builds the white-balance list and stores its scroll offset before the request, so the offset
     * is ready when requestToDo id 107 shows the list.
     */
    private View.OnClickListener mWBIconOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Aof_UpdateUI_CreateWBList();
            mCallback.request_ActivityToDo(-2147481081, null, null);
            mOpenOptionMenu.setVisibility(View.INVISIBLE);
            mCloseOptionMenu.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Builds the self-timer list before sending the request; requestToDo id 109 is what shows it.
     * The menu buttons are left as they are here.
     */
    private View.OnClickListener mSelfTimeIconOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Aof_UpdateUI_CreateSelfTimeList();
            mCallback.request_ActivityToDo(-2147481079, null, null);
        }
    };
    /**
     * Builds the ISO list and its scroll offset; requestToDo id 111 is what shows it.
     */
    private View.OnClickListener mISOIconOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Aof_UpdateUI_CreateISOList();
            mCallback.request_ActivityToDo(-2147481077, null, null);
        }
    };
    /**
     * Fills the bar data before the request, so requestToDo id 113 shows a bar whose labels and
     * position are already set.
     */
    private View.OnClickListener mEVIconOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Aof_UpdateUI_CreateEVList();
            mCallback.request_ActivityToDo(-2147481075, null, null);
            mOpenOptionMenu.setVisibility(View.INVISIBLE);
            mCloseOptionMenu.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Builds the reversed shutter bar; requestToDo id 115 is what shows it.
     */
    private View.OnClickListener mShutterIconOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Aof_UpdateUI_CreateShutterList();
            mCallback.request_ActivityToDo(-2147481073, null, null);
        }
    };
    /**
     * Builds the aperture bar; requestToDo id 117 is what shows it.
     */
    private View.OnClickListener mApertureIconOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Aof_UpdateUI_CreateApertureList();
            mCallback.request_ActivityToDo(-2147481070, null, null);
        }
    };
    /**
     * The tag set by the three-item builder holds the mode; it is sent with one request, and a
     * second request with no parameters follows.
     */
    private View.OnClickListener mOpModeItemOnClick_DV136 = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            int newOpMode = (int)(((ImageView)v).getTag());
            Bundle parameter = new Bundle();
            parameter.putInt("aofFrg.paravalue.opmode", newOpMode);
            mCallback.request_ActivityToDo(-2147483644, parameter, null);
            mCallback.request_ActivityToDo(-2147481082, null, null);
        }
    };
    /**
     * Picks the request by the new mode and, for modes outside 64 and 8192, by the model flag and
     * the mode held before the change. Example: current 1, new 128 sends -2147483639; current 64,
     * new 128 sends -2147483643; with the second model flag set both send -2147483644. A
     * parameterless request always follows.
     */
    private View.OnClickListener mOpModeItemOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            boolean isNotMovieMode = (mCurOpMode != 64 && mCurOpMode != 8192);
            int newOpMode = (int)v.getTag();
            Bundle parameter = new Bundle();
            parameter.putInt("aofFrg.paravalue.opmode", newOpMode);
            switch(newOpMode)
            {
                case 64:
                case 8192:
                    mCallback.request_ActivityToDo(-2147483644, parameter, null);
                    break;
                default:
                    if(mIsDV122Model)
                        mCallback.request_ActivityToDo(-2147483644, parameter, null);
                    else if(isNotMovieMode)
                        mCallback.request_ActivityToDo(-2147483639, parameter, null);
                    else
                        mCallback.request_ActivityToDo(-2147483643, parameter, null);
                    break;
            }
            mCallback.request_ActivityToDo(-2147481082, null, null);
        }
    };
    /**
     * White balance is sent as a long under the same key the parameter bundle uses; the
     * parameterless request that follows is the same one the timeout sends for this panel.
     */
    private View.OnClickListener mWBItemOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int newWB = (int)v.getTag();
            Bundle parameter = new Bundle();
            parameter.putLong("aofFrg.paravalue.wb", newWB);
            mCallback.request_ActivityToDo(-2147483635, parameter, null);
            mCallback.request_ActivityToDo(-2147481080, null, null);
        }
    };
    /**
     * Self-timer value sent as an int, followed by the parameterless request the timeout also uses
     * for this panel.
     */
    private View.OnClickListener mSelfTimeItemOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int newSelfTime = (int)v.getTag();
            Bundle parameter = new Bundle();
            parameter.putInt("aofFrg.paravalue.selfcap", newSelfTime);
            mCallback.request_ActivityToDo(-2147483636, parameter, null);
            mCallback.request_ActivityToDo(-2147481078, null, null);
        }
    };
    /**
     * ISO value sent as a long, then the parameterless request shared with the ISO timeout.
     */
    private View.OnClickListener mISOItemOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int newISO = (int)v.getTag();
            Bundle parameter = new Bundle();
            parameter.putLong("aofFrg.paravalue.iso", newISO);
            mCallback.request_ActivityToDo(-2147483634, parameter, null);
            mCallback.request_ActivityToDo(-2147481076, null, null);
        }
    };
    /**
     * Cycles the flash from the drawn state: OFF sends 4, ON sends 2, AUTO sends 1. Example:
     * tapping while AUTO (value 2) sends 1, which Aof_UpdateUI_Flash draws as OFF. A disabled
     * flash counts as OFF, so its next tap sends 4.
     */
    private View.OnClickListener mToSetFlash = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            long nextFlashState;
            Bundle parameter = new Bundle();
            switch(mCurFlashState)
            {
                case FLASH_AUTO:
                    nextFlashState = 1L;
                    parameter.putLong("aofFrg.paravalue.flash", nextFlashState);
                    break;
                case FLASH_ON:
                    nextFlashState = 2L;
                    parameter.putLong("aofFrg.paravalue.flash", nextFlashState);
                    break;
                default:
                    nextFlashState = 4L;
                    parameter.putLong("aofFrg.paravalue.flash", nextFlashState);
                    break;
            }
            mCallback.request_ActivityToDo(-2147483630, parameter, null);
        }
    };
    /**
     * Sends mode 0 through the same request the mode list uses; 0 is not one of the list's tags.
     */
    private View.OnClickListener mToQuickSwitchCap = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Bundle parameter = new Bundle();
            parameter.putInt("aofFrg.paravalue.opmode", 0);
            mCallback.request_ActivityToDo(-2147483644, parameter, null);
        }
    };
    private View.OnClickListener mToQuickStartRec = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            mCallback.request_ActivityToDo(-2147483500, null, null);
        }
    };
    /**
     * Cancels the option timeout on press and release. Returning false lets the scroll view scroll
     * and its items receive clicks as usual.
     */
    private View.OnTouchListener mOptionContainerOnTouch = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mInternalHandler.removeCallbacks(mOptionSetTimeOut);
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    mInternalHandler.removeCallbacks(mOptionSetTimeOut);
                    break;
            }
            return false;
        }
    };
    /**
     * This button is shown while the menu is visible, so a tap hides the menu; the flag is cleared
     * first because Aof_UpdateUI_FuncMenuState and later drawers read it.
     */
    private View.OnClickListener mOpenOptionMenuOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mIsFuncMenuShow = false;
            Aof_UpdateUI_FuncMenuState(mIsFuncMenuShow);
            mCloseOptionMenu.setVisibility(View.VISIBLE);
            mOpenOptionMenu.setVisibility(View.INVISIBLE);
            mOptionFuncGroup.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Reverse of the previous listener: sets the flag and shows the menu with its buttons swapped
     * back.
     */
    private View.OnClickListener mCloseOptionMenuOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            mIsFuncMenuShow = true;
            Aof_UpdateUI_FuncMenuState(mIsFuncMenuShow);
            mOptionFuncGroup.setVisibility(View.VISIBLE);
            mCloseOptionMenu.setVisibility(View.INVISIBLE);
            mOpenOptionMenu.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Asks the host to open the slide menu; nothing changes locally.
     */
    private View.OnClickListener mOpenSlideMenuOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            mCallback.request_ActivityToDo(-2147483488, null, null);
        }
    };
    /**
     * Y of the last press or last step in the bar drag, so each step is measured from where the
     * previous one happened.
     */
    float mOptionBarStartY = 0;
    /**
     * Press cancels the timeout and records Y. A move more than one step down lowers the position
     * by one (not below 0), a move more than one step up raises it (not past the last item), and
     * each step resets the start Y. Example: a 50 px step and a 60 px drag down go from position 3
     * to 2; one MOVE event never moves more than one item. Release sends the value and starts a 5
     * second timeout.
     */
    View.OnTouchListener mOnOptionBarGroupTouch= new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mInternalHandler.removeCallbacks(mOptionSetTimeOut);
                    mOptionBarStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean hasMove = false;
                    if((event.getY() - mOptionBarStartY) > mBarOptionMoveOffset && mBarOptionTotalItem != 1)
                    {
                        if(mBarOptionCurItemPos - 1 >= 0)
                            mBarOptionCurItemPos--;
                        hasMove = true;
                    }
                    else if((event.getY() - mOptionBarStartY) < -mBarOptionMoveOffset && mBarOptionTotalItem != 1)
                    {
                        if(mBarOptionCurItemPos + 1 >= mBarOptionTotalItem)
                            mBarOptionCurItemPos = mBarOptionTotalItem - 1;
                        else
                            mBarOptionCurItemPos++;
                        hasMove = true;
                    }
                    if(hasMove)
                    {
                        mOptionBarStartY = event.getY();
                        mOptionBarContentGroup.setTranslationY(Aof_CalculateTranslationYOffset(mBarOptionCurItemPos));
                        Aof_UpdateBarOptionContent(mBarOptionCurItemPos, mCurFuncSetState);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    Aof_SetOptionBarValue();
                    mInternalHandler.postDelayed(mOptionSetTimeOut, 5000); // 5 second to time out to return normal state
                    break;
            }
            return true;
        }
    };
    /**
     * Sends the close request for whatever panel is open when it fires; for list panels this is
     * the same request the item clicks send after a choice. It changes no local state, and only
     * the option bar posts it.
     */
    private Runnable mOptionSetTimeOut = new Runnable(){
        @Override
        public void run() {
            Aof_LogCat.flow_e(TAG, "mOptionSetTimeOut");
            switch(mCurFuncSetState)
            {
                case EV:
                    mCallback.request_ActivityToDo(-2147481074, null, null);
                    break;
                case SHUTTER:
                    mCallback.request_ActivityToDo(-2147481072, null, null);
                    break;
                case APERTURE:
                    mCallback.request_ActivityToDo(-2147481069, null, null);
                    break;
                case WB:
                    mCallback.request_ActivityToDo(-2147481080, null, null);
                    break;
                case ISO:
                    mCallback.request_ActivityToDo(-2147481076, null, null);
                    break;
                case SELFTIME:
                    mCallback.request_ActivityToDo(-2147481078, null, null);
                    break;
                case OPMODE:
                    mCallback.request_ActivityToDo(-2147481082, null, null);
                    break;
            }
        }
    };
    private View.OnClickListener mCloseLevelSensorOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Bundle parameter = new Bundle();
            parameter.putLong("aofFrg.paravalue.notify.gsensor", 0L);
            mCallback.request_ActivityToDo(-2147483628, parameter, null);
        }
    };
    //======================================================================
    final String TAG = "[AofFrg_FunctionOsd] ";
    /**
     * Kept from onAttach to create list item views and resolve colours.
     */
    private Context mContext = null;
    /**
     * Host interface cast in onAttach; every request in the class goes through it.
     */
    IRequest_ActivityToDo mCallback = null;

    /**
     * Created in onStart and null before then, so methods that cancel the timeout must not run
     * earlier.
     */
    private Handler mInternalHandler = null;
    // Information for state
    private boolean mIsRecording = false;
    // Parameter
    private int mCurOpMode = 1;
    // Support function for this OSD
    private boolean mIsSupportLevelSensor = false;
    /**
     * These flags are set only by Aof_UpdateSupportState; the declared defaults apply until
     * onCreateView runs.
     */
    private boolean mIsSupportTouchFocus = false;
    private boolean mIsSupportUnfoldMode = false;
    private boolean mIsSupportQuickFunc = true;
    private boolean mIsDV136Model = false;
    private boolean mIsDV122Model = false;
    /**
     * Which setting panel is open. NONE means the normal overlay; UNFOLD_MODE is set only by
     * requestToDo id 103 and opens no panel controls.
     */
    private enum FUNC_MENU_STATE
    {
        NONE, WB, SELFTIME, ISO, EV, SHUTTER, APERTURE, OPMODE, UNFOLD_MODE
    }
    /**
     * Derived from mApertureEnable and mShutterEnable in Aof_UpateUI_Aperture_Shutter.
     */
    private enum APERTURE_SHUTTER_STATE
    {
        ALL, ONLY_APERTURE, ONLY_SHUTTER, NONE
    }
    /**
     * Drawn flash state, which mToSetFlash uses to pick the next value.
     */
    private enum FLASH_STATE
    {
        FLASH_OFF, FLASH_ON, FLASH_AUTO
    }
    // OSD main resource
    RelativeLayout mOsdMain;
    RelativeLayout mTopGroup;
    ImageView mOpenSlideMenu;
    ImageView mOpenOptionMenu;
    ImageView mCloseOptionMenu;
    ImageView mBatteryState;
    // Still mode state group
    RelativeLayout mStillModeStateGroup;
    ImageView mStillModeCsSize;
    TextView mStillModeCsCapacity;
    // Movie mode state group
    RelativeLayout mMovieModeStateGroup;
    ImageView mMovieModeMovieSize;
    TextView mMovieModeMovieCapacity;
    ImageView mMovieModeAspectRatio;
    ImageView mMovieModeFrameRate;
    // Main background state group
    ImageView mOpModeIcon;
    RelativeLayout mFlashGroup;
    ImageView mFlashIcon;
    TextView mFlashContent;
    RelativeLayout mTouchFocusGroup;
    ImageView mTouchFocusIcon;
    TextView mTouchFocusContent;
    LinearLayout mAperture_ShutterGroup;
    TextView mApertureContent;
    TextView mShutterContent;
    // group for mode list
    private FrameLayout mOpModeLstGroup;
    private ScrollView mOpModeLstMain_P;
    private HorizontalScrollView mOpModeLstMain_L;
    private LinearLayout mOpModeLstContainer_P;
    private LinearLayout mOpModeLstContainer_L;
    // Quick function in camera preview UI
    ImageView mQuickToCapMode;
    ImageView mQuickToRec;
    // group for option function
    LinearLayout mOptionFuncGroup;
    // group for white balance
    RelativeLayout mWBOptionFuncGroup;
    ImageView mWBOptionFuncCurIcon;
    HorizontalScrollView mWBLstMain;
    LinearLayout mWBLstContainer;
    // group for self time
    RelativeLayout mSelfTimeOptionFuncGroup;
    ImageView mSelfTimeOptionFuncCurIcon;
    HorizontalScrollView mSelfTimeLstMain;
    LinearLayout mSelfTimeLstContainer;
    // group for ISO
    RelativeLayout mISOOptionFuncGroup;
    ImageView mISOOptionFuncCurIcon;
    HorizontalScrollView mISOLstMain;
    LinearLayout mISOLstContainer;
    // group for EV
    RelativeLayout mEVOptionFuncGroup;
    ImageView mEVOptionFuncCurIcon;
    // group for control option bar
    RelativeLayout mOptionBarGroup;
    ImageView mOptionBarMaxIcon;
    ImageView mOptionBarMinIcon;
    RelativeLayout mOptionBarContentGroup;
    TextView mOptionBarPreValueContent;
    TextView mOptionBarCurValueContent;
    TextView mOptionBarNextValueContent;
    // No SD Card Icon
    ImageView mNoSDCardIcon;
    // Level Sensor for DV136
    RelativeLayout mDV136GSensorX_Axis;
    RelativeLayout mDV136GSensorY_Axis;
    ImageView mDV136GSensorDotX;
    ImageView mDV136GSensorDotY;
    ImageView mDV136GSensorX_Content;
    ImageView mDV136GSensorY_Content;
    // EIS and Color Filter
    ImageView mEISorOISIcon;
    ImageView mColorFilterIcon;
    /**
     * Read by most drawers as the open-panel gate; it changes only through the enter and back
     * methods, onStart's restore and the requestToDo ids.
     */
    private FUNC_MENU_STATE mCurFuncSetState = FUNC_MENU_STATE.NONE;
    private FLASH_STATE mCurFlashState = FLASH_STATE.FLASH_OFF;
    private APERTURE_SHUTTER_STATE mCurApertureShutterState = APERTURE_SHUTTER_STATE.NONE;
    // support function
    private boolean mTouchFocusOn = false;
    /**
     * Starts enabled with value 1, so the flash is drawn OFF until a parameter bundle arrives.
     */
    private boolean mFlashEnable = true;
    private int mCurFlashValue = 1;
    private boolean mApertureEnable = false;
    private int mCurApertureValue = -1;
    private boolean mShutterEnable = false;
    private int mCurShutterValue = -1;
    private boolean mWBEnable = true;
    /**
     * -1 means no value received yet; the drawers keep the layout's icon for it.
     */
    private int mCurWBValue = -1;
    private boolean mSelfTimeEnable = true;
    private int mCurSelfTimeValue = -1;
    private boolean mISOEnable = true;
    private int mCurISOValue = -1;
    private boolean mEVEnable = true;
    private int mCurEVValue = -1;
    // Color Filter
    private boolean mColorFilterEnable = false;
    /**
     * Colour filter and EIS start disabled with -1, so their icons stay hidden until a bundle says
     * otherwise.
     */
    private long mCurColorFilterValue = -1L;
    private boolean mEISEnable = false;
    private long mCurEISValue = -1L;
    /**
     * Default 1 keeps the no-card icon hidden until the state bundle reports another type.
     */
    private int mStorageType = 1;
    /**
     * Default 6 is the unfold mode in which the level indicator can show, and it stays so when
     * unfold mode is unsupported.
     */
    private int mCurUnfoldMode = 6;
    private boolean mIsLevelSensorOn = false;
    /**
     * Default state 3 with usage 100 lets the battery level be drawn from the start.
     */
    private int mBatteryCurStateValue = 3;
    private int mBattertCurUsageValue = 100;
    private int mCurLoopRecValue = -1;
    /**
     * Whether the function menu controls are shown; flipped by the two menu buttons and read by
     * most drawers.
     */
    private boolean mIsFuncMenuShow = true;
    /**
     * Set in onStart from the isTablet resource boolean.
     */
    private boolean mIsTable = false;
    /**
     * Values of the open value bar in bar order, index 0 at the bottom.
     */
    private int [] mBarOptionDataSet = null;
    /**
     * Pixels per bar step, used both to place the labels and as the drag distance per step.
     */
    private float mBarOptionMoveOffset = 0;
    /**
     * Index into mBarOptionDataSet of the value under the bar.
     */
    private int mBarOptionCurItemPos = 0;
    private int mBarOptionTotalItem = 0;

    //======================================================================
    // Variable define
    private final int ANGLE_OFFSET = 1000000;
    /**
     * ANGLE_OFFSET divides raw sensor readings; AXIS_OFFSET is the reference each reading is
     * compared with when choosing the panel and computing the angle.
     */
    private final int AXIS_OFFSET = 90;
    // XY panel
    private final int AOF_XY_PANEL = 0;
    // YZ panel
    private final int AOF_YZ_PANEL = 1;
    // XZ panel
    private final int AOF_XZ_PANEL = 2;
    /**
     * Last target offsets of the two level dots, used as the start point of the next animation.
     */
    private float mNewLS_curOffSetX = 0;
    private float mNewLS_curOffSetY = 0;

    /**
     * Scroll offsets computed by the list builders and applied when the lists are shown.
     */
    private int mOpMode_ScollBar_Offset = 0;
    private int mWB_ScollBar_Offset = 0;
    private int mISO_ScollBar_Offset = 0;
    /**
     * Selectors for Aof_CalScollBarOffSet.
     */
    final int SCOLLTYPE_OPMODE=0;
    final int SCOLLTYPE_WB=1;
    final int SCOLLTYPE_ISO=2;

    /**
     * Running blink animation of the no-card icon, kept so it can be stopped when storage type 1
     * returns.
     */
    AnimationDrawable mNoSDAnimation = null;

    //======================================================================
}
