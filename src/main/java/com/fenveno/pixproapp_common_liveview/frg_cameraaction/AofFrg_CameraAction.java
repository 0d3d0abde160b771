/*
 * Shows the camera action controls over the live view: the capture button, start and stop
 * recording, capture during recording, the elapsed recording time and a self-timer countdown with
 * a cancel button. Button presses go to the host activity as numeric request codes through
 * IRequest_ActivityToDo, and the activity pushes parameter, state and UI events back through
 * requestToDo. onAttach must run first to obtain the callback, onCreateView binds the views and
 * reads the support flags, onStart registers the fragment and pulls the initial parameters and
 * state, and onStop resets the UI and unregisters. The flags mIsRecording, mInSettingState and
 * mInSelfTimeMode decide which control group is visible, and a Handler drives the one-second
 * self-timer ticks.
 */
package com.fenveno.pixproapp_common_liveview.frg_cameraaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.Aof_CommonUtilities;
import com.fenveno.pixproapp_common_liveview.Aof_LogCat;
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;
import com.fenveno.pixproapp_common_liveview.IRequest_FragmentToDo;

/**
 * The host activity must implement IRequest_ActivityToDo or onAttach throws, and getInstance hands
 * out a single shared instance of this fragment.
 */
public class AofFrg_CameraAction extends Fragment implements IRequest_FragmentToDo
{
    final String TAG = "[AofFrg_CameraAction] ";
    /**
     * Created by getInstance and cleared by delInstance; while it is set, every getInstance call
     * returns this same object.
     */
    private static AofFrg_CameraAction mAofFrg_CameraAction = null;

    private RelativeLayout mRecordingGroup = null;
    private TextView mCur_RecordingTime = null;
    private ImageView mCaptureInRec = null;
    private ImageView mStopRecord = null;
    private FrameLayout mCameraActionGroup = null;
    private ImageView mCameraCapture = null;
    private ImageView mStartRecord = null;

    private ImageView mCapInRecAnimation = null;

    private ImageView mCancelSelfTimeIcon = null;
    private ImageView mSelfTimeCountingIcon = null;
    private RelativeLayout mSelfTimeGroup = null;

    /**
     * Taken from bit 0 of the support list, and read by Aof_UpdateUI_CapInRecState to decide
     * whether the capture-during-recording button can appear.
     */
    boolean mSupportCapInRec = false;

    private Handler mInternalHandler = null;


    /**
     * Op modes 64 and 8192 show the start-record button instead of the capture button, and they
     * also change what the self-timer cancel and countdown do.
     */
    private int mCurOpMode = 64;
    /**
     * A value of 1 selects the short countdown in Aof_UpdateUI_ShowSelfTimeUI, and any other value
     * selects the long one.
     */
    private int mCurSelfTime = 0;

    private boolean mIsRecording = false;
    private boolean mStartCapInRec = false;
    /**
     * While either this flag or mInSelfTimeMode is true, device-state updates do not switch
     * between the recording and normal layouts.
     */
    private boolean mInSettingState = false;
    private boolean mInSelfTimeMode = false;
    /**
     * Remaining one-second ticks of the self-timer, counted down by mSelfTimeCountTask.
     */
    private long mSelfTimeCountNum = 0;

    IRequest_ActivityToDo mCallback = null;
    private boolean mIsTable = false;
    /**
     * True only while onStart handles the initial state query, which is the only time a state
     * bundle can set mIsRecording.
     */
    boolean mIsFromBoot = false;

    Rect viewRect = null;
    /**
     * Tracks whether the finger is still over the capture button, so a release outside the button
     * does not count as a capture.
     */
    boolean inRange = false;

    /***********************************************************************************************
     * Class UI Interaction
     **********************************************************************************************/
    public static AofFrg_CameraAction getInstance(long supportList)
    {
        // The first call stores supportList in the arguments, which onCreateView reads later;
        // later calls apply the value to mSupportCapInRec at once and leave the stored arguments
        // as they were.
        if(null == mAofFrg_CameraAction)
        {
            mAofFrg_CameraAction = new AofFrg_CameraAction();
            Bundle bundle = new Bundle();
            bundle.putLong("aofFrg.parameter.supportlist.value", supportList);
            mAofFrg_CameraAction.setArguments(bundle);
        }
        else
        {
            mAofFrg_CameraAction.Aof_UpdateSupportState(supportList);
        }
        return mAofFrg_CameraAction;
    }

    public static void delInstance() {
        // After this, the next getInstance call builds a new fragment with new arguments.
        mAofFrg_CameraAction = null;
    }
    

    public AofFrg_CameraAction() {
        super();
    }

    private void Aof_UpdateSupportState(long supportValue) {

        // bit 0: capture in recording supported
        if ((supportValue & 1L) > 0) {
            mSupportCapInRec = true;
        }
        else {
            mSupportCapInRec = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Aof_LogCat.lifeCycle_Log(TAG, "onAttach");
        try {
            // A host that does not implement the interface fails here, with a message naming the
            // context.
            mCallback = (IRequest_ActivityToDo) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IRequest_ActivityToDo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Aof_LogCat.lifeCycle_Log(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate layout
        Aof_LogCat.lifeCycle_Log(TAG, "onCreateView");
        View rootView = inflater.inflate(
                R.layout.pixproapp_common_lv_frgui_camera_action, container,
                false);

        this.mRecordingGroup = (RelativeLayout) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscaction_recording_osd);
        this.mCur_RecordingTime = (TextView) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscaction_cur_recording_time);
        this.mCaptureInRec = (ImageView) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscaction_capture_in_recording);
        this.mStopRecord = (ImageView) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscation_stop_record);

        this.mCameraActionGroup = (FrameLayout) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscaction_actiongp);
        this.mCameraCapture = (ImageView) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscation_capture);
        this.mStartRecord = (ImageView) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscation_start_record);

        this.mCapInRecAnimation = (ImageView) rootView.findViewById(R.id.pixproapp_lv_frgui_dscation_capinrec_animation);

        this.mCapInRecAnimation.setVisibility(View.INVISIBLE);

        this.mSelfTimeGroup = (RelativeLayout) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscation_cancel_selftime_group);
        this.mCancelSelfTimeIcon = (ImageView) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscation_cancel_selftime_cap);
        this.mSelfTimeCountingIcon = (ImageView) rootView
                .findViewById(R.id.pixproapp_lv_frgui_dscation_cancel_selftime_animation);

        this.mSelfTimeGroup.setVisibility(View.INVISIBLE);

        this.mStopRecord.setOnClickListener(mToStopRec);
        this.mCaptureInRec.setOnClickListener(mToCaptureInRec);
        this.mStartRecord.setOnClickListener(mToStartRec);
        this.mCameraCapture.setOnTouchListener(mToCapture);
        this.mCancelSelfTimeIcon.setOnClickListener(mToCancelSelfTime);

        // Each new view takes the support flag again from the arguments that getInstance stored.
        Bundle bd = getArguments();
        long supportValue = bd.getLong("aofFrg.parameter.supportlist.value");

        Aof_UpdateSupportState(supportValue);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Aof_LogCat.lifeCycle_Log(TAG, "onStart");

        // Must be read before Aof_ReLocateUIPosition, which takes its tablet branch from this
        // value.
        mIsTable = getResources().getBoolean(R.bool.isTablet);

        Aof_ReLocateUIPosition();

        // Important !!
        // regist callback function to Activity.
        mCallback.registLVCallBack(this);
        // A new Handler for each start; it carries the self-timer ticks, and onStop clears
        // everything queued on it.
        mInternalHandler = new Handler();

        // Pulls the current parameters from the activity; a non-null reply is handled in the same
        // way as a pushed request 10.
        Bundle paramBundle = mCallback.request_ActivityToDo(
                -2147480831, null,
                null);
        if (null != paramBundle) {
            Aof_UpdateParameterInfo(paramBundle);
        }

        // initialize display state.
        Bundle stateBundle = mCallback.request_ActivityToDo(
                -2147480830, null,
                null);
        if (null != stateBundle) {
        	// The flag is set only around this call, so only this initial state is allowed to mark
        	// the fragment as already recording.
        	mIsFromBoot = true;
            Aof_UpdateDeviceStateInfo(stateBundle);
            mIsFromBoot = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Aof_LogCat.lifeCycle_Log(TAG, "onResume");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Aof_LogCat.lifeCycle_Log(TAG, "onConfigurationChanged");

        // for reset UI position.
        Aof_ReLocateUIPosition();
    }

    @Override
    public void onPause() {
        super.onPause();
        Aof_LogCat.lifeCycle_Log(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Aof_LogCat.lifeCycle_Log(TAG, "onStop");

        // update for stopping UI process.
        requestToDo(106, null, null);
        requestToDo(23, null, null);
        requestToDo(102, null, null);

        mCallback.unRegistLVCallBack(this);
        // Removes every pending task, including any self-timer tick still queued.
        mInternalHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        Aof_LogCat.lifeCycle_Log(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Aof_LogCat.lifeCycle_Log(TAG, "onDetach");
        super.onDetach();
    }

    /***********************************************************************************************
     * PRIVATE Method
     **********************************************************************************************/
    private void Aof_ReLocateUIPosition()
    {
        // On tablets only the capture-during-recording button is moved; on phones it and the
        // action controls are placed by orientation.
        DisplayMetrics dm = null;
        int actionBarHeight = 0;
        // reset relative position.
        int orientation = this.getResources().getConfiguration()
                .orientation;

        RelativeLayout.LayoutParams lp_captureInRec = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lp_action = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (mIsTable) {
            lp_captureInRec.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp_captureInRec.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            dm = getResources().getDisplayMetrics();
            // Converts 72 dp to pixels as dp * densityDpi / 160 and adds half the screen height;
            // for example, a 1600 px height at 320 dpi gives 800 + 144 = 944 px from the top.
            actionBarHeight = (dm.heightPixels / 2)
                    + (int) (((float) 72 * (float) dm.densityDpi) / 160);
            lp_captureInRec.setMargins(
                    0,
                    actionBarHeight,
                    (int) getResources().getDimension(
                            R.dimen.pixproapp_common_lv_viewmode_L_margin_R),
                    0);
            // The end margin is set as well as the right margin so the spacing follows layout
            // direction.
            lp_captureInRec.setMarginEnd((int) getResources().getDimension(
                    R.dimen.pixproapp_common_lv_viewmode_L_margin_R));

            this.mCaptureInRec.setLayoutParams(lp_captureInRec);
        }
        else {

            // Landscape puts the controls in the bottom-end corner, and portrait puts them in the
            // bottom-start corner with their own margins.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp_captureInRec.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp_captureInRec.addRule(RelativeLayout.ALIGN_PARENT_END);
                lp_captureInRec
                        .setMargins(
                                0,
                                0,
                                (int) getResources()
                                        .getDimension(
                                                R.dimen.pixproapp_common_lv_captrue_in_rec_L_margin_R),
                                (int) getResources()
                                        .getDimension(
                                                R.dimen.pixproapp_common_lv_captrue_in_rec_L_margin_B));
                lp_captureInRec.setMarginEnd((int) getResources().getDimension(
                        R.dimen.pixproapp_common_lv_captrue_in_rec_L_margin_R));

                lp_action.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp_action.addRule(RelativeLayout.ALIGN_PARENT_END);
                lp_action.setMargins(
                        0,
                        0,
                        (int) getResources().getDimension(
                                R.dimen.pixproapp_common_lv_dscaction_L_margin_R),
                        (int) getResources().getDimension(
                                R.dimen.pixproapp_common_lv_dscaction_L_margin_B));
                lp_action.setMarginEnd((int) getResources().getDimension(
                        R.dimen.pixproapp_common_lv_dscaction_L_margin_R));

            }
            else {
                lp_captureInRec.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp_captureInRec.addRule(RelativeLayout.ALIGN_PARENT_START);
                lp_captureInRec
                        .setMargins(
                                (int) getResources()
                                        .getDimension(
                                                R.dimen.pixproapp_common_lv_captrue_in_rec_P_margin_L),
                                0,
                                0,
                                (int) getResources()
                                        .getDimension(
                                                R.dimen.pixproapp_common_lv_captrue_in_rec_P_margin_B));
                lp_captureInRec.setMarginStart((int) getResources().getDimension(
                        R.dimen.pixproapp_common_lv_captrue_in_rec_P_margin_L));

                lp_action.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp_action.addRule(RelativeLayout.ALIGN_PARENT_START);
                lp_action.setMargins(
                        (int) getResources().getDimension(
                                R.dimen.pixproapp_common_lv_dscaction_P_margin_L),
                        0,
                        0,
                        (int) getResources().getDimension(
                                R.dimen.pixproapp_common_lv_dscaction_P_margin_B));
                lp_action.setMarginStart((int) getResources().getDimension(
                        R.dimen.pixproapp_common_lv_dscaction_P_margin_L));
            }

            // One params object goes to both the stop button and the action group, so both sit at
            // the same spot; only one of them is shown at a time.
            this.mCaptureInRec.setLayoutParams(lp_captureInRec);
            this.mStopRecord.setLayoutParams(lp_action);
            this.mCameraActionGroup.setLayoutParams(lp_action);
        }
    }

    /**
     * Info id 18 updates only the op mode, 17 updates only the self-timer setting, and 0 updates
     * both by falling through from the op-mode case.
     */
    private void Aof_UpdateParameterInfo(Bundle paramBundle) {

        int infoId = paramBundle.getInt("aofFrg.infoid");

        switch (infoId) {
            case 0:
            case 18:
                // The op mode arrives as a long and is narrowed to int before it is compared with
                // 64 and 8192.
                mCurOpMode = (int) paramBundle
                        .getLong("aofFrg.paravalue.opmode");
                Aof_LogCat.data_i(TAG, "op mode : " + mCurOpMode);
                // update UI.
                Aof_UpdateUI_CameraAction(mCurOpMode);
                // Only id 18 stops here; id 0 continues into the self-timer case.
                if (infoId != 0) {
                    break;
                }
            case 17:
                mCurSelfTime = paramBundle.getInt("aofFrg.paravalue.selfcap");
                Aof_LogCat.data_i(TAG, "Selftimer : " + mCurSelfTime);
                break;
            default:
                break;
        }
    }

    private void Aof_UpdateDeviceStateInfo(Bundle paramBundle) {
        final int stateId = paramBundle.getInt("aofFrg.stateid");

        // Bundle.getLong returns 0 when the key is missing, and 0 passes the greater-than -1 test
        // below.
        long RecordingTime = paramBundle.getLong("aofFrg.state.totalrecordtime");
        
        // At any other time mIsRecording changes only through Aof_UpdateUI_ShowRecording and
        // Aof_UpdateUI_ShowNormal.
        if((stateId == 0 || stateId == 16) && RecordingTime > -1 && mIsFromBoot)
        {
        	mIsRecording = true;
        }
        
        // This redraw is skipped while settings or the self-timer own the screen, so it does not
        // bring the action group back over them.
        if(mInSettingState == false && mInSelfTimeMode == false ) {
        	if (mIsRecording) {
                Aof_UpdateUI_ShowRecording();
            }
            else {
                Aof_UpdateUI_ShowNormal();
            }
        }
    }

    private void Aof_UpdateUI_CameraAction(int opMode)
    {
        // Any op mode other than 64 or 8192 shows the capture button, and those two show the
        // start-record button.
        if (opMode != 64
                && opMode != 8192) {
            this.mCameraCapture.setVisibility(View.VISIBLE);
            this.mStartRecord.setVisibility(View.INVISIBLE);
        }
        else {
            this.mCameraCapture.setVisibility(View.INVISIBLE);
            this.mStartRecord.setVisibility(View.VISIBLE);
        }
    }

    private void Aof_UpdateUI_ShowSelfTimeUI() {
        mInSelfTimeMode = true;

        this.mCameraActionGroup.setVisibility(View.INVISIBLE);
        this.mSelfTimeGroup.setVisibility(View.VISIBLE);

        // With a setting of 1 the countdown is 2 ticks with the animation running from the start
        // and no cancel button; otherwise it is 10 ticks with cancel available until the animation
        // begins at 5.
        if (mCurSelfTime == 1) {
            mCancelSelfTimeIcon.setVisibility(View.INVISIBLE);
            mSelfTimeCountingIcon
                    .setImageResource(R.drawable.pixproapp_common_lv_selftimer_animation);
            mSelfTimeAnimation = (AnimationDrawable) mSelfTimeCountingIcon
                    .getDrawable();
            mSelfTimeAnimation.start();
            mSelfTimeCountNum = 2;
        }
        else {
            mCancelSelfTimeIcon.setVisibility(View.VISIBLE);
            mSelfTimeCountingIcon
                    .setImageResource(R.drawable.commonapp_self);
            mSelfTimeCountNum = 10;
        }

        // start the one-second countdown.
        mInternalHandler.postDelayed(mSelfTimeCountTask, 1000);
    }

    private void Aof_UpdateUI_HideSelfTimeUI()
    {
        mInSelfTimeMode = false;
        this.mSelfTimeGroup.setVisibility(View.INVISIBLE);
        this.mCameraActionGroup.setVisibility(View.VISIBLE);

        // The tick is removed so a countdown that is still pending cannot fire after the UI is
        // hidden.
        mInternalHandler.removeCallbacks(mSelfTimeCountTask);

        mSelfTimeCountingIcon.setImageResource(R.drawable.commonapp_self);
        if (null != mSelfTimeAnimation) {
            mSelfTimeAnimation.stop();
        }
        mSelfTimeAnimation = null;
    }

    private void Aof_UpdateUI_ShowRecording() {
        this.mRecordingGroup.setVisibility(View.VISIBLE);
        this.mCameraActionGroup.setVisibility(View.INVISIBLE);
        Aof_UpdateUI_CapInRecState();

        // The stop button's background is expected to be an AnimationDrawable; the null check
        // skips the animation if it has none.
        mStopRecAnimation = (AnimationDrawable) mStopRecord.getBackground();
        if (null != mStopRecAnimation) {
            mStopRecAnimation.start();
        }

        mIsRecording = true;
    }

    private void Aof_UpdateUI_ShowNormal() {
        // The time text is reset so the next recording starts from zero on screen.
        this.mCur_RecordingTime.setText("00:00:00");
        this.mRecordingGroup.setVisibility(View.INVISIBLE);
        this.mCameraActionGroup.setVisibility(View.VISIBLE);

        if (null != mStopRecAnimation) {
            mStopRecAnimation.stop();
        }
        mStopRecAnimation = null;

        mIsRecording = false;
    }

    private void Aof_UpdateUI_CapInRecState() 
    {
        // The button is shown only when the camera supports it and the op mode is 64.
        if (mSupportCapInRec && mCurOpMode == 64) {
            mCaptureInRec.setVisibility(View.VISIBLE);
        }
        else {
            mCaptureInRec.setVisibility(View.INVISIBLE);
        }
    }

    /***********************************************************************************************
     * LISTENER (Button)
     **********************************************************************************************/
    private View.OnTouchListener mToCapture = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
        	// You need to check the location of finger for every events.
            switch (motionEvent.getAction()) {
                // The button's bounds are recorded, the finger is marked as inside, and the press
                // is reported to the activity.
                case MotionEvent.ACTION_DOWN:
                	viewRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                	inRange = true;
                	mCallback.request_ActivityToDo(-2147483486, null, null); 
                    break;
                // performClick keeps click handling and accessibility working. The capture request
                // is sent only if the finger is still inside, but the release request is always
                // sent.
                case MotionEvent.ACTION_UP:              	
                	view.performClick();
                	// make sure leaving X-over will not consider as clicks.
                	if(inRange) {
                		mCallback.request_ActivityToDo(-2147483492, null, null);
                	}
                	mCallback.request_ActivityToDo(-2147483485, null, null);
                    break;
                // getHitRect is in parent coordinates, so the view's X and Y are added to the
                // view-local touch point; for example, a view at x=100 with a touch at x=30 tests
                // 130 against the rectangle.
                case MotionEvent.ACTION_MOVE:{                	
            		Rect currentRect = new Rect();
                	view.getHitRect(currentRect);
                	// keep checking the area of camera capture.
                	if(currentRect.contains((int)(view.getX() + motionEvent.getX()), (int)(view.getY() + motionEvent.getY())))
                	{
                		inRange = true;
                	} else {
                		inRange = false;
                	}
                    break;
                }

            }
            // Returning false passes the event on to the view's own touch handling, so later MOVE
            // and UP events reach here only if that handling takes the gesture.
            return false;
        }
    };

    private View.OnClickListener mToStopRec = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends the stop-record request; the layout changes only when the activity later sends
            // request 26.
            mCallback.request_ActivityToDo(
                    -2147483490, null,
                    null);

        }
    };

    private View.OnClickListener mToStartRec = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends the start-record request; the recording layout appears when the activity sends
            // request 25.
            mCallback.request_ActivityToDo(
                    -2147483491,
                    null, null);

        }
    };

    private View.OnClickListener mToCaptureInRec = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            mCallback.request_ActivityToDo(
                    -2147483494,
                    null, null);
            // The button stays hidden and the pending flag stays set until request 9 or 701
            // reports a saved file during recording, or request 999 arrives.
            mStartCapInRec = true;
            mCaptureInRec.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener mToCancelSelfTime = new View.OnClickListener() 
    {
        @Override
        public void onClick(View view) 
        {
            // The tick is stopped first, and the request sent depends on the op mode; the
            // countdown UI itself stays until requestToDo receives 23 or 25.
            mInternalHandler.removeCallbacks(mSelfTimeCountTask);
            if (mCurOpMode == 64
                    || mCurOpMode == 8192)
            {
                mCallback.request_ActivityToDo(-2147483490, null, null);
            }
            else
            {
                mCallback.request_ActivityToDo(-2147483493, null, null);
            }
        }
    };


    /**
     * Shared by Aof_UpdateUI_ShowSelfTimeUI, the tick task and Aof_UpdateUI_HideSelfTimeUI, which
     * stops it and clears it.
     */
    private AnimationDrawable mSelfTimeAnimation = null;
    private Runnable mSelfTimeCountTask = new Runnable()
    {
        @Override
        public void run() 
        {
            // In the 10-tick path, the fifth tick brings the count to 5 and starts the animation,
            // and the tenth brings it to 0; the 2-tick path never reaches 5.
            mSelfTimeCountNum--;

            if (mSelfTimeCountNum == 5) 
            {
                mSelfTimeCountingIcon
                        .setImageResource(R.drawable.pixproapp_common_lv_selftimer_animation);
                mSelfTimeAnimation = (AnimationDrawable) mSelfTimeCountingIcon
                        .getDrawable();
                mSelfTimeAnimation.start();

                mCancelSelfTimeIcon.setVisibility(View.INVISIBLE);
            }

            // At zero nothing more is posted; the final request is sent only for op modes other
            // than 64 and 8192.
            if (mSelfTimeCountNum > 0) {
                mInternalHandler.postDelayed(mSelfTimeCountTask, 1000);
            }
            else if (mCurOpMode != 8192
                    && mCurOpMode != 64) {
                mCallback
                        .request_ActivityToDo(
                                -2147480575,
                                null, null);
            }
        }
    };

    /**
     * Holds the stop button's background animation between Aof_UpdateUI_ShowRecording and
     * Aof_UpdateUI_ShowNormal.
     */
    private AnimationDrawable mStopRecAnimation;

    /***********************************************************************************************
     * Interface (IRequest_FragmentToDo) Override
     **********************************************************************************************/
    /**
     * 
     * @param requestCode
     *            : AofCode_Frg_xxxx
     * @param paramBundle
     *            : Some parameter with requestCode (Bundle)
     * @param paramObj
     *            : Not the main parameter; object data as parameter. (Object)
     **/
    @Override
    public void requestToDo(int requestCode, Bundle paramBundle,
            Object paramObj) {
        // Request 10 carries parameter updates and 11 carries device state; both use the same
        // handlers that onStart uses for its initial queries.
        switch (requestCode) {
            case 10:
                Aof_UpdateParameterInfo(paramBundle);
                break;
            case 11:
                Aof_UpdateDeviceStateInfo(paramBundle);
                break;
            case 27: {
                // The value is formatted by SwtichTimeToHHMMSS into the recording-time label.
                long RecordingTime = paramBundle
                        .getLong("aofFrg.update.recording.time");

                String timeString = Aof_CommonUtilities.getCommonUilitesInstance()
                        .SwtichTimeToHHMMSS(RecordingTime);

                mCur_RecordingTime.setText(timeString);
                break;
            }
            case 22:
            case 24:
                // Either code starts the countdown, using the self-timer setting last received.
                Aof_UpdateUI_ShowSelfTimeUI();
                break;
            case 25:
                // Stops the countdown and hides its group without showing the action group,
                // because Aof_UpdateUI_ShowRecording hides that group next anyway.
                if (mInSelfTimeMode) {
                    mInSelfTimeMode = false;

                    this.mSelfTimeGroup.setVisibility(View.INVISIBLE);
                    mInternalHandler.removeCallbacks(mSelfTimeCountTask);

                    mSelfTimeCountingIcon.setImageResource(R.drawable.commonapp_self);
                }
                Aof_UpdateUI_ShowRecording();
                break;

            case 26:
                Aof_UpdateUI_ShowNormal();
                break;

            case 23:
                Aof_UpdateUI_HideSelfTimeUI();
                break;
                
            // 103 and 105 enter setting state and hide the action group, and 104 and 106 leave it
            // and show the group again.
            case 103:
            case 105:
                this.mCameraActionGroup.setVisibility(View.INVISIBLE);
                mInSettingState = true;
                break;
            case 104:
            case 106:
                this.mCameraActionGroup.setVisibility(View.VISIBLE);
                mInSettingState = false;
                break;
            case 101:
            	// 101 hides, and 102 restores, whichever control is active: the stop button while
            	// recording, the action group otherwise. No state flags change.
            	if(mIsRecording) 
                {
                    this.mStopRecord.setVisibility(View.INVISIBLE);
                }
                else
                {
                	this.mCameraActionGroup.setVisibility(View.INVISIBLE);
                }
                
                break;
            case 102:
            	if(mIsRecording) 
                {
                    this.mStopRecord.setVisibility(View.VISIBLE);
                }
                else
                {
                	this.mCameraActionGroup.setVisibility(View.VISIBLE);
                }
                break;
            case 9:
            case 701:
            {
            	// show animation.
            	int fileSavedFlag = (paramObj == null) ? 1 : ((paramObj instanceof Boolean == false) ? 0 : (((Boolean)paramObj == true) ? 1 : 0));
            	// The flash only plays during recording, after a capture whose file was saved.
            	if(mIsRecording && fileSavedFlag == 1)
                {
                    mCapInRecAnimation.setVisibility(View.VISIBLE);

                    // The overlay fades from 0.7 to 0 alpha over 1000 ms; at the end alpha is set
                    // back to 0.7 and the overlay hidden, so the next flash starts from the same
                    // state.
                    PropertyValuesHolder alphaPro = PropertyValuesHolder.ofFloat("alpha", 0.7f, 0.f);
                    ObjectAnimator ofAlpha = ObjectAnimator.ofPropertyValuesHolder(mCapInRecAnimation, alphaPro);
                    ofAlpha.setDuration(1000);
                    ofAlpha.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mCapInRecAnimation.setAlpha(0.7f);
                            mCapInRecAnimation.setVisibility(View.INVISIBLE);
                        }
                    });

                    ofAlpha.start();

                    // Clearing the pending flag and checking support and op mode again decides
                    // whether the capture-during-recording button comes back.
                    mStartCapInRec = false;
                    Aof_UpdateUI_CapInRecState();
                }
            	break;
            	
            }
            case 999:
            {
                // Brings the capture-during-recording button back only if a capture was pending.
                if(mStartCapInRec) 
                {
                    mStartCapInRec = false;
                    Aof_UpdateUI_CapInRecState();
                }
                break;
            }
            default:
                break;
        }
    }
}
