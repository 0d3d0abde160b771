/*
 * Runs the remote live-view screen for a connected camera. A state machine held in
 * mLiveView_CurState links two flows: fragment requests arriving in request_ActivityToDo become
 * camera-manager commands, and the manager's IAof_* callbacks become state changes and
 * Aof_SendRequest broadcasts to every registered fragment. A typical command shows the loading
 * overlay, moves to a busy state and calls the manager; the matching callback hides the overlay
 * and returns to LV_STATE_READY_TODO. onStart registers the message handler and starts the boot
 * flow, which ends in IAof_SendDateTimeOk, and onStop unregisters everything and drops back to
 * idle. The activity also runs the recording timer, GPS and accelerometer listeners, the slide-out
 * drawer and the format/reset dialogs.
 */
package com.fenveno.pixproapp_common_liveview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.ao.sp360.R;
import com.fenveno.SDK.aof_nfc.Ao_Dsc_Info;
import com.fenveno.SDK.aof_nfc.Ao_Nfc_Manager;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.SDK.aofcameralib.Aof_DeviceStatus;
import com.fenveno.SDK.aofcameralib.Aof_ParaInfo;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.aofbase.Aof_BaseActivity;
import com.fenveno.aofstartup.AofStartupActivity;
import com.fenveno.pixproapp_common_liveview.frg_about.AofFrg_AboutUI;
import com.fenveno.pixproapp_common_liveview.frg_about.IActivityNotification;
import com.fenveno.pixproapp_common_liveview.frg_cameraaction.AofFrg_CameraAction;
import com.fenveno.pixproapp_common_liveview.frg_changepwd.AofFrg_ChangePassword;
import com.fenveno.pixproapp_common_liveview.frg_funcosd.AofFrg_FunctionOsd;
import com.fenveno.pixproapp_common_liveview.frg_glliveview.AofFrg_glLiveViewUI;
import com.fenveno.pixproapp_common_liveview.frg_normalliveview.AofFrg_normalLiveViewUI;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.AoFrg_GeoAnnounce;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.AofFrg_SlideMenuUI;
import com.fenveno.pixproapp_common_liveview.resourece_map.Aof_ResManager;
import com.fenveno.playback.AofCopyOldAppImages;
import com.fenveno.playback.AofPlaybackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is camera callback target (IAofLvCallback), fragment request target
 * (IRequest_ActivityToDo), location and accelerometer listener, and callback for the about page.
 * The fragments never talk to the camera manager directly; they go through request_ActivityToDo
 * and are answered through the mFrgCallback list.
 */
public class AofRemoteLiveViewBase extends Aof_BaseActivity implements IAofLvCallback, IRequest_ActivityToDo, LocationListener , AofFrg_AboutUI.IAbout_Callback, SensorEventListener {
	
	final String TAG = "[AofRemoteLiveViewBase] ";
	
	/**
	 * Preference file shared by all keys below. The touch-focus and touch-capture keys get "."
	 * plus the camera's Aof_getMacName() appended, so each camera keeps its own setting, while the
	 * GPS-dialog and in-dome auto-move keys are shared by all cameras.
	 */
	final String LV_SHAREDPREFERENCES_NAME							= "aof.lv.sharedpreferences";
	final String SHAREDPREFERENCES_KEY_GPSDLG						= "aof.sharedpreferences.key.gpsdialog";
	final String SHAREDPREFERENCES_KEY_TOUCHFOCUS					= "aof.sharedpreferences.key.touchfocus";
	final String SHAREDPREFERENCES_KEY_TOUCHCAPTURE					= "aof.sharedpreferences.key.touchcapture";
	final String SHAREDPREFERENCES_KEY_INDOME_AUTOMOVE              = "aof.sharedpreferences.key.indome.automove";
	
	/**
	 * Log names indexed by the LV_STATE_* values: the 28 entries line up with states 0 to 27.
	 * Aof_ChangeLVStateMachine and Aof_CameraSystem_InterrupEvent index this array directly, so
	 * adding a state without adding a name here makes them throw ArrayIndexOutOfBoundsException.
	 */
	final String[] LV_SATE_DEBUG                = { "IDLE", 
			                                        "DEVICE_CONNECTED",	
			                                        "INIT_SESSION",		
			                                        "READY_TODO",		
			                                        "CHANGE_TO_CAPTURE_MODE",
			                                        "CHANGE_TO_MOVIE_MODE",
			                                        "CHANGE_TO_LOOPRECORD_MODE",
			                                        "CHANGE_MOVIE_MODE_TO_CAPTURE",
			                                        "SET_PARAMETER",	
			                                        "SET_PASSWORD",		
			                                        "SET_POWEROFF",		
			                                        "SET_WIFIPOWEROFF",
			                                        "SET_FOCUS",		
			                                        "SET_ZOOM_STATE",			
			                                        "START_CAPTURE",		
			                                        "START_CAPTURE_CONTINUE",
			                                        "CAPTURE_IN_COUNTING", 		
			                                        "CONT. CAPTURE_IN_COUNTING",
			                                        "STOP_CAPTURE",	
			                                        "STOP_CONT_CAPTURE",
			                                        "START_RECORD", 
			                                        "RECOR_COUNTING", 	
			                                        "RECORD_ING",	
			                                        "STOP_RECORD",	
			                                        "RECORD_SAVE",		
			                                        "FORMAT SD",		
			                                        "RESET DEVICE",
			                                        "QUICK START RECORD"
                                                }; 
	/**
	 * The numeric order matters: onResume, getFWVersion and the query requests test
	 * mLiveView_CurState >= LV_STATE_READY_TODO, and the stream-drop request tests >
	 * LV_STATE_IDLE, so every state from 3 up, busy ones included, counts as a live session.
	 */
	final int LV_STATE_IDLE                     = 0;
	final int LV_STATE_DEVICE_CONNECTED         = 1;
	final int LV_STATE_INIT_SESSION             = 2;
	final int LV_STATE_READY_TODO               = 3;
	final int LV_STATE_CHANGE_TO_CAPTURE_MODE   = 4;
	final int LV_STATE_CHANGE_TO_MOVIE_MODE     = 5;
	final int LV_STATE_CHANGE_TO_LOOPRECORD_MODE= 6;
	final int LV_STATE_CHANGE_MOVIE_MODE_TO_CAPTURE     = 7;
	final int LV_STATE_SET_PARAMETER            = 8;
	final int LV_STATE_SET_PASSWORD             = 9;
	final int LV_STATE_SET_POWEROFF             = 10;
	final int LV_STATE_SET_WIFIPOWEROFF         = 11;
	final int LV_STATE_SET_FOCUS     	        = 12;
	final int LV_STATE_SET_ZOOM_STATE     	    = 13;
	final int LV_STATE_START_CAPTURE            = 14;
	final int LV_STATE_START_CAPTURE_CONT       = 15;
	final int LV_STATE_START_CAPTURE_COUNTING   = 16;
	final int LV_STATE_START_CAPTURE_CONT_COUNTING  = 17;
	final int LV_STATE_STOP_CAPTURE             = 18;
	final int LV_STATE_STOP_CAPTURE_CONT        = 19;
	final int LV_STATE_START_RECORD             = 20;
	final int LV_STATE_RECORD_COUNTING          = 21;
	final int LV_STATE_RECORD_ING               = 22;
	final int LV_STATE_STOP_RECORD              = 23;
	final int LV_STATE_RECORD_SAVING            = 24;
	final int LV_STATE_FORMAT_SD                = 25;
	final int LV_STATE_RESET_DEVICE             = 26;
	final int LV_STATE_QUICK_START_RECORD       = 27;
	/**
	 * Current state; every change goes through Aof_ChangeLVStateMachine so it is logged and so the
	 * recording redirect there applies.
	 */
	private int mLiveView_CurState                  = LV_STATE_IDLE; 
	/**
	 * Gates onSensorChanged; loaded in IAof_SendDateTimeOk with a default of true and changed by
	 * Aof_UpdateIndomeAutoMoveState.
	 */
	private boolean mIsEnableIndomeAutoMove         = false;

	/**
	 * Used only by onSensorChanged to read the screen rotation, which decides which accelerometer
	 * axis drives the view.
	 */
	Display mDisplay;

	private Context mContext = null;
	private AofMsgHandler mAofMsgHandler = null;
	private Aof_Application mAofApp = null;
	private AofCamManager mAofCamManager = null;
	private SharedPreferences mSharePreferences = null;
	/**
	 * Main-thread handler created in onCreate; it carries the boot timeout, the back-press reset,
	 * mode-change retries, delayed record start and the recording-time updates. onStop drops every
	 * pending callback on it.
	 */
	private Handler mInternalMsgHandler = null;
	
	/**
	 * Set only in IAof_SetModeOK, from the state that was active when the mode command finished.
	 */
	private Lv_OpMode m_CurOpMode = Lv_OpMode.OP_CAPTURE;
	private RelativeLayout mLoadingUI = null;
	private DrawerLayout mDrawerLayout = null;
	private AlertDialog mGPS_Dlg = null;
	private FrameLayout mLiveViewContainer = null;
	private RelativeLayout mCameraActionContainer = null;
	private RelativeLayout mOsdContainer = null;
	private RelativeLayout mSlideMenuContainer = null;
	private RelativeLayout mChangePWDContainer = null;
	private RelativeLayout mAboutContainer = null;
	
	private ProgressBar mprogressBar1 = null;
	
	private LocationManager mLocationManager = null;
	private String mBestGPSProvider = "";
	private String mConnectedSSID = null;
	
	/**
	 * Capture op mode to apply once the camera has switched from movie to capture; stored by
	 * Aof_SwitchMovieModeToCapture_ModeIs and consumed in IAof_SetModeOK. It is -1 until first
	 * set.
	 */
	private int mMovieToCapture_ModeIs = -1;
	
	private boolean mIsEnableTouchFocus      = false;
	private boolean mIsEnableTouchCapture    = false;
	
	private final String TAG_AofFrg_glLiveViewUI		 			= "aof.AofFrg_glLiveViewUI";
	private final String TAG_AofFrg_FunctionOsd	 					= "aof.AofFrg_FunctionOsd";
	private final String TAG_AofFrg_CameraAction	 				= "aof.AofFrg_CameraAction";
	private final String TAG_AofFrg_RemoteLv_SlideMenu	 			= "aof.AofFrg_RemoteLv_SlideMenu";
	private final String TAG_AofFrg_normalLiveViewUI				= "aof.AofFrg_normalLiveViewUI";
	private final String TAG_AofFrg_changePwdUI                     = "aof.AofFrg_change.password.UI";
	private final String TAG_AofFrg_ConnectionFailedUI              = "aof.AofFrg_ConnecttionFailed_UI";
	private final String TAG_AofFrg_AboutUI                         = "aof.AofFrg.about.UI";
	
	private boolean mIsOpenMenu = false;
	
	private boolean mFirstTime2ShowProtocolCheckDialog = true;

	/**
	 * True from the mode change started at the end of IAof_SendDateTimeOk until IAof_SetModeOK;
	 * while true, a busy reply during a mode change leads to a retry rather than the generic busy
	 * error.
	 */
	private boolean mIsNeedToReTry = false;

	SensorManager sensorManager = null;
	/**
	 * Set by one camera system message, copied into the startup intent by IAof_DeviceDisconnect
	 * and then cleared there.
	 */
	private boolean	caseByHighTemperature = false;
	/**
	 * Kept so the Wi-Fi power-saving toast can be cancelled on pause or back press and replaced
	 * when a new one is shown.
	 */
	private Toast mWifiSavingToast = null;

	
	/**
	 * requestWindowFeature must run before setContentView, and Aof_InitUIComponent needs the
	 * inflated layout. The preferences are opened before Aof_ShowLocationDlg because that method
	 * reads them. The camera manager is not obtained here but in onStart, since onStop releases
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pixproapp_common_lv_main);
		Aof_LogCat.lifeCycle_Log(TAG, "Lv onCreate ..");
		Aof_InitUIComponent();
		
		mContext = this;
		mAofMsgHandler = new AofMsgHandler();
		mInternalMsgHandler = new Handler();

		mAofApp = (Aof_Application) getApplication();
		mSharePreferences = getSharedPreferences(LV_SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);

		mGpsInfoSetting = mSharePreferences.getBoolean("com.fenveno.gps.info.value", false);
		
		Aof_ShowLocationDlg();
		
		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		mDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
	}

	
	/**
	 * Runs on every start because onStop unregisters the handler and nulls mAofCamManager. The
	 * manager is taken from the base-class field mCamManager_Base, which may be null;
	 * Aof_InitRemoteDeviceCommunication handles that case with a timeout.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Aof_LogCat.lifeCycle_Log(TAG, "Lv onStart ..");
		Aof_ReSetStateBar();
		mAofMsgHandler.toRegisterCallback(this);
		mAofCamManager = mCamManager_Base;
		Aof_InitRemoteDeviceCommunication();
		Aof_ReLocateUIPosition();
	}

	
	/**
	 * The stream is restarted here only when the session had already reached LV_STATE_READY_TODO
	 * or later; on a fresh start it is first opened by IAof_SendDateTimeOk. Location updates use a
	 * coarse-accuracy provider with a 1000 ms and 0.01 m minimum, and the accelerometer is
	 * registered only while the raw unfold mode is 6.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Aof_LogCat.lifeCycle_Log(TAG, "Lv onResume ..");
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		
		if(mLiveView_CurState >= LV_STATE_READY_TODO)
			Aof_StartLiveStream();
		
		if (isGPSEnable() && mLocationManager != null) {
			Criteria mCriteria = new Criteria();
			mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			mBestGPSProvider = mLocationManager.getBestProvider(mCriteria, true);
			if ((!"".equals(mBestGPSProvider)) && (mLocationManager.isProviderEnabled(mBestGPSProvider))) {
					Aof_LogCat.flow_e(TAG, "Lv GPS enable(" + mBestGPSProvider + ") .. ");
					mLocationManager.requestLocationUpdates(mBestGPSProvider, 1000, (float) 0.01, this);
			}
		}
		
		if(mAofCamManager != null)
			mConnectedSSID = mAofCamManager.Aof_getConnectedSSID();
		if(mFirstTime2ShowProtocolCheckDialog) {
			mFirstTime2ShowProtocolCheckDialog = false;
		}

		// Uses SENSOR_DELAY_UI here, while Aof_GetDeviceInfo registers the same listener with
		// SENSOR_DELAY_NORMAL when the mode changes to 6; onPause unregisters both.
		if (mCurUnfoldMode == 6 && sensorManager!=null) {
			List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if(sensorList.size()>0)
				sensorManager.registerListener(this, sensorList.get(0), SensorManager.SENSOR_DELAY_UI);
		}
	}


	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}
	

	/**
	 * Reacts only to NFC NDEF intents. If the tag names a different SSID from the one the manager
	 * is connected to, the intent is handed to the startup activity and this screen finishes; a
	 * tag for the current camera is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Aof_LogCat.lifeCycle_Log(TAG, "Lv onNewIntent ..");
		if(IsNDEFAction()) {
			if(mAofCamManager != null) {
				Ao_Dsc_Info mNdefDscInfo = new Ao_Nfc_Manager().Ao_GetTagInfo(intent);
				if(!mAofCamManager.Aof_getConnectedSSID().equals(mNdefDscInfo.Dsc_SSID)) {
					intent.setClass(mContext, AofStartupActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
	
	/**
	 * Releases the stream, location updates, sensor and broadcast while not in front. If a capture
	 * or record countdown is running, request 23 is sent to the fragments, the same request
	 * Aof_StopCapture and Aof_StopRecord send when leaving a countdown.
	 */
	@Override
	protected void onPause() {
		Aof_StopLiveStream();
		if(mLocationManager != null)
			mLocationManager.removeUpdates(this);
		if(sensorManager != null)
			sensorManager.unregisterListener(this);
		if(mAofCamManager != null)
			mAofCamManager.Aof_StopBroadcast();
		super.onPause();
		Aof_LogCat.lifeCycle_Log(TAG, "Lv onPause ..");
		if (mWifiSavingToast!=null) {
			mWifiSavingToast.cancel();
			mWifiSavingToast =null;
		}
		
		switch (mLiveView_CurState) {
			case LV_STATE_RECORD_COUNTING :
			case LV_STATE_START_CAPTURE_CONT_COUNTING :
			case LV_STATE_START_CAPTURE_COUNTING :
				Aof_SendRequest(23, null, null);
				break;
			default :
				break;
		}
	}

	
	/**
	 * Tears down the session in an order that matters: the one model checked first has its
	 * recording stopped while the manager is still set, then the timer stops, both handlers are
	 * cleared and unregistered, the manager is dropped and the state returns to idle.
	 * mLoadingCount is zeroed so the following hide really hides the overlay.
	 */
	@Override
	protected void onStop() {
		// DV122 only: stop recording when the app goes to the background
		if(mAofCamManager != null)
			if("DV122".equals(mAofCamManager.Aof_getModelName())) 
				if(mLiveView_CurState == LV_STATE_RECORD_ING) {
					Aof_LogCat.flow_e(TAG, "On DV122 model, stop recording when app is on background");
					mAofCamManager.Aof_CameraStopRecord();
				}
		
		super.onStop();
		Aof_LogCat.lifeCycle_Log(TAG, "Lv onStop ..");
		Aof_StopRecordingTimerThread();
		
		mInternalMsgHandler.removeCallbacksAndMessages(null);
		mAofMsgHandler.unRegisterCallback();
		mAofMsgHandler.removeCallbacksAndMessages(null);
		AofCamManager.MsgHandler_UnRegister(mAofMsgHandler);
		mAofCamManager = null;
		Aof_ChangeLVStateMachine(LV_STATE_IDLE, "onStop()");
		mLoadingCount = 0;
		Aof_HideLoadingUI();
		Aof_UpdateUI_CloseDrawerMenu();
		
		// The format/reset dialog is dismissed only when the whole app has left the foreground; it
		// stays when another activity of the app is on top.
		if(!mAofApp.IsAppInForeground()) {
			if(mFormatResetDialog != null) {
				mFormatResetDialog.dismiss();
				mFormatResetDialog = null;
			}
		}

		// Clearing mCurUnfoldMode to -1 makes the next Aof_GetDeviceInfo with unfold mode 6 see a
		// change and register the accelerometer again.
		mCurSpeedType = 0;
		mCurUnfoldMode = -1;

	}

	
	/**
	 * Deletes the resource manager, utilities and fragment singletons so a later instance of this
	 * screen builds fresh ones through their getInstance methods.
	 */
	@Override
	protected void onDestroy() {
		if(!mAofApp.IsAppInForeground())
			Aof_LogCat.lifeCycle_Log(TAG, "LV onDestroy !! Aof_deleteCameraMangerInstance");
		
		Aof_ResManager.deleteInstance();
		Aof_CommonUtilities.deleteInstance();
		
		AofFrg_FunctionOsd.delInstance();
		AofFrg_CameraAction.delInstance();
		
		AofFrg_glLiveViewUI.delInstance();
		AofFrg_normalLiveViewUI.delInstance();

		AofFrg_SlideMenuUI.delInstance();

		AofFrg_ChangePassword.delInstance();

		super.onDestroy();
		
		Aof_LogCat.lifeCycle_Log(TAG, "Lv onDestroy ..");

	}


	/**
	 * Request codes 40961 and 40962 are the ones Aof_UpdateUI_ShowChangePwd and
	 * Aof_UpdateUI_ShowAbout start with. Result 45057 with no data is treated as a lost camera;
	 * with data, that intent is forwarded to the startup activity and this screen finishes. Any
	 * other result, and the location-settings request 105, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Aof_LogCat.flow_e(TAG, "requestCode : " + requestCode + " resultCode : " + resultCode);
		switch(requestCode) {
			case 40961 :
			case 40962 :
				Aof_LogCat.flow_e(TAG, "LV on !! from change pwd UI or about UI ...");
				if(resultCode == 45057 && data == null) {
					IAof_DeviceDisconnect();
				}else if(resultCode == 45057) {
					data.setClass(mContext, AofStartupActivity.class);
					startActivity(data);
					finish();
				}
				break;
			default :
				break;
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Aof_ReLocateUIPosition();
		
		Aof_LogCat.lifeCycle_Log(TAG, "Lv onConfigurationChanged ..");
	}


	/**
	 * Back is consumed in this order: a visible change-password panel, a visible about panel,
	 * nothing during a capture or record countdown, an open drawer, and finally the double-press
	 * exit. The first press shows a toast and arms mExit; a posted runnable disarms it after 4000
	 * ms, so only a second press within 4 s reaches super.onBackPressed.
	 */
	@Override
	public void onBackPressed() {
		Aof_LogCat.lifeCycle_Log(TAG,"Lv onBackPress ..");
		if(Aof_UpdateUI_HideChangePwd())
			return;
		
		if(Aof_UpdateUI_HideAbout())
			return;
		
		switch (mLiveView_CurState) {
			case LV_STATE_RECORD_COUNTING :
			case LV_STATE_START_CAPTURE_CONT_COUNTING :
			case LV_STATE_START_CAPTURE_COUNTING :
				break;
				
			default :
				if(mIsOpenMenu)
					Aof_UpdateUI_CloseDrawerMenu();
				else {
					if (mWifiSavingToast!=null) {
						mWifiSavingToast.cancel();
						mWifiSavingToast =null;
					}
					if(!mExit) {
						Toast.makeText(mContext, R.string.STR_notice_press_back_exitapp, Toast.LENGTH_SHORT).show();
						mExit = true;
						mInternalMsgHandler.postDelayed(new Runnable() {
							public void run() {
								mExit = false;
							}}, 4000);
					} else {
						super.onBackPressed();
					}
				}
				break;
		}	
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {	
		return super.onKeyUp(keyCode, event);
	}
	
	
	/**
	 * Both the password and about containers start GONE; Aof_UpdateUI_HideChangePwd and
	 * Aof_UpdateUI_HideAbout act only when their container is VISIBLE.
	 */
	private void Aof_InitUIComponent() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.aof_drawlayout);
		mDrawerLayout.setScrimColor(getResources().getColor(R.color.pixproapp_common_slidemenu_shadow));
		mLoadingUI = (RelativeLayout) findViewById(R.id.progressLayout);
		mprogressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		mLiveViewContainer = (FrameLayout) findViewById(R.id.aof_lv_container);
		mCameraActionContainer = (RelativeLayout) findViewById(R.id.aof_osd_camera_action_container);
		mOsdContainer = (RelativeLayout) findViewById(R.id.aof_osd_common_container);
		mSlideMenuContainer = (RelativeLayout) findViewById(R.id.aof_submenu_container);
		mChangePWDContainer = (RelativeLayout) findViewById(R.id.aof_osd_password_container);
		
		mChangePWDContainer.setVisibility(View.GONE);
		mAboutContainer = (RelativeLayout) findViewById(R.id.aof_osd_about_container);
		mAboutContainer.setVisibility(View.GONE);

		Aof_InitConnectFailedUIComponent();
		

		// Keeps mIsOpenMenu in step with the drawer, which onBackPressed uses, and slides the
		// content along with it. Closing the drawer sends request 555 to the fragments.
		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerClosed(View view) {
				mIsOpenMenu = false;
				Aof_SendRequest(555, null, null);
			}

			@Override
			public void onDrawerOpened(View view) {
				mIsOpenMenu = true;
			}

			@Override
			public void onDrawerSlide(View view, float slideOffset) {
				// The content moves by drawer width times offset, negated for right-to-left
				// layouts. Example: a 300 px drawer at offset 0.5 moves the views 150 px, or -150
				// px in RTL.
				float moveFactor = (mSlideMenuContainer.getWidth() * slideOffset);
				if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK) == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL)
					moveFactor = -moveFactor;
				
				mLiveViewContainer.setTranslationX(moveFactor);
				mOsdContainer.setTranslationX(moveFactor);
				mCameraActionContainer.setTranslationX(moveFactor);
				
				// Below 70% open the OSD and camera action panels are shown and request 14 is
				// sent; from 70% on they are hidden and request 13 is sent. This runs on every
				// slide event, not only when the threshold is crossed, so the fragments can
				// receive the same request many times.
				if(slideOffset < 0.7) {
					mOsdContainer.setVisibility(RelativeLayout.VISIBLE);
					mCameraActionContainer.setVisibility(RelativeLayout.VISIBLE);
					
					Aof_SendRequest(14, null, null);
				}
				else {
					mOsdContainer.setVisibility(RelativeLayout.INVISIBLE);
					mCameraActionContainer.setVisibility(RelativeLayout.INVISIBLE);
					
					Aof_SendRequest(13, null, null);
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {}
		});	
	}


	/**
	 * Asking for LV_STATE_READY_TODO while mIsRecording is true gives LV_STATE_RECORD_ING, so
	 * commands that finish during recording (a still capture, a parameter change) leave the screen
	 * in the recording state. to_state must be 0 to 27 because it indexes LV_SATE_DEBUG.
	 */
	public void Aof_ChangeLVStateMachine(int to_state, String title) {
		
		if(to_state == LV_STATE_READY_TODO && mIsRecording) {
			to_state = LV_STATE_RECORD_ING;
		}
			
		Aof_LogCat.flow_i(TAG, title + " - (" + LV_SATE_DEBUG[mLiveView_CurState] + 
						   "->" + LV_SATE_DEBUG[to_state] + ")");
		mLiveView_CurState = to_state;
	}
	
	
	/**
	 * Counts pending overlay users: each show adds one, each Aof_HideLoadingUI removes one (never
	 * below 0) and the overlay goes away only at 0. Example: two shows and one hide leave the
	 * count at 1 and the overlay visible.
	 */
	int mLoadingCount = 0;

	
	/**
	 * The grey background and spinner are applied only if the overlay is not yet visible, so a
	 * nested call keeps whatever style the first call set.
	 */
	private void Aof_ShowLoadingUI() {
		if (mLoadingUI.getVisibility() != View.VISIBLE) {
			mLoadingUI.setBackgroundColor(getResources().getColor(R.color.pixproapp_common_loading_bg));
			mprogressBar1.setVisibility(View.VISIBLE);
			mLoadingUI.setVisibility(View.VISIBLE);
		}
		mLoadingCount++;
	}
	
	/**
	 * Same counting as Aof_ShowLoadingUI, but the overlay is transparent with the spinner hidden;
	 * used where the live view should stay visible, such as step zoom and capture without loading.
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
	 * Unlike the other two shows, this always restyles to a black background even if the overlay
	 * is already up; used during boot, password change, format and reset.
	 */
	private void Aof_ShowLoadingUIWithBg() {
		mLoadingUI.setBackgroundColor(Color.BLACK);
		mprogressBar1.setVisibility(View.VISIBLE);
		mLoadingUI.setVisibility(View.VISIBLE);
		mLoadingCount++;
	}
	
	private void Aof_HideLoadingUI() {
		mLoadingCount = (mLoadingCount==0) ? 0 : mLoadingCount-1;
		if(mLoadingCount == 0)
			mLoadingUI.setVisibility(View.GONE);
	}

	
	/**
	 * Drops every pending count at once; used after command errors so an unbalanced count cannot
	 * keep the overlay up.
	 */
	private void Aof_toForceHideLoadingUI() {
			Aof_LogCat.flow_e(TAG, "Error !!! Force to Hide Loading UI..");
			mLoadingCount = 0;
			mLoadingUI.setVisibility(View.GONE);
	}

	
	/**
	 * Builds the stream URL from the connected camera's server address and media port, adds the
	 * unfold mode converted to its UI value, and adds the aspect ratio only when the raw unfold
	 * index is 1. It checks the static camera list but then calls mAofCamManager, so the manager
	 * must already be set.
	 */
	private void Aof_StartLiveStream() {
		if(AofCamManager.AofCams == null) {
			Aof_LogCat.flow_e(TAG, "Error in Aof_StartLiveStream()!!! No device..");
			return;
		}
		
		String mServerURL = "http://" + AofCamManager.AofCams.mServerAddr + ":" + AofCamManager.AofCams.mMediaPort;
		Bundle outBundle = new Bundle();
		outBundle.putString("AofFrg.lvurl", mServerURL);
		int unfold_mode = (int) mAofCamManager.Aof_GetCameraPara_value(28);
		outBundle.putInt("aofFrg.paravalue.unfoldmode", Aof_SwitchIndexToValue_UnfoldMode(unfold_mode));
		if (unfold_mode == 1)
			outBundle.putFloat("aofFrg.paravalue.aspectratio", Aof_SwitchIndxToValue_AspectRatio((int) mAofCamManager.Aof_GetCameraPara_value(21)));
		Aof_SendRequest(0, outBundle, null);
	}
	
	
	private void Aof_StopLiveStream() {
		Aof_SendRequest(1, null, null);
	}


	/**
	 * With state_id 0, isNotify is set and control falls through every case, collecting all
	 * fields. Any other id enters at its own case, adds its field and returns there. Ids 5, 7 and
	 * 15 return only the id and protocol version; unknown ids log and return the same. Case 6 only
	 * logs.
	 */
	private Bundle Aof_GetDeviceState(int state_id) {
		Bundle outBundle = new Bundle();
		Aof_DeviceStatus mDfecStatus = mAofCamManager.Aof_CameraGetDSCStatus();
		boolean isNotify = false;
	
		outBundle.putInt("aofFrg.stateid", state_id);
		outBundle.putString("aofFrg.state.version", mDfecStatus.ProtocolVersion);

		switch(state_id) {
			default :
				Aof_LogCat.data_e(TAG, "Unknow State ID ...");
				return outBundle;

			case 5 :
			case 7 :
			case 15 :
				return outBundle;

			case 0 :
				isNotify = true;
				
			case 6 :
				Aof_LogCat.data_i(TAG, "DSC_STATUS_OPERAT_MODE : " + mDfecStatus.OperatingMode);
				if(isNotify == false)
					return outBundle;

			case 8 :
				Aof_LogCat.data_i(TAG, "DSC_STATUS_BATTERY_USAGE : " + mDfecStatus.BatteryUsage);
				outBundle.putInt("aofFrg.state.battertusage", mDfecStatus.BatteryUsage);
				if(isNotify == false)
					return outBundle;

			case 9 :
				Aof_LogCat.data_i(TAG, "DSC_STATUS_BATTERY_STATUS : " + mDfecStatus.BatteryStatus);
				outBundle.putInt("aofFrg.state.battertstatus", mDfecStatus.BatteryStatus);
				if(isNotify == false)
					return outBundle;
				
			case 10 :
				Aof_LogCat.data_i(TAG, "DSC_STATUS_REMAINING_RECORD_TIME : " + mDfecStatus.RemainingRecordTime);
				outBundle.putLong("aofFrg.state.remainingrecordtime", mDfecStatus.RemainingRecordTime);
				if(isNotify == false)
					return outBundle;
				
			case 11 :
				Aof_LogCat.data_i(TAG, "DSC_STATUS_CAPTURE_NUMBEROFSHOTS : " + mDfecStatus.CaptureNumber);
				outBundle.putLong("aofFrg.state.capturenumberofshots", mDfecStatus.CaptureNumber);
				if(isNotify == false)
					return outBundle;
				
			case 12 :
				Aof_LogCat.data_i(TAG, "DSC_STATUS_FLASH_STATUS : " + mDfecStatus.FlashStatus);
				outBundle.putLong("aofFrg.state.flashstatus", mDfecStatus.FlashStatus);
				if(isNotify == false)
					return outBundle;
				
			case 13 :
				Aof_LogCat.data_i(TAG, "DSC_STATUS_STORAGE_TYPE : " + mDfecStatus.StorageType);
				outBundle.putInt("aofFrg.state.storagetype", mDfecStatus.StorageType);
				if(isNotify == false)
					return outBundle;
				
			case 14 :
				Aof_LogCat.data_i(TAG, "DSC_STATUS_EP_ORIENTATION : " + mDfecStatus.Orientation);
				outBundle.putInt("aofFrg.state.eporientation", mDfecStatus.Orientation);
				if(isNotify == false)
					return outBundle;
				
			case 16 :
				Aof_LogCat.data_i(TAG, "DSC_STATUS_TOTAL_RECORD_TIME : " + mDfecStatus.RecordingTime);
				outBundle.putLong("aofFrg.state.totalrecordtime", mDfecStatus.RecordingTime);
				if(isNotify == false)
					return outBundle;
				
			case 17 :
				long mAcc[] = {mDfecStatus.SensorAccX, mDfecStatus.SensorAccY, mDfecStatus.SensorAccY};
				Aof_LogCat.data_i(TAG, "DSC_STATUS_G_SENSOR_ACC : [" + mAcc[0] + ", " + mAcc[1] + 
									   ", " + mAcc[2] + "]");
				outBundle.putLongArray("aofFrg.state.gsensoracc", mAcc);
				if(isNotify == false)
					return outBundle;
				
			case 18 :
				long mAngle[] = {mDfecStatus.HorizontalAngle, mDfecStatus.VerticalAngle, mDfecStatus.HeightAngle};
				Aof_LogCat.data_i(TAG, "DSC_STATUS_G_SENSOR_ANGLE : [" + mAngle[0] + ", " + mAngle[1] + 
									   ", " + mAngle[2] + "]");
				outBundle.putLongArray("aofFrg.state.gsensorangle", mAngle);
				if(isNotify == false)
					return outBundle;

			// The protocol version string has its dots removed and is parsed as an integer, so
			// "3.8" becomes 38 and includes the EIS depression and margin, while "3.7" becomes 37
			// and leaves them out. This case ends the fall-through for state 0.
			case 19 :
				int protocolVer = Integer.valueOf(mDfecStatus.ProtocolVersion.replace(".", "")).intValue();
				if (protocolVer >= 38) {
					float mEIS_Info[] = {mDfecStatus.Eis_Depression, mDfecStatus.Eis_Margin};
					Aof_LogCat.data_i(TAG, "DSC_STATUS_ID_EIS_INFO : [" + mEIS_Info[0] + ", " + mEIS_Info[1] + "]");
					outBundle.putFloat("aofFrg.state.eis.depression", mEIS_Info[0]);
					outBundle.putFloat("aofFrg.state.eis.margin", mEIS_Info[1]);
				}
				break;
		}

		return outBundle;
	}
	
	
	/**
	 * Answers a fragment's detail query with the current value, enabled flag, visible item list
	 * and supported item list for one parameter. Unknown ids and the ids in the second group
	 * return null, so callers must handle a null bundle.
	 */
	private Bundle Aof_GetDeviceDetailInfoById(int info_id) {
		Bundle outBundle = new Bundle();
		Aof_ParaInfo mPara_Info;
		
		switch(info_id) {
			default:
				Aof_LogCat.data_e(TAG, "Aof_GetDeviceDetailInfoById Unknow Info ID ...");
				outBundle = null;
				break;

			case 0 :
			case 6 :
			case 12 :
			case 15 :
			case 16 :
			case 19 :
			case 20 :
			case 21 :
			case 22 :
			case 23 :
			case 24 :
			case 27 :
				Aof_LogCat.flow_e(TAG, "not implement yet");
				outBundle = null;
				break;
				
			case 3 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(3);
				outBundle.putInt("aofFrg.paravalue.shutter", (int) mAofCamManager.Aof_GetCameraPara_value(3));
				outBundle.putBoolean("aofFrg.parastate.shutter", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 2 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(2);
				outBundle.putInt("aofFrg.paravalue.iso", (int) mAofCamManager.Aof_GetCameraPara_value(2));
				outBundle.putBoolean("aofFrg.parastate.iso", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			// Aperture takes its value from the ParaInfo's Current_Value, while most other
			// parameters read it through Aof_GetCameraPara_value.
			case 4 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(4);
				outBundle.putInt("aofFrg.paravalue.aperture", (int) mPara_Info.Current_Value);
				outBundle.putBoolean("aofFrg.parastate.aperture", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 8 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(8);
				outBundle.putLong("aofFrg.paravalue.wb", mAofCamManager.Aof_GetCameraPara_value(8));
				outBundle.putBoolean("aofFrg.parastate.wb", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
			
			case 1 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(1);
				outBundle.putInt("aofFrg.paravalue.ev", (int) mAofCamManager.Aof_GetCameraPara_value(1));
				outBundle.putBoolean("aofFrg.parastate.ev", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 11 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(11);
				outBundle.putLong("aofFrg.paravalue.moviesize", mAofCamManager.Aof_GetCameraPara_value(11));
				outBundle.putBoolean("aofFrg.parastate.moviesize", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 10 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(10);
				outBundle.putInt("aofFrg.paravalue.cssize", (int) mAofCamManager.Aof_GetCameraPara_value(10));
				outBundle.putBoolean("aofFrg.parastate.cssize", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 9 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(9);
				outBundle.putInt("aofFrg.paravalue.flash", (int) mAofCamManager.Aof_GetCameraPara_value(9));
				outBundle.putBoolean("aofFrg.parastate.flash", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 13 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(13);
				outBundle.putInt("aofFrg.paravalue.fov", (int) mAofCamManager.Aof_GetCameraPara_value(13));
				outBundle.putBoolean("aofFrg.parastate.fov", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 14 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(14);
				outBundle.putLong("aofFrg.paravalue.color.filter", mAofCamManager.Aof_GetCameraPara_value(14));
				outBundle.putBoolean("aofFrg.parastate.color.filter", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 17 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(17);
				outBundle.putInt("aofFrg.paravalue.selfcap", (int) mAofCamManager.Aof_GetCameraPara_value(17));
				outBundle.putBoolean("aofFrg.parastate.selfcap", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 18 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(18);
				outBundle.putLong("aofFrg.paravalue.opmode", mAofCamManager.Aof_GetCameraPara_value(18));
				outBundle.putBoolean("aofFrg.parastate.opmode", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 7 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(7);
				outBundle.putInt("aofFrg.paravalue.time.lapse.rec", (int) mAofCamManager.Aof_GetCameraPara_value(7));
				outBundle.putBoolean("aofFrg.parastate.time.lapse.rec", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			case 30 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(30);
				outBundle.putLong("aofFrg.paravalue.time.eis.mode", mAofCamManager.Aof_GetCameraPara_value(30));
				outBundle.putBoolean("aofFrg.parastate.time.eis.mode", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			// Zoom returns step counts and current steps for optical and digital zoom; the logged
			// mModelZoomType is the one last stored by Aof_GetDeviceInfo case 5.
			case 5 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(5);
				Aof_LogCat.flow_e(TAG, "mModelZoomType : " + mModelZoomType);
				outBundle.putInt("aofFrg.paravalue.zoom.type", mPara_Info.zoomInfo.type);
				outBundle.putInt("aofFrg.paravalue.zoom.opt.step", mPara_Info.zoomInfo.opt_step);
				outBundle.putInt("aofFrg.paravalue.zoom.dig.step", mPara_Info.zoomInfo.dig_step);
				outBundle.putInt("aofFrg.paravalue.zoom.opt.curstep", mPara_Info.zoomInfo.opt_cur_value);
				outBundle.putInt("aofFrg.paravalue.zoom.dig.curstep", mPara_Info.zoomInfo.dig_cur_value);
				outBundle.putLong("aofFrg.paravalue.zoom.value", mPara_Info.Current_Value);
				break;
				
			// The null check only logs; the bundle is still filled, so null lists are passed on to
			// the caller as null arrays.
			case 26 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(26);
				if(mPara_Info.Para_Support_List == null || mPara_Info.Para_Value_List == null)
					Aof_LogCat.data_e(TAG, "INFO_ID_LOOP_RECORD null data");
				outBundle.putInt("aofFrg.paravalue.looprecord", (int) mAofCamManager.Aof_GetCameraPara_value(26));
				outBundle.putBoolean("aofFrg.parastate.looprecord", mPara_Info.para_state);
				outBundle.putInt("aofFrg.detailpara_visiblecount", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.detailpara_visiblelist", mPara_Info.Para_Value_List);
				outBundle.putInt("aofFrg.detailpara_availablecount", mPara_Info.support_item_count);
				outBundle.putLongArray("aofFrg.detailpara_availablelist", mPara_Info.Para_Support_List);
				break;
				
			// Burst capture and level-sensor notification (case 29) have fixed two-item lists {0,
			// 1} and are always reported as enabled.
			case 25 :
				int burstcapture[] = new int[2];
				burstcapture[0] = 0;
				burstcapture[1] = 1;
				outBundle.putInt("aofFrg.paravalue.burstcapture", (int) mAofCamManager.Aof_GetCameraPara_value(25));
				outBundle.putBoolean("aofFrg.parastate.burstcapture", true);
				outBundle.putInt("aofFrg.detailpara_visiblecount", 2);
				outBundle.putIntArray("aofFrg.detailpara_visiblelist", burstcapture);
				outBundle.putInt("aofFrg.detailpara_visiblecount", 2);
				outBundle.putIntArray("aofFrg.detailpara_visiblelist", burstcapture);
				break;
				
			case 29 :
				int notify_gsensor[] = new int[2];
				notify_gsensor[0] = 0;
				notify_gsensor[1] = 1;
				outBundle.putInt("aofFrg.paravalue.notify.gsensor", (int) mAofCamManager.Aof_GetCameraPara_value(29));
				outBundle.putBoolean("aofFrg.parastate.notify.gsensor", true);
				outBundle.putInt("aofFrg.detailpara_visiblecount", 2);
				outBundle.putIntArray("aofFrg.detailpara_visiblelist", notify_gsensor);
				outBundle.putInt("aofFrg.detailpara_visiblecount", 2);
				outBundle.putIntArray("aofFrg.detailpara_visiblelist", notify_gsensor);
				break;
				
			// The visible list holds raw indexes 1 to 6, while the current value is converted by
			// Aof_SwitchIndexToValue_UnfoldMode; for example raw index 4 is reported as value 0.
			case 28 :
				int unFoldMode[] = new int[6];
				for(int i = 0; i < 6; i++)
					unFoldMode[i] = i + 1;
				int unfold_mode = (int) mAofCamManager.Aof_GetCameraPara_value(28);
				outBundle.putInt("aofFrg.paravalue.unfoldmode", Aof_SwitchIndexToValue_UnfoldMode(unfold_mode));
				outBundle.putBoolean("aofFrg.parastate.unfoldmode", true);
				outBundle.putInt("aofFrg.detailpara_visiblecount", 6);
				outBundle.putIntArray("aofFrg.detailpara_visiblelist", unFoldMode);
				outBundle.putInt("aofFrg.detailpara_visiblecount", 6);
				outBundle.putIntArray("aofFrg.detailpara_visiblelist", unFoldMode);
				break;
		}
		
		return outBundle;
	}
	
	
	/**
	 * Non-zero ids enter at their own case, add their keys and break. Ids 24, 19, 16, 22, 27 and 6
	 * add nothing but the info id. Two cases have side effects that also run for id 0: case 28
	 * registers or unregisters the accelerometer and updates mCurUnfoldMode, and case 5 updates
	 * mModelZoomType.
	 */
	private Bundle Aof_GetDeviceInfo(int info_id) {
		Bundle outBundle = new Bundle();
		Aof_ParaInfo mPara_Info;
		boolean isNotify = false;
	
		outBundle.putInt("aofFrg.infoid", info_id);

		// info_id 0 collects every parameter by falling through all cases
		switch(info_id) {
			case 0 :
				isNotify = true;
				
			case 24 :
				if(isNotify == false)
					break;
				
			case 4 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(4);
				outBundle.putInt("aofFrg.paravalue.aperture", (int) mPara_Info.Current_Value);
				outBundle.putBoolean("aofFrg.parastate.aperture", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 19 :
				if(isNotify == false)
					break;
				
			case 25 :
				outBundle.putInt("aofFrg.paravalue.burstcapture", (int) mAofCamManager.Aof_GetCameraPara_value(25));
				// Burst capture is reported as enabled only for the one model named here; all
				// others get false.
				if("DV122".equals(mAofCamManager.Aof_getModelName())) {
					outBundle.putBoolean("aofFrg.parastate.burstcapture", true);
				}else {
					outBundle.putBoolean("aofFrg.parastate.burstcapture", false);
				}
				if(isNotify == false)
					break;
				
			case 16 :
				if(isNotify == false)
					break;
				
			case 18 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(18);
				outBundle.putLong("aofFrg.paravalue.opmode", mAofCamManager.Aof_GetCameraPara_value(18));
				outBundle.putBoolean("aofFrg.parastate.opmode", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 10 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(10);
				outBundle.putInt("aofFrg.paravalue.cssize", (int) mAofCamManager.Aof_GetCameraPara_value(10));
				outBundle.putBoolean("aofFrg.parastate.cssize", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 14 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(14);
				outBundle.putLong("aofFrg.paravalue.color.filter", mAofCamManager.Aof_GetCameraPara_value(14));
				outBundle.putBoolean("aofFrg.parastate.color.filter", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			// Puts both the float ratio and the raw index, so fragments can show the ratio and
			// still send back the index.
			case 21 :
				outBundle.putFloat("aofFrg.paravalue.aspectratio", Aof_SwitchIndxToValue_AspectRatio((int) mAofCamManager.Aof_GetCameraPara_value(21)));
				outBundle.putInt("aofFrg.paravalue.aspectratio.index", (int) mAofCamManager.Aof_GetCameraPara_value(21));
				if(isNotify == false)
					break;
			
			case 1 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(1);
				outBundle.putInt("aofFrg.paravalue.ev", (int) mAofCamManager.Aof_GetCameraPara_value(1));
				outBundle.putBoolean("aofFrg.parastate.ev", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 22 :
				if(isNotify == false)
					break;
				
			case 9 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(9);
				outBundle.putInt("aofFrg.paravalue.flash", (int) mAofCamManager.Aof_GetCameraPara_value(9));
				outBundle.putBoolean("aofFrg.parastate.flash", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 13 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(13);
				outBundle.putInt("aofFrg.paravalue.fov", (int) mAofCamManager.Aof_GetCameraPara_value(13));
				outBundle.putBoolean("aofFrg.parastate.fov", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 12 :
				outBundle.putInt("aofFrg.paravalue.imgquality", (int) mAofCamManager.Aof_GetCameraPara_value(12));
				if(isNotify == false)
					break;
				
			case 2 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(2);
				outBundle.putInt("aofFrg.paravalue.iso", (int) mAofCamManager.Aof_GetCameraPara_value(2));
				outBundle.putBoolean("aofFrg.parastate.iso", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 26 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(26);
				outBundle.putInt("aofFrg.paravalue.looprecord", (int) mAofCamManager.Aof_GetCameraPara_value(26));
				outBundle.putBoolean("aofFrg.parastate.looprecord", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 27 :
				if(isNotify == false)
					break;
				
			case 11 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(11);
				outBundle.putLong("aofFrg.paravalue.moviesize", mAofCamManager.Aof_GetCameraPara_value(11));
				outBundle.putBoolean("aofFrg.parastate.moviesize", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 29 :
				outBundle.putInt("aofFrg.paravalue.notify.gsensor", (int) mAofCamManager.Aof_GetCameraPara_value(29));
				if(isNotify == false)
					break;
				
			case 6 :
				if(isNotify == false)
					break;
				
			case 23 :
				// The raw-save flag is true only when the parameter value is exactly 1.
				outBundle.putBoolean("aofFrg.paravalue.saveraw", (int) mAofCamManager.Aof_GetCameraPara_value(23) == 1);
				if(isNotify == false)
					break;
				
			case 15 :
				outBundle.putLong("aofFrg.paravalue.scene", mAofCamManager.Aof_GetCameraPara_value(15));
				if(isNotify == false)
					break;
				
			case 20 :
				outBundle.putInt("aofFrg.paravalue.ascn", (int) mAofCamManager.Aof_GetCameraPara_value(20));
				if(isNotify == false)
					break;
				
			case 17 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(17);
				outBundle.putInt("aofFrg.paravalue.selfcap", (int) mAofCamManager.Aof_GetCameraPara_value(17));
				outBundle.putBoolean("aofFrg.parastate.selfcap", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 3 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(3);
				outBundle.putInt("aofFrg.paravalue.shutter", (int) mAofCamManager.Aof_GetCameraPara_value(3));
				outBundle.putBoolean("aofFrg.parastate.shutter", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 7 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(7);
				outBundle.putInt("aofFrg.paravalue.time.lapse.rec", (int) mAofCamManager.Aof_GetCameraPara_value(7));
				outBundle.putBoolean("aofFrg.parastate.time.lapse.rec", mPara_Info.para_state);
				if(isNotify == false)
					break;
			
			// Registers the accelerometer only on a change into raw mode 6 and unregisters it only
			// on a change out of 6, also resetting the speed band to 0. Example: after onStop sets
			// mCurUnfoldMode to -1, a reported 6 registers the listener; a repeated 6 does
			// nothing.
			case 28 :
				int unfold_mode = (int) mAofCamManager.Aof_GetCameraPara_value(28);
				if (unfold_mode==6) {
					if (mCurUnfoldMode!=6) {
						if(sensorManager!=null) {
							List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
							if(sensorList.size()>0)
								sensorManager.registerListener(this, sensorList.get(0), SensorManager.SENSOR_DELAY_NORMAL);
						}
					}
				} else {
					if (mCurUnfoldMode==6) {
						if(sensorManager != null)
							sensorManager.unregisterListener(this);
						mCurSpeedType = 0;
					}
				}
				mCurUnfoldMode = unfold_mode;
				outBundle.putInt("aofFrg.paravalue.unfoldmode", Aof_SwitchIndexToValue_UnfoldMode(unfold_mode));
				if(isNotify == false)
					break;
				
			case 8 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(8);
				outBundle.putLong("aofFrg.paravalue.wb", mAofCamManager.Aof_GetCameraPara_value(8));
				outBundle.putBoolean("aofFrg.parastate.wb", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 30 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(30);
				outBundle.putLong("aofFrg.paravalue.time.eis.mode", mAofCamManager.Aof_GetCameraPara_value(30));
				outBundle.putBoolean("aofFrg.parastate.time.eis.mode", mPara_Info.para_state);
				if(isNotify == false)
					break;
				
			case 5 :
				mPara_Info = mAofCamManager.Aof_CameraGet_ParaInfo(5);
				mModelZoomType = mPara_Info.zoomInfo.type;
				outBundle.putInt("aofFrg.paravalue.zoom.type", mPara_Info.zoomInfo.type);
				outBundle.putInt("aofFrg.paravalue.zoom.opt.step", mPara_Info.zoomInfo.opt_step);
				outBundle.putInt("aofFrg.paravalue.zoom.dig.step", mPara_Info.zoomInfo.dig_step);
				outBundle.putInt("aofFrg.paravalue.zoom.opt.curstep", mPara_Info.zoomInfo.opt_cur_value);
				outBundle.putInt("aofFrg.paravalue.zoom.dig.curstep", mPara_Info.zoomInfo.dig_cur_value);
				outBundle.putLong("aofFrg.paravalue.zoom.value", mPara_Info.Current_Value);
				if(isNotify == false)
					break;
				
			default:
				if(isNotify == false)
					Aof_LogCat.data_e(TAG, "Aof_GetDeviceInfo Unknow Info ID ...");
				break;
		}

		return outBundle;
	}
	
	
	/**
	 * Id 0 falls through cases 2, 3 and 1, collecting power-off, Wi-Fi power-off and password. Ids
	 * 2 and 3 return after their own block, id 1 adds only the password, and unknown ids return
	 * just the id.
	 */
	private Bundle Aof_GetPrivateProfileInfo(int private_profile_id) {
		Bundle outBundle = new Bundle();
		Aof_ParaInfo mPara_Info;
		boolean isNotify = false;
		
		outBundle.putInt("aofFrg.privateprofile.id", private_profile_id);

		switch(private_profile_id) {
			default :
				Aof_LogCat.data_e(TAG, "Unknow Private Profile Cmd ID");
				return outBundle;
			case 0 :
				isNotify = true;
			case 2 :
				mPara_Info = mAofCamManager.Aof_Camera_GetPowerSavingInfo();
				outBundle.putInt("aofFrg.privateprofile.poweroff.value", (int) mPara_Info.Current_Value);
				outBundle.putInt("aofFrg.privateprofile.poweroff.count", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.privateprofile.poweroff.itemlist", mPara_Info.Para_Value_List);
				if(isNotify == false)
					return outBundle;
			case 3 :
				mPara_Info = mAofCamManager.Aof_Camera_GetWifiPowerSavingInfo();
				outBundle.putInt("aofFrg.privateprofile.wifipoweroff.value", (int) mPara_Info.Current_Value);
				outBundle.putInt("aofFrg.privateprofile.wifipoweroff.count", mPara_Info.item_count);
				outBundle.putLongArray("aofFrg.privateprofile.wifipoweroff.itemlist", mPara_Info.Para_Value_List);
				if(isNotify == false)
					return outBundle;
			case 1 :
				outBundle.putString("aofFrg.privateprofile.pwd", mAofCamManager.Aof_Camera_GetPassword());
		}
		
		return outBundle;
	}
	
	
	/**
	 * The overlay raised here stays until the touch-focus system message reaches
	 * Aof_UpdateUI_TouchFocus, which hides it and returns to ready.
	 */
	private void Aof_SetFocus(Bundle inBundle) {
		Aof_ShowLoadingUI();
		int mx = inBundle.getInt("aofFrg.paravalue.focus.x");
		int my = inBundle.getInt("aofFrg.paravalue.focus.y");
		mAofCamManager.Aof_CameraDSC_SetTouchFocus(mx, my);
		Aof_ChangeLVStateMachine(LV_STATE_SET_FOCUS, "Aof_SetFocus"); 
	}
	
	
	private void Aof_SetZoom(Bundle inBundle) {
		int zoom_status = inBundle.getInt("aofFrg.setzoom.type");
		// 5 and 6 are the continuous zoom types
		if(zoom_status != 5 && zoom_status != 6) {
			// Step zoom waits in LV_STATE_SET_ZOOM_STATE until IAof_SetLensOK hides the overlay;
			// continuous zoom changes neither.
			Aof_ShowLoadingUINoProgress();
			Aof_ChangeLVStateMachine(LV_STATE_SET_ZOOM_STATE, "Aof_SetZoom"); 
		}
		mAofCamManager.Aof_CameraDSC_SetZoomStatus(zoom_status); 
	}
	
	
	/**
	 * Has three paths. With no manager, or a manager that is inactive while the app was not
	 * already in front, it goes idle, shows the black overlay and arms a 15 s timeout that ends in
	 * disconnect. With an active manager it registers the handler; no devices means immediate
	 * disconnect, otherwise the model is checked and a 25 s timeout is armed. The timeout is
	 * cancelled only in IAof_SendDateTimeOk.
	 */
	private void Aof_InitRemoteDeviceCommunication() {
		
		if(mAofCamManager == null) {
			Aof_LogCat.flow_d(TAG, "Camera Manager not initial ..");
			mInternalMsgHandler.postDelayed(mAof_CheckInitState, TimeOut_BootFlow);
			Aof_ChangeLVStateMachine(LV_STATE_IDLE, "Aof_InitRemoteDeviceCommunication, mAofCamManager is null");
			Aof_ShowLoadingUIWithBg();
		}
		else 
		{	
			AofCamManager.MsgHandler_Register(mAofMsgHandler);
			
			if (mAofApp.IsAppAlreadyInForeground() || mAofCamManager.Aof_CameraIsActived()==true) {
				if(AofCamManager.Aof_GetDeviceCount() > 0)
				{
					Aof_CheckDeviceModel();
					Aof_ShowLoadingUIWithBg();
					mInternalMsgHandler.postDelayed(mAof_CheckInitState, TimeOut_BootFlow + 10000);
				}
				else
				{
					Aof_LogCat.flow_e(TAG, "Aof_InitRemoteDeviceCommunication, No Device connect");
					IAof_DeviceDisconnect();
					return;
				}
				
				// If the camera finished booting before this screen started, the completion
				// callback is called directly; otherwise the state waits in LV_STATE_INIT_SESSION
				// for the manager to call it.
				if(mAofCamManager.Aof_CameraIsBootupFinish()) {
					Aof_LogCat.flow_d(TAG, "boot flow finish..");
					Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "Aof_InitRemoteDeviceCommunication, boot flow finish..");
					IAof_SendDateTimeOk();
				}
				else {
					Aof_LogCat.flow_d(TAG, "boot flow finish not yet..");
					Aof_ChangeLVStateMachine(LV_STATE_INIT_SESSION, "Aof_InitRemoteDeviceCommunication, boot flow finish not yet..");
				}
			}else {
				Aof_ChangeLVStateMachine(LV_STATE_IDLE, "Aof_InitRemoteDeviceCommunication, Restart TCP session ..");
				Aof_ShowLoadingUIWithBg();
				mInternalMsgHandler.postDelayed(mAof_CheckInitState, TimeOut_BootFlow);
			}
		}
		
	}


	/**
	 * Skipped when the user earlier ticked the checkbox, when the application says the dialog is
	 * not needed, or when both GPS and network location are on. The negative button opens the
	 * system location settings; the positive button stores the opt-out only when the checkbox is
	 * ticked.
	 */
	private void Aof_ShowLocationDlg() {
		LocationManager mLocation;
		if( !mSharePreferences.getBoolean(SHAREDPREFERENCES_KEY_GPSDLG, true) )
			return;
		
		if(Aof_Application.Aof_NeedToShowGPSDlg() == false)
			return;

		mLocation = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		if(mLocation.isProviderEnabled(LocationManager.GPS_PROVIDER) && mLocation.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
		{
			return ;
		}

		mGPS_Dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog_NoActionBar))		
			.setMessage(R.string.STR_dialog_gps_turnon_location)
			.setCancelable(false)
			.setNegativeButton(R.string.STR_settings_caps, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 105);}})
			.setPositiveButton(R.string.STR_no_caps, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { 
				// The checkbox comes from the alert_dialog layout passed to setView below, so it
				// can only be found on the shown dialog, not at build time.
				final AlertDialog dlg = AlertDialog.class.cast(mGPS_Dlg);
				CheckBox cb = (CheckBox)dlg.findViewById(R.id.alert_check); 
				if(cb.isChecked()) {
					SharedPreferences.Editor mEditor = mSharePreferences.edit();
					mEditor.putBoolean(SHAREDPREFERENCES_KEY_GPSDLG, false);
					mEditor.commit();
				}
			}}).create();
		LayoutInflater factory = mGPS_Dlg.getLayoutInflater();
		View view = factory.inflate(R.layout.alert_dialog, null);
		mGPS_Dlg.setView(view);
		mGPS_Dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mGPS_Dlg.show();
		mGPS_Dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
		mGPS_Dlg.getButton(DialogInterface.BUTTON_POSITIVE);
	}
	
	/**
	 * Maps the model name to a type: 1 for the first name, 2 for the next two, 0 otherwise. The
	 * action, OSD and slide-menu fragments are added only when no fragment with their tag exists,
	 * so repeated calls do not stack them.
	 */
	private void Aof_CheckDeviceModel() {
		
		long L_modelType = 0;
		
		if(mAofCamManager.Aof_getModelName().equals("DV136"))
			L_modelType = 1;
		else if("DV122".equals(mAofCamManager.Aof_getModelName()) || "DV822".equals(mAofCamManager.Aof_getModelName()))
			L_modelType = 2;
		
		Aof_LogCat.flow_e(TAG, "model name : " + mAofCamManager.Aof_getModelName());
		
		Aof_ResManager.getInstance(0).Aof_SetModelName(mAofCamManager.Aof_getModelName());
		
		AofFrg_CameraAction mAofFrg_CameraAction = AofFrg_CameraAction.getInstance(L_modelType);

		if(getSupportFragmentManager().findFragmentByTag(TAG_AofFrg_CameraAction) == null) {
			FragmentTransaction mFrgTransaction = getSupportFragmentManager().beginTransaction();
			mFrgTransaction.add(R.id.aof_osd_camera_action_container, mAofFrg_CameraAction, TAG_AofFrg_CameraAction);
			mFrgTransaction.commit();
		}

		AofFrg_FunctionOsd mAofFrg_FunctionOsd = AofFrg_FunctionOsd.getInstance(L_modelType);
		if(getSupportFragmentManager().findFragmentByTag(TAG_AofFrg_FunctionOsd) == null) {
			FragmentTransaction mFrgTransaction = getSupportFragmentManager().beginTransaction();
			mFrgTransaction.add(R.id.aof_osd_common_container, mAofFrg_FunctionOsd, TAG_AofFrg_FunctionOsd);
			mFrgTransaction.commit();
		}
		
		AofFrg_SlideMenuUI mAofFrg_SlideMenuUI = AofFrg_SlideMenuUI.getInstance(L_modelType);
		if(getSupportFragmentManager().findFragmentByTag(TAG_AofFrg_RemoteLv_SlideMenu) == null) {
			FragmentTransaction mFrgTransaction = getSupportFragmentManager().beginTransaction();
			mFrgTransaction.add(R.id.aof_submenu_container, mAofFrg_SlideMenuUI, TAG_AofFrg_RemoteLv_SlideMenu);
			mFrgTransaction.commit();
		}

		// Only type 1 has bit 0 set (type 2 is binary 10), so only that model gets the GL live
		// view. The other live view's singleton is deleted first, and the container content is
		// replaced on every call.
		if((L_modelType & 1) > 0) {
			AofFrg_normalLiveViewUI.delInstance();
			AofFrg_glLiveViewUI mAofFrg_glLiveViewUI = AofFrg_glLiveViewUI.getInstance(L_modelType);
			FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
			mTransaction.replace(R.id.aof_lv_container, mAofFrg_glLiveViewUI, TAG_AofFrg_glLiveViewUI);
			mTransaction.commit();
		}
		else{
			AofFrg_glLiveViewUI.delInstance();
			AofFrg_normalLiveViewUI mAofFrg_Normal_LV_UI = AofFrg_normalLiveViewUI.getInstance(L_modelType);
			FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
			mTransaction.replace(R.id.aof_lv_container, mAofFrg_Normal_LV_UI, TAG_AofFrg_normalLiveViewUI);
			mTransaction.commit();
		}
	}
	

	private void Aof_UpdateUI_CloseDrawerMenu() {
		mDrawerLayout.closeDrawers();
	}

	
	/**
	 * Request 18 is sent before the drawer opens so the fragments can prepare the menu first.
	 */
	private void Aof_UpdateUI_OpenDrawerMenu() {
		Aof_SendRequest(18, null, null);
		mDrawerLayout.openDrawer(Gravity.START);
	}


	/**
	 * Any RecordingTime of 0 or more counts as recording; only a negative value means idle.
	 */
	private boolean Aof_UpdateUI_IsRecording() {
		Aof_DeviceStatus mDevStatus = mAofCamManager.Aof_CameraGetDSCStatus();
		if(mDevStatus.RecordingTime >= 0)
			return true;
		else
			return false;
	}
	

	private void Aof_UpdateUI_AllDeviceState() {
		Bundle inBundle = Aof_GetDeviceState(0);
		Aof_SendRequest(11, inBundle, null);
	}
	
	
	private void Aof_UpdateUI_StateInfo(int state_id) {
		Bundle inBundle = Aof_GetDeviceState(state_id);
		Aof_SendRequest(11, inBundle, null);
	}
	
	
	/**
	 * Pushes the parameter bundle as request 10. If a parameter change was pending, this is its
	 * completion: one overlay count is released and the state returns to ready.
	 */
	private void Aof_UpdateUI_ParameterInfo(int info_id) {
		Aof_LogCat.flow_d(TAG, "Aof_UpdateUI_ParameterInfo --> " + info_id);
		Bundle inBundle = Aof_GetDeviceInfo(info_id);
		Aof_SendRequest(10, inBundle, null);
		if(mLiveView_CurState == LV_STATE_SET_PARAMETER) {
			Aof_HideLoadingUI();
			Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "Aof_UpdateUI_ParameterInfo, info_id:" + info_id);
		}
	}
	

	/**
	 * Pushes the profile bundle as request 19 and, if a password or power-off change was pending,
	 * completes it in the same way as Aof_UpdateUI_ParameterInfo. It ends by calling the
	 * base-class KeepAliveRefreshProfileCallback with 10.
	 */
	private void Aof_UpdateUI_PrivateProfile(int type_id) {
		Bundle outBundle = Aof_GetPrivateProfileInfo(type_id);
		Aof_SendRequest(19, outBundle, null);
		if(mLiveView_CurState == LV_STATE_SET_PASSWORD || mLiveView_CurState == LV_STATE_SET_POWEROFF ||
		   mLiveView_CurState == LV_STATE_SET_WIFIPOWEROFF) {
			Aof_HideLoadingUI();
			Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "Aof_UpdateUI_PrivateProfile, type_id:" + type_id);
		}
		KeepAliveRefreshProfileCallback(10L); 
	}


	/**
	 * Called from the touch-focus system message; it closes the focus command and passes result
	 * and coordinates to the fragments as request 17.
	 */
	private void Aof_UpdateUI_TouchFocus() {
		Aof_HideLoadingUI();
		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "Aof_UpdateUI_TouchFocus");
		
		Bundle outBundle = new Bundle();
		outBundle.putInt("aofFrg.paravalue.focus.result", mAofCamManager.Aof_GetCameraFocus_Result());
		outBundle.putInt("aofFrg.paravalue.focus.x", mAofCamManager.Aof_GetCameraFocus_Xvalue());
		outBundle.putInt("aofFrg.paravalue.focus.y", mAofCamManager.Aof_GetCameraFocus_Yvalue());
		Aof_SendRequest(17, outBundle, null);
	}
	
	
	private void Aof_UpdateUI_SetLensOK(){
		Aof_HideLoadingUI();
		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "Aof_UpdateUI_SetLensOK");
	}


	/**
	 * The state is set before the command so IAof_SetModeOK can tell which mode was asked for. The
	 * default branch cannot be reached with the three current enum values.
	 */
	private void Aof_SwitchOpModeTo(Lv_OpMode mode) {
		Aof_ShowLoadingUI();
		switch(mode) {
			case OP_CAPTURE :
				Aof_ChangeLVStateMachine(LV_STATE_CHANGE_TO_CAPTURE_MODE, "Aof_SwitchOpModeTo " + mode); 
				mAofCamManager.Aof_CameraSetCaptureMode();
				break;
			case OP_RECORD :
				Aof_ChangeLVStateMachine(LV_STATE_CHANGE_TO_MOVIE_MODE, "Aof_SwitchOpModeTo " + mode); 
				mAofCamManager.Aof_CameraSetRecordMode();
				break;
			case OP_LOOPRECORD :
				Aof_ChangeLVStateMachine(LV_STATE_CHANGE_TO_LOOPRECORD_MODE, "Aof_SwitchOpModeTo " + mode); 
				mAofCamManager.Aof_CameraSetLoopRecordMode();
				break;
			default :
				Aof_LogCat.flow_e(TAG, "Swtich to error mode(" + mLiveView_CurState + ")");
				Aof_HideLoadingUI();
				
				break;
		}

	}

	/**
	 * First step of a two-step change: after the switch to capture finishes, IAof_SetModeOK sees
	 * LV_STATE_CHANGE_MOVIE_MODE_TO_CAPTURE and sends mMovieToCapture_ModeIs as a new capture op
	 * mode, which then completes through IAof_GetDeviceParaOK.
	 */
	private void Aof_SwitchMovieModeToCapture_ModeIs(int modeis) {
		Aof_ShowLoadingUI();
		mMovieToCapture_ModeIs = modeis;
		mAofCamManager.Aof_CameraSetCaptureMode();
		Aof_ChangeLVStateMachine(LV_STATE_CHANGE_MOVIE_MODE_TO_CAPTURE, "Aof_SwitchMovieModeToCapture_ModeIs, capture mode:" + modeis); 
	}
	
	
	/**
	 * Converts the UI value back to the device index before sending. Example: UI value 0 becomes
	 * index 4.
	 */
	private void Aof_DeviceParaUpdate_UnfoldMode(int unFoldeMode) {
		Aof_ShowLoadingUI();
		int new_unfoldMode = Aof_SwitchValueToIndex_UnfoldMode(unFoldeMode);
		mAofCamManager.Aof_CameraSetDscPara(28, new_unfoldMode);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_UnfoldMode, unFoldeMode:" + unFoldeMode); 
	}


	/**
	 * This and the following parameter setters share one pattern: raise the overlay, send the
	 * parameter id and value, enter LV_STATE_SET_PARAMETER. The camera's parameter reply then
	 * reaches Aof_UpdateUI_ParameterInfo, which releases the overlay and returns to ready.
	 */
	private void Aof_DeviceParaUpdate_CSSIZE(long new_cssize) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(10, new_cssize);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_CSSIZE, new_cssize:" + new_cssize); 
	}
	
	
	private void Aof_DeviceParaUpdate_MOVIESIZE(long new_moviesize) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(11, new_moviesize);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_MOVIESIZE, new_moviesize:" + new_moviesize); 
	}
	

	private void Aof_DeviceParaUpdate_CAPOPMODE(int new_capmode) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(18, new_capmode);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_CAPOPMODE, new capture mode:" + new_capmode); 
	}
	
	
	private void Aof_DeviceParaUpdate_SELFTIME(int new_selftime) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(17, new_selftime);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_SELFTIME, new_selftime:" + new_selftime); 
	}
	
	
	private void Aof_DeviceParaUpdate_FOV(int new_fov) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(13, new_fov);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_FOV, new_fov:" + new_fov); 
	}
	
	
	private void Aof_DeviceParaUpdate_CAPBURST(int new_capburst) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(25, new_capburst);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_CAPBURST, new_capburst:" + new_capburst); 
	}
	
	
	private void Aof_DeviceParaUpdate_WB(long new_wb) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(8, new_wb);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_WB, new_wb:" + new_wb); 
	}
	
	
	private void Aof_DeviceParaUpdate_ISO(long new_iso) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(2, new_iso);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_ISO, new_iso:" + new_iso); 
	}
		
	
	private void Aof_DeviceParaUpdate_APERTURE(long new_apt) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(4, new_apt);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_APERTURE, new_aperture:" + new_apt); 
	}
	
	
	private void Aof_DeviceParaUpdate_SHUTTER(long new_shutter) {
		Aof_ShowLoadingUI();
		Aof_LogCat.flow_e(TAG, "new shutter value : " + new_shutter);
		mAofCamManager.Aof_CameraSetDscPara(3, new_shutter);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_SHUTTER, new_shutter:" + new_shutter); 
	}
	

	private void Aof_DeviceParaUpdate_EV(long new_ev) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(1, new_ev);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_EV, new_ev:" + new_ev); 
	}

	
	private void Aof_DeviceParaUpdate_FLASH(long new_flash) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(9, new_flash);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_FLASH, new flash:" + new_flash); 
	}
	
	
	private void Aof_DeviceParaUpdate_LOOPREC(long new_looprec) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(26, new_looprec);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_LOOPREC, new_looprec:" + new_looprec); 
	}
	

	private void Aof_DeviceParaUpdate_EIS(long new_eis) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(30, new_eis);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_EIS, new_eis:" + new_eis); 
	}


	private void Aof_DeviceParaUpdate_LEVELSENSOR(long new_levelsensor) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(29, new_levelsensor);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_LEVELSENSOR, new_levelsensor:" + new_levelsensor); 
	}


	private void Aof_DeviceParaUpdate_COLORFILTER(long new_colorfilter) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(14, new_colorfilter);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_COLORFILTER, new_colorfilter:" + new_colorfilter); 
	}


	private void Aof_DeviceParaUpdate_TIMELAPSE(long new_timelapse) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_CameraSetDscPara(7, new_timelapse);
		Aof_ChangeLVStateMachine(LV_STATE_SET_PARAMETER, "Aof_DeviceParaUpdate_TIMELAPSE, new_timelapse:" + new_timelapse); 
	}


	/**
	 * Completed by IAof_SetPrivateProfileOK or IAof_SetPowerOffOK, both of which refresh profile
	 * id 2 while in LV_STATE_SET_POWEROFF.
	 */
	private void Aof_DevicePrivateProfileUpdate_POWEROFF(long new_poweroff) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_Camera_SetPrivateProfile((int) new_poweroff);
		Aof_ChangeLVStateMachine(LV_STATE_SET_POWEROFF, "Aof_DevicePrivateProfileUpdate_POWEROFF, poweroff:" + new_poweroff); 
	}


	private void Aof_DevicePrivateProfileUpdate_WIFIPOWEROFF(long new_wiifpoweroff) {
		Aof_ShowLoadingUI();
		mAofCamManager.Aof_Camera_SetPrivateProfileWifiPowerOff((int) new_wiifpoweroff);
		Aof_ChangeLVStateMachine(LV_STATE_SET_WIFIPOWEROFF, "Aof_DevicePrivateProfileUpdate_WIFIPOWEROFF, wiifpoweroff:" + new_wiifpoweroff); 
	}


	/**
	 * Removes the password fragment and drops its singleton before sending, so it is rebuilt empty
	 * next time. The password goes out as String.getBytes(), in the platform default charset;
	 * IAof_SetPrivateProfileOK later stores it locally keyed by SSID.
	 */
	private void Aof_DevicePrivateProfileUpdate_PWD(String newPwd) {
		Aof_ShowLoadingUIWithBg();
		FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
		mTransaction.remove(AofFrg_ChangePassword.getInstance(""));
		mTransaction.commit();
		AofFrg_ChangePassword.delInstance();
		mAofCamManager.Aof_Camera_SetPrivateProfile(newPwd.getBytes());
		Aof_ChangeLVStateMachine(LV_STATE_SET_PASSWORD, "Aof_DevicePrivateProfileUpdate_PWD"); 
	}
	

	/**
	 * Builds the thumbnail URL from the server address, a fixed query string and the manager's
	 * encrypted account entry, and hands all three to the fragments as request 5. Nothing happens
	 * without a manager or a connected device.
	 */
	private void Aof_LoadTheLastThumb() {
		if(mAofCamManager == null)
			return;
		
		if(AofCamManager.Aof_GetDeviceCount() > 0) {
			String mIp = AofCamManager.AofCams.mServerAddr;
			String mEncryptyEntry = mAofCamManager.Aof_CameraGetHttp_EncryptAccountPwd();
			String mThumbUrl = "http://" + mIp + "/?custom=1&latest=1&usr=dscuser&pwd=12345678&" + 
						mEncryptyEntry;
			
			Bundle inBundle = new Bundle();
			inBundle.putString("AofFrg.thumbip", mIp);
			inBundle.putString("AofFrg.thumbencrypty", mEncryptyEntry);
			inBundle.putString("AofFrg.thumburl", mThumbUrl);
			
			Aof_SendRequest(5, inBundle, null); 
		}
	}
	

	/**
	 * Both targets are started with NEW_TASK and CLEAR_TASK, so the new activity replaces the
	 * whole task, this screen included. Old-app images are copied first when the base class says
	 * they need to be.
	 */
	private void Aof_GotoPlayBack() {
		
		if (IsNeedCopyOldAppImages()) {
			Aof_LogCat.flow_i(TAG, "Go to Copy old App Images");
			Bundle extras = new Bundle();
			String OldImageDir = GetOldImageDir();
			Intent mPlaybackIntent = new Intent(this, AofCopyOldAppImages.class);
			mPlaybackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			extras.putString("OldImageDir", OldImageDir);
			mPlaybackIntent.putExtras(extras);
			
			startActivity(mPlaybackIntent);
		} else {
			Aof_LogCat.flow_i(TAG, "Go to Playback");
			mIsClosingApp = false;
			Intent mPlaybackIntent = new Intent(this, AofPlaybackActivity.class);
			mPlaybackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mPlaybackIntent);
			if(mIsClosingApp) {
				finish();
			}
		}
	}



	/**
	 * Allowed only when ready or while recording, so a still can be taken during recording; in any
	 * other state the call is ignored without feedback.
	 */
	private void Aof_StartCapture() {
		if(mLiveView_CurState == LV_STATE_READY_TODO || mLiveView_CurState == LV_STATE_RECORD_ING) {
			Aof_ChangeLVStateMachine(LV_STATE_START_CAPTURE, "Aof_StartCapture"); 
			Aof_ShowLoadingUI();
			mAofCamManager.Aof_CameraCapture();
		}
	}
	
	
	private void Aof_StartCapture_NoLoading() {
		if(mLiveView_CurState == LV_STATE_READY_TODO || mLiveView_CurState == LV_STATE_RECORD_ING) {
			Aof_ChangeLVStateMachine(LV_STATE_START_CAPTURE, "Aof_StartCapture_NoLoading");
			Aof_ShowLoadingUINoProgress();
			mAofCamManager.Aof_CameraCapture();
		}
	}
	
	
	/**
	 * Always sends the stop command, whatever the state; if a countdown is running, request 23 is
	 * also sent to the fragments.
	 */
	private void Aof_StopCapture() {
		switch(mLiveView_CurState) {
			case LV_STATE_START_CAPTURE_CONT_COUNTING :
			case LV_STATE_START_CAPTURE_COUNTING :
				Aof_SendRequest(23, null, null);
				break;
				
			default :
				break;
		}
		
		Aof_ShowLoadingUI();
		Aof_ChangeLVStateMachine(LV_STATE_STOP_CAPTURE, "Aof_StopCapture"); 
		mAofCamManager.Aof_CameraStopCapture();
	}
	
	
	/**
	 * From ready: capture op mode 2048 or 4096 enters the continuous-capture state, any other mode
	 * enters single capture and sends request 700. In every other state the button acts as stop,
	 * so pressing it during a continuous capture ends it.
	 */
	private void Aof_CameraAction_Shutter() {
		if(mLiveView_CurState == LV_STATE_READY_TODO) {
			int cap_mode = (int) mAofCamManager.Aof_GetCameraPara_value(18);
			if(cap_mode == 2048 || cap_mode == 4096) {
				Aof_ChangeLVStateMachine(LV_STATE_START_CAPTURE_CONT, "Aof_CameraAction_Shutter");
			}
			else {
				Aof_ChangeLVStateMachine(LV_STATE_START_CAPTURE, "Aof_CameraAction_Shutter"); 
				Aof_SendRequest(700, null, null);
			}
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			Aof_ShowLoadingUI();
			mAofCamManager.Aof_CameraCapture();
		}
		else
		{
			Aof_ShowLoadingUI();
			Aof_ChangeLVStateMachine(LV_STATE_STOP_CAPTURE, "Aof_CameraAction_Shutter"); 
			mAofCamManager.Aof_CameraStopCapture();
		}
	}
	

	/**
	 * Accepted only from ready; the reply chain IAof_RecordAck_Ready, then IAof_RecordAck_Final,
	 * moves through the countdown to recording.
	 */
	private void Aof_StartRecord() {
		if(mLiveView_CurState == LV_STATE_READY_TODO) {
			Aof_ChangeLVStateMachine(LV_STATE_START_RECORD, "Aof_StartRecord"); 
			Aof_ShowLoadingUI();
			mAofCamManager.Aof_CameraStartRecord();
		}
	}
	
	
	/**
	 * Also stops the countdown in the fragments when recording has not yet begun.
	 */
	private void Aof_StopRecord() {
		if(mLiveView_CurState == LV_STATE_RECORD_COUNTING) {
			Aof_SendRequest(23, null, null);
		}
		
		if((mLiveView_CurState == LV_STATE_RECORD_COUNTING) || (mLiveView_CurState == LV_STATE_RECORD_ING)) {
			Aof_ChangeLVStateMachine(LV_STATE_STOP_RECORD, "Aof_StopRecord"); 
			Aof_ShowLoadingUI();
			mAofCamManager.Aof_CameraStopRecord();
		}
	}


	/**
	 * On the interrupt message, a recording in progress or stopping is treated as saving; a
	 * pending single capture or record start returns to ready; a capture countdown only suppresses
	 * the next thumbnail update. A quick-start record also refreshes parameters and state when the
	 * op mode is record.
	 */
	private void Aof_CameraSystem_InterrupEvent() {
		Aof_LogCat.flow_e(TAG, "System interrup event in " + LV_SATE_DEBUG[mLiveView_CurState]); 
		switch(mLiveView_CurState) {
			case LV_STATE_RECORD_ING :
			case LV_STATE_STOP_RECORD :
			case LV_STATE_RECORD_SAVING :
				Aof_StopRecordingTimerThread();
				Aof_ChangeLVStateMachine(LV_STATE_RECORD_SAVING, "Aof_CameraSystem_InterrupEvent"); 
				Aof_SendRequest(26, null, null);
				Aof_ShowLoadingUI();
				break;
			case LV_STATE_START_CAPTURE :
				Aof_HideLoadingUI();
				Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "Aof_CameraSystem_InterrupEvent"); 
				break;
			case LV_STATE_START_CAPTURE_COUNTING :
				mUpdateThumb = false;
				break;
			case LV_STATE_START_RECORD :
				Aof_HideLoadingUI();
				Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "Aof_CameraSystem_InterrupEvent"); 
				break;
			case LV_STATE_QUICK_START_RECORD :
				Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "Aof_CameraSystem_InterrupEvent");
				if (m_CurOpMode==Lv_OpMode.OP_RECORD) {
					Aof_UpdateUI_ParameterInfo(0);
					Aof_UpdateUI_AllDeviceState();
				}
				Aof_HideLoadingUI();
				break;
			default :
				break;
		}	
	}

	
	/**
	 * Boot timeout in ms; Aof_InitRemoteDeviceCommunication adds 10000 to it when a device is
	 * already listed, for 25 s in total.
	 */
	final long TimeOut_BootFlow = 15000;
	
	/**
	 * Fires only if IAof_SendDateTimeOk did not remove it in time; it ends the session through
	 * IAof_DeviceDisconnect.
	 */
	Runnable mAof_CheckInitState = new Runnable() { 
			public void run() {
				
				Aof_LogCat.flow_e(TAG, "Boot Time out !!!");
				IAof_DeviceDisconnect();
		}};
	
		
	/**
	 * Stops any running timer first so only one exists. The executor thread adds one second and
	 * posts the UI update to the main handler, because views may only be touched there.
	 * m_CurRecordingTime is not reset here; callers set it to 0 or to the camera's time before
	 * calling.
	 */
	private void Aof_StartRecordingTimerThread() {
		Aof_StopRecordingTimerThread();
		mTimerService = Executors.newScheduledThreadPool(1);
	    mTimerService.scheduleAtFixedRate(new Runnable() { 
	          public void run() {
	        	  	m_CurRecordingTime++;
	        	  	mInternalMsgHandler.post(mAof_UpdateRecordTime);
	        }}, 1, 1, TimeUnit.SECONDS);
		
	    // 8192: loop recording mode; loop record setting 2 / 4 limits the timer to 5 / 10 minutes
	    if(mAofCamManager.Aof_GetCameraPara_value(18) == 8192) {
	    	long L_loop_rec = mAofCamManager.Aof_GetCameraPara_value(26);
	    	if(L_loop_rec == 2)
	    		mLoopRecord_limit = 5 * 60;
	    	else if(L_loop_rec == 4)	
	    		mLoopRecord_limit = 10 * 60;
	    }
	    else
	    	mLoopRecord_limit = -1;

	    // One immediate post shows the starting time before the first tick, 1 s later.
	    mInternalMsgHandler.post(mAof_UpdateRecordTime);
	    mIsRecording = true;
        // The drawer stays locked closed for the whole recording; Aof_StopRecordingTimerThread
        // unlocks it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	
	/**
	 * Does nothing if no timer runs, so calling it twice is harmless. Stopping also zeroes the
	 * counter, lifts the loop limit and clears mIsRecording.
	 */
	private void Aof_StopRecordingTimerThread() {
		if (mTimerService != null) {
			mTimerService.shutdownNow(); 
			mTimerService = null;
			m_CurRecordingTime = 0;
			mInternalMsgHandler.removeCallbacks(mAof_UpdateRecordTime);
			mLoopRecord_limit = -1;
			mIsRecording = false;
	        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}
	
	
	/**
	 * Seconds shown as recording time, incremented on the executor thread and read on the main
	 * thread.
	 */
	private long m_CurRecordingTime = 0;
	private ScheduledExecutorService mTimerService = null;
	/**
	 * Upper bound in seconds for the displayed time in loop recording, or -1 for no limit.
	 */
	private long mLoopRecord_limit = -1;
	private boolean mIsRecording = false;
	/**
	 * Cleared by an interrupt during a capture countdown so that IAof_CameraCapActionFinal skips
	 * one thumbnail update; that method sets it back to true.
	 */
	boolean mUpdateThumb = true;
	
	/**
	 * Stores the flag under the key for this camera and echoes the bundle to the fragments as
	 * request 91.
	 */
	private void Aof_UpdateTouchFocusState(Bundle new_state) {
		mIsEnableTouchFocus = new_state.getBoolean("aofFrg.touchfocus.enable.state");
		mSharePreferences.edit().putBoolean(SHAREDPREFERENCES_KEY_TOUCHFOCUS + "." + mAofCamManager.Aof_getMacName(), 
				mIsEnableTouchFocus).commit();
		Aof_SendRequest(91, new_state, null);
	}
	
	
	private void Aof_UpdateTouchCaptureState(Bundle new_state) {
		mIsEnableTouchCapture = new_state.getBoolean("aofFrg.touchcapture.enable.state");
		mSharePreferences.edit().putBoolean(SHAREDPREFERENCES_KEY_TOUCHCAPTURE + "." + mAofCamManager.Aof_getMacName(), 
				mIsEnableTouchCapture).commit();
		Aof_SendRequest(92, new_state, null);
	}

	/**
	 * Stores the flag under a key shared by all cameras. Turning it off resets the speed band to
	 * 0, so re-enabling makes the next reading of 2 or more send a fresh speed.
	 */
	private void Aof_UpdateIndomeAutoMoveState(Bundle new_state) {
		mIsEnableIndomeAutoMove = new_state.getBoolean("aofFrg.indomeautomove.enable.state");
		mSharePreferences.edit().putBoolean(SHAREDPREFERENCES_KEY_INDOME_AUTOMOVE, mIsEnableIndomeAutoMove).commit();
		Aof_SendRequest(93, new_state, null);
		if (!mIsEnableIndomeAutoMove)
			mCurSpeedType = 0;
	}
	
	
	/**
	 * Shared error exit: clears all overlay counts, returns to ready and sends request 999 to the
	 * fragments.
	 */
	private void Aof_CmdHasProblem() {
		Aof_toForceHideLoadingUI();
		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "Aof_CmdHasProblem");
		Aof_SendRequest(999, null, null);
	}
	

	private void Aof_SetDrawerUnLockMode() {
		if(mIsRecording == false)
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}
	
	
	/**
	 * One field holds whichever of the format or reset dialogs is showing; each button listener
	 * clears it, and onStop dismisses it when the app leaves the foreground.
	 */
	Dialog mFormatResetDialog = null;
	
	/**
	 * Neither back nor an outside touch closes the dialog, so one of the two buttons must be used.
	 * Title and divider are recoloured after show, since the framework views are looked up by
	 * resource name and exist only then.
	 */
	private void Aof_CreateAndShowAlertDlg(String title, String message, String positive_str, String neutral_str, 
											DialogInterface.OnClickListener OnYesCallBack, DialogInterface.OnClickListener OnNoCallBack) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
		mBuilder.setTitle(title);
		mBuilder.setMessage(message);
		mBuilder.setPositiveButton(positive_str, OnYesCallBack);
		mBuilder.setNeutralButton(neutral_str, OnNoCallBack);
		mFormatResetDialog = mBuilder.create();
		mFormatResetDialog.setCanceledOnTouchOutside(false);
		mFormatResetDialog.setCancelable(false);
		mFormatResetDialog.show();

		Resources res = mFormatResetDialog.getContext().getResources();
		int color = res.getColor(R.color.white);
        int textViewId = res.getIdentifier("alertTitle", "id", "android");
        TextView tv = (TextView)mFormatResetDialog.getWindow().getDecorView().findViewById(textViewId);
        tv.setTextColor(color);
        int dividerId =  res.getIdentifier("titleDivider", "id", "android");
        int divider = res.getColor(R.color.dialog_divider);
        View v = mFormatResetDialog.getWindow().getDecorView().findViewById(dividerId);
        v.setBackgroundColor(divider);
	}

	
	/**
	 * Starts the SD format and enters LV_STATE_FORMAT_SD. A busy reply is ignored in that state,
	 * and the completion system message calls IAof_FormatSDCarkOK only while it is active.
	 */
	private DialogInterface.OnClickListener mFormatSDCardSayYes = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			Aof_ShowLoadingUIWithBg();
			Aof_UpdateUI_CloseDrawerMenu();
			mAofCamManager.Aof_CameraFormatSD();
			Aof_ChangeLVStateMachine(LV_STATE_FORMAT_SD, "mFormatSDCardSayYes");
			Aof_ReSetStateBar();
			mFormatResetDialog = null;
		}};

		
	private DialogInterface.OnClickListener mFormatSDCardSayNo = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			dialogInterface.dismiss();
			Aof_ReSetStateBar();
			mFormatResetDialog = null;
		}};
		
		
	/**
	 * Starts the device reset; IAof_ResetDeviceOK finishes it and turns both touch features off.
	 */
	private DialogInterface.OnClickListener mResetDeviceSayYes = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			Aof_ShowLoadingUIWithBg();
			Aof_UpdateUI_CloseDrawerMenu();
			mAofCamManager.Aof_CameraDeviceReset();
			Aof_ChangeLVStateMachine(LV_STATE_RESET_DEVICE, "mResetDeviceSayYes");
			Aof_ReSetStateBar();
			mFormatResetDialog = null;
		}};
		
		
	private DialogInterface.OnClickListener mResetDeviceSayNo = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.dismiss();
			Aof_ReSetStateBar();
			mFormatResetDialog = null;
		}};
	
	
	boolean mIsInAbout_UI = false;
	boolean mIsInChangePWD_UI = false;

	/**
	 * Opens the about page as a separate activity; its result comes back through onActivityResult
	 * with code 40962.
	 */
	private void Aof_UpdateUI_ShowAbout() {
		Intent intent = new Intent(this, AofAct_PwdAndAboutUI.class);
		intent.putExtra("Aof_RequestCode_Key", 40962);
		startActivityForResult(intent, 40962);
	}

	
	/**
	 * Returns true only when the in-place about container was visible; it is then hidden and the
	 * drawer reopened.
	 */
	private boolean Aof_UpdateUI_HideAbout() {
		if(mAboutContainer.getVisibility() == View.VISIBLE) {
			mAboutContainer.setVisibility(View.INVISIBLE);
			mIsInAbout_UI = false;
			Aof_UpdateUI_OpenDrawerMenu();
			return true;
		}else {
			return false;
		}
	}
	
	
	private void Aof_UpdateUI_ShowChangePwd() {
		Intent intent = new Intent(this, AofAct_PwdAndAboutUI.class);
		intent.putExtra("Aof_RequestCode_Key", 40961);
		startActivityForResult(intent, 40961);
	}
	
	
	/**
	 * Clears the typed text before hiding so it is not shown again, then reopens the drawer.
	 */
	private boolean Aof_UpdateUI_HideChangePwd() {
		if(mChangePWDContainer.getVisibility() == View.VISIBLE) {
			AofFrg_ChangePassword.clearTextContent();
			mChangePWDContainer.setVisibility(View.INVISIBLE);
			Aof_UpdateUI_OpenDrawerMenu();
			mIsInChangePWD_UI = false;
			return true;
		}else {
			return false;
		}
	}

		
	/**
	 * Armed by the first back press and cleared after 4 s; see onBackPressed.
	 */
	boolean mExit = false;	
	
	
	private void Aof_ShowToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}	

	
	/**
	 * Zoom type stored by Aof_GetDeviceInfo case 5 and logged by the detail query.
	 */
	int mModelZoomType = 0;
	/**
	 * Set in IAof_SendDateTimeOk when the last thumbnail should be loaded; the first
	 * IAof_SetModeOK loads it and clears the flag.
	 */
	boolean mToLoadTheLastThumb = false;

	/**
	 * Chooses the mode from the capture op mode and whether the camera reports recording. Example:
	 * not recording with op mode 2048 switches to capture; recording with op mode 64 switches to
	 * record.
	 */
	private void Aof_HowToChangeOpMode() {
		Aof_LogCat.flow_i(TAG, "Aof_HowToChangeOpMode");
		long capmode = mAofCamManager.Aof_GetCameraPara_value(18);
		// 64: manual recording, 8192: loop recording
		if(Aof_UpdateUI_IsRecording() == true) {
			if(capmode == 8192)
				Aof_SwitchOpModeTo(Lv_OpMode.OP_LOOPRECORD);
			else
				Aof_SwitchOpModeTo(Lv_OpMode.OP_RECORD);
		}
		else {
			if(capmode == 64)
				Aof_SwitchOpModeTo(Lv_OpMode.OP_RECORD);
			else if(capmode == 8192)
				Aof_SwitchOpModeTo(Lv_OpMode.OP_LOOPRECORD);
			else
				Aof_SwitchOpModeTo(Lv_OpMode.OP_CAPTURE);
		}
		
	}
	
	
	/**
	 * Passes through LV_STATE_DEVICE_CONNECTED straight to LV_STATE_INIT_SESSION, so both steps
	 * are logged, then sets up the fragments for the model.
	 */
	@Override
	public void IAof_DeviceConnect() {
				
		Aof_LogCat.flow_i(TAG, "Device online ..");
		Aof_ChangeLVStateMachine(LV_STATE_DEVICE_CONNECTED, "IAof_DeviceConnect");
		
		Aof_ChangeLVStateMachine(LV_STATE_INIT_SESSION, "IAof_DeviceConnect");
		Aof_CheckDeviceModel();
	}


	/**
	 * The isFinishing check prevents a second startup launch when several disconnect paths fire.
	 * The high-temperature flag is copied into the intent before it is cleared.
	 */
	@Override
	public void IAof_DeviceDisconnect() {
		
		if(isFinishing()) {
			return;
		}

		Aof_LogCat.flow_i(TAG, "Device offline ..");
		Aof_ChangeLVStateMachine(LV_STATE_IDLE, "IAof_DeviceDisconnect");
		mLoadingCount = 0;
		Aof_HideLoadingUI();
		Aof_StopLiveStream();
		
		Intent mIntent = new Intent(this, AofStartupActivity.class);
		mIntent.setAction("ERR_DV_DISCONNECT");
		mIntent.putExtra("aof.high.temperature.error.get", caseByHighTemperature);
		startActivity(mIntent);
        this.finish();
		caseByHighTemperature = false;
	}


	@Override
	public void IAof_StartSessionOK() {
		Aof_ChangeLVStateMachine(LV_STATE_INIT_SESSION, "IAof_StartSessionOK");	
	}


	/**
	 * During boot the reply is only logged. For a pending parameter change,
	 * Aof_UpdateUI_ParameterInfo completes it. In any other state the reply is pushed, one overlay
	 * count released and the state set to ready.
	 */
	@Override
	public void IAof_GetDeviceParaOK(int info_id) {
			
		switch(mLiveView_CurState) { 
			case LV_STATE_INIT_SESSION :
				Aof_LogCat.flow_i(TAG, "Get Device Para(Boot flow)");
				break;
			case LV_STATE_SET_PARAMETER :
				Aof_UpdateUI_ParameterInfo(info_id); 
				break;
				
			default :
				Aof_UpdateUI_ParameterInfo(info_id);
				Aof_HideLoadingUI();
				Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_GetDeviceParaOK");
				break;
		}		

	}
	
	
	@Override
	public void IAof_GetPrivateProfileOK() {
		Aof_LogCat.flow_i(TAG, "Get Private Profile OK");
		
		GetPrivateProfileData();
	}


	@Override
	public void IAof_GetDeviceStateOK() {
		Aof_LogCat.flow_i(TAG, "Get Device State OK");
	}


	@Override
	public void IAof_GetDeviceKeyOK() {
		Aof_LogCat.flow_i(TAG, "Get Dsc Key OK");
	}




	/**
	 * Final step of the boot flow: cancels the boot timeout and gives up if the camera status is
	 * missing. A camera already recording resumes the timer from its reported time and enters
	 * LV_STATE_RECORD_ING. Afterwards the stream, device state, profile and the three saved
	 * toggles are sent, and the mode change starts.
	 */
	@Override
	public void IAof_SendDateTimeOk() {
		
		mInternalMsgHandler.removeCallbacks(mAof_CheckInitState);
		if(mAofCamManager.Aof_CameraGetDSCStatus() == null) {
			Aof_ShowToast(getResources().getString(R.string.STR_notice_operation_failed));
			IAof_DeviceDisconnect();
			return;
		}
		
		mToLoadTheLastThumb = true;
		if(Aof_UpdateUI_IsRecording()) {
			Aof_LogCat.flow_d(TAG, "boot ok and device is recording...");
			Aof_DeviceStatus mDfecStatus = mAofCamManager.Aof_CameraGetDSCStatus();
			m_CurRecordingTime = mDfecStatus.RecordingTime;
			Aof_StartRecordingTimerThread();
			Aof_UpdateUI_ParameterInfo(18);
			Aof_ChangeLVStateMachine(LV_STATE_RECORD_ING, "IAof_SendDateTimeOk, Recording");
			Aof_SendRequest(25, null, null);
			mToLoadTheLastThumb = false;
		}else if ("DV122".equals(mAofCamManager.Aof_getModelName())){
			mToLoadTheLastThumb = false;
		}else {
			Aof_SendRequest(26, null, null);
		}
		Aof_StartLiveStream();
		Aof_UpdateUI_AllDeviceState();
		Aof_UpdateUI_PrivateProfile(0);
		
		mIsEnableTouchFocus = mSharePreferences.getBoolean(SHAREDPREFERENCES_KEY_TOUCHFOCUS + "." + 
														   mAofCamManager.Aof_getMacName(), false);
		mIsEnableTouchCapture = mSharePreferences.getBoolean(SHAREDPREFERENCES_KEY_TOUCHCAPTURE + "." + 
				   										     mAofCamManager.Aof_getMacName(), false);
		mIsEnableIndomeAutoMove = mSharePreferences.getBoolean(SHAREDPREFERENCES_KEY_INDOME_AUTOMOVE,true);

		// The same bundle is reused, so request 92 also carries the touch-focus key and request 93
		// carries all three.
		Bundle inBundle = new Bundle();
		inBundle.putBoolean("aofFrg.touchfocus.enable.state", mIsEnableTouchFocus);
		Aof_SendRequest(91, inBundle, null);
		inBundle.putBoolean("aofFrg.touchcapture.enable.state", mIsEnableTouchCapture);
		Aof_SendRequest(92, inBundle, null);
		inBundle.putBoolean("aofFrg.indomeautomove.enable.state", mIsEnableIndomeAutoMove);
		Aof_SendRequest(93, inBundle, null);
		

		// Overlay trace: the black overlay from Aof_InitRemoteDeviceCommunication leaves the count
		// at 1, Aof_SwitchOpModeTo raises it to 2, the hide below brings it to 1, and
		// IAof_SetModeOK brings it to 0.
		mIsNeedToReTry = true;
	    Aof_HowToChangeOpMode();
	    Aof_HideLoadingUI();
	}


	@Override
	public void IAof_SetPassWordOK() {
		Aof_LogCat.flow_i(TAG, "IAof_SetPassWordOK");
	}


	/**
	 * The state at the time of the reply sets m_CurOpMode. Movie-to-capture chains into the
	 * op-mode update, and quick-start record schedules the record command 666 ms later with one
	 * extra overlay count; both skip the parameter refresh. Every path clears the retry flag and
	 * counter and releases one overlay count.
	 */
	@Override
	public void IAof_SetModeOK() {
		boolean enableUpdataParaInfo = true;
		switch(mLiveView_CurState) {
			case LV_STATE_CHANGE_TO_CAPTURE_MODE :
				m_CurOpMode = Lv_OpMode.OP_CAPTURE;
				break;
			case LV_STATE_CHANGE_TO_MOVIE_MODE :
				m_CurOpMode = Lv_OpMode.OP_RECORD;
				break;
			case LV_STATE_CHANGE_TO_LOOPRECORD_MODE :
				m_CurOpMode = Lv_OpMode.OP_LOOPRECORD;
				break;
			case LV_STATE_CHANGE_MOVIE_MODE_TO_CAPTURE :
				m_CurOpMode = Lv_OpMode.OP_CAPTURE;
				Aof_DeviceParaUpdate_CAPOPMODE(mMovieToCapture_ModeIs);
				enableUpdataParaInfo = false;
				break;
			case LV_STATE_QUICK_START_RECORD :
				m_CurOpMode = Lv_OpMode.OP_RECORD;
				Aof_ShowLoadingUI();
				mInternalMsgHandler.postDelayed(mTask_StartRcord, 666);
				enableUpdataParaInfo = false;
				break;
					
			default :
				break;
		}
		
		Aof_LogCat.flow_d(TAG, "Set Mode OK and Currnt Op Mode(" + m_CurOpMode + ")");
		if(enableUpdataParaInfo) {
			boolean isInRecording = Aof_UpdateUI_IsRecording();
			if(isInRecording) {
				Aof_LogCat.flow_d(TAG, "Re-send dsc_status notify on changing mode..");
				Aof_UpdateUI_AllDeviceState();
				Aof_SendRequest(25, null, null);
			}
			Aof_UpdateUI_ParameterInfo(0);
			Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_SetModeOK()");
		}
		
		if (mToLoadTheLastThumb) {
			mToLoadTheLastThumb = false;
			Aof_LoadTheLastThumb();
		}

		if(mRetryCount > 0)
			mRetryCount=0;
		
		mIsNeedToReTry = false;
		
	    Aof_HideLoadingUI();
	}


	@Override
	public void IAof_SetLensOK() {
		Aof_LogCat.flow_i(TAG, "IAof_SetLensOK");
		Aof_UpdateUI_SetLensOK();
	}
		
	
	@Override
	public void IAof_SetFocusOK() {
		Aof_LogCat.flow_i(TAG, "Set focus ok");
	}


	@Override
	public void IAof_SetFocusAction() {
		Aof_LogCat.flow_i(TAG, "Set focus action");
	}
	
	
	/**
	 * The camera started a capture countdown: the drawer is locked, request 22 is sent and the
	 * pending capture moves to its counting state.
	 */
	@Override
	public void IAof_CaptureAck_Ready() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		Aof_SendRequest(22, null, null);
		switch(mLiveView_CurState) {
			case LV_STATE_START_CAPTURE_CONT :
				Aof_ChangeLVStateMachine(LV_STATE_START_CAPTURE_CONT_COUNTING, "IAof_CaptureAck_Ready");
				break;
			case LV_STATE_START_CAPTURE :
				Aof_ChangeLVStateMachine(LV_STATE_START_CAPTURE_COUNTING, "IAof_CaptureAck_Ready");
				break;
				
			default :
				break;
		}
		
		Aof_HideLoadingUI();
	}

	
	/**
	 * Continuous capture releases the overlay on each shot; a stop in progress waits for
	 * IAof_CaptureAck_Final; every other state sends request 701.
	 */
	@Override
	public void IAof_CaptureAck_Action() {
		Aof_LogCat.flow_e(TAG, "IAof_CaptureAck_Action");
		Aof_SendRequest(30, null, null);
		switch(mLiveView_CurState) {
			case LV_STATE_START_CAPTURE_CONT :
			case LV_STATE_START_CAPTURE_CONT_COUNTING :
				Aof_HideLoadingUI();
				break;
				
			case LV_STATE_STOP_CAPTURE :
				break;
				
			default :
				Aof_SendRequest(701, null, null);
				break;
		}
	}


	/**
	 * Only finishes a stop: back to ready, drawer unlocked, overlay released.
	 */
	@Override
	public void IAof_CaptureAck_Final() {
		Aof_LogCat.flow_e(TAG, "IAof_CaptureAck_Final");
		Aof_SendRequest(30, null, null);
		if(mLiveView_CurState == LV_STATE_STOP_CAPTURE) {
			Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_CaptureAck_Final");
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			Aof_HideLoadingUI();
		}
	}


	/**
	 * The overlay is released even when no record start was pending.
	 */
	@Override
	public void IAof_RecordAck_Ready() {
		if(mLiveView_CurState == LV_STATE_START_RECORD) {
			Aof_ChangeLVStateMachine(LV_STATE_RECORD_COUNTING, "IAof_RecordAck_Ready");
			Aof_SendRequest(24, null, null);
		}
		Aof_HideLoadingUI();
	}

	
	@Override
	public void IAof_RecordAck_Action() {
		if(mLiveView_CurState == LV_STATE_STOP_RECORD) {
			Aof_StopRecordingTimerThread();
			Aof_ChangeLVStateMachine(LV_STATE_RECORD_SAVING, "IAof_RecordAck_Action");
			Aof_SendRequest(26, null, null);
		}
	}


	/**
	 * Start and quick start begin the timer from 0 and enter recording; a stop ends the timer and
	 * returns to ready. Quick start also refreshes all parameters.
	 */
	@Override
	public void IAof_RecordAck_Final() {
		if(mLiveView_CurState == LV_STATE_START_RECORD) {
			m_CurRecordingTime = 0;
			Aof_StartRecordingTimerThread();
			Aof_ChangeLVStateMachine(LV_STATE_RECORD_ING, "IAof_RecordAck_Final");
			Aof_SendRequest(25, null, null);
		}
		else if(mLiveView_CurState == LV_STATE_STOP_RECORD) {
			Aof_StopRecordingTimerThread();
			Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_RecordAck_Final");
			Aof_SendRequest(26, null, null);
		}
		else if(mLiveView_CurState == LV_STATE_QUICK_START_RECORD) {
			m_CurRecordingTime = 0;
			Aof_StartRecordingTimerThread();
			Aof_ChangeLVStateMachine(LV_STATE_RECORD_ING, "IAof_RecordAck_Final");
			Aof_SendRequest(25, null, null);
			Aof_UpdateUI_ParameterInfo(0);
		}
		
		Aof_HideLoadingUI();
	}


	@Override
	public void IAof_UpdateDeviceStatus(int status_id) {
		Aof_UpdateUI_StateInfo(status_id);
	}


	@Override
	public void IAof_UpdateDevicePara(int info_id) {
		Aof_UpdateUI_ParameterInfo(info_id);
	}
	
	
	/**
	 * Counts mode-change retries; reset by IAof_SetModeOK and read by IAof_CameraSystemBusy.
	 */
	int mRetryCount = 0;

	/**
	 * Aof_HowToChangeOpMode raises the overlay again, so one count is released here to keep it
	 * balanced.
	 */
	private Runnable Aof_RetryChangModeTsk = new Runnable() {
		@Override
		public void run() {
			mRetryCount++;
			Aof_HowToChangeOpMode();
			Aof_HideLoadingUI();
		}
	};
	
	
	boolean mIsContinueZoom = false;

	/**
	 * Sends continuous zoom type 5 (type 6 in the next runnable), which Aof_SetZoom passes on
	 * without overlay or state change, and tells the fragments with request 101.
	 */
	private Runnable mStartZoomTeleContinue = new Runnable() {
		@Override
		public void run() {
			Aof_LogCat.flow_e(TAG, "mStartZoomTeleContinue");
			mIsContinueZoom = true;
			Bundle inBundle = new Bundle();
			inBundle.putInt("aofFrg.setzoom.type", 5);
			Aof_SetZoom(inBundle);
			Aof_SendRequest(101, null, null);
		}
	};

	private Runnable mStartZoomWideContinue = new Runnable() {
		@Override
		public void run() {
			Aof_LogCat.flow_e(TAG, "mStartZoomWideContinue");
			mIsContinueZoom = true;
			Bundle inBundle = new Bundle();
			inBundle.putInt("aofFrg.setzoom.type", 6);
			Aof_SetZoom(inBundle);
			Aof_SendRequest(101, null, null);
		}
	};

	private Runnable Aof_Notify_OutZoomState = new Runnable() {
		@Override
		public void run() {
			Aof_SendRequest(102, null, null);
		}
	};
	
	
	/**
	 * If a mode change was pending, the overlay stays and the change is retried after 2500 ms.
	 * Otherwise one count is released, a continuous or stopped capture loads the thumbnail, a
	 * single countdown sends request 701, and the state returns to ready, or to recording through
	 * Aof_ChangeLVStateMachine.
	 */
	@Override
	public void IAof_CameraCapActionFinal() {
		// a mode switch was in progress: retry it later
		switch(mLiveView_CurState) {
			case LV_STATE_CHANGE_TO_CAPTURE_MODE :
			case LV_STATE_CHANGE_TO_MOVIE_MODE :
			case LV_STATE_CHANGE_TO_LOOPRECORD_MODE :
				mInternalMsgHandler.postDelayed(Aof_RetryChangModeTsk, 2500);
				return;
			default :
				break;
		}
		
		Aof_HideLoadingUI();
		
		switch(mLiveView_CurState) {
			case LV_STATE_START_CAPTURE_CONT :
			case LV_STATE_START_CAPTURE_CONT_COUNTING :
			case LV_STATE_STOP_CAPTURE :
				if(mUpdateThumb)
					Aof_LoadTheLastThumb();
				break;
				
			case LV_STATE_START_CAPTURE_COUNTING :
				if(mUpdateThumb)
					Aof_SendRequest(701, null, null);
				break;

			default :
				break;
		}
		
		mUpdateThumb = true;
		if(mIsRecording == false)
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		
		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_CameraCapActionFinal");
	}
	
	
	/**
	 * A pending mode change is retried at once. Otherwise the model checked here gets request 9
	 * and other models load the thumbnail before the state returns to ready.
	 */
	@Override
	public void IAof_CameraRecActionFinal() {
		Aof_LogCat.flow_d(TAG, "IAof_CameraRecActionFinal");
		switch(mLiveView_CurState) {
			case LV_STATE_CHANGE_TO_CAPTURE_MODE :
			case LV_STATE_CHANGE_TO_MOVIE_MODE :
			case LV_STATE_CHANGE_TO_LOOPRECORD_MODE :
				mInternalMsgHandler.post(Aof_RetryChangModeTsk);
				return;
			default :
				break;
		}
		Aof_HideLoadingUI();
		
		if ("DV122".equals(mAofCamManager.Aof_getModelName())) {
			Aof_SendRequest(9, null, null);
		}else
			Aof_LoadTheLastThumb();

		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_CameraRecActionFinal");
	}
	

	/**
	 * A new password is saved in a separate preferences file under the camera's SSID. A Wi-Fi
	 * power-off change shows the long toast only when the new value is greater than 0, replacing
	 * any toast already showing.
	 */
	@Override
	public void IAof_SetPrivateProfileOK() {
		switch(mLiveView_CurState) {
			case LV_STATE_SET_PASSWORD :
				SharedPreferences mHistoryPwd_Setting = getSharedPreferences("pixprosp360", Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor = mHistoryPwd_Setting.edit();
				String Ssid = mAofCamManager.Aof_getSSID();
				String newPWD = mAofCamManager.Aof_Camera_GetPassword();
				mEditor.putString(Ssid, newPWD);
				mEditor.commit();
				
				Aof_LogCat.flow_i(TAG, "Update Pwd OK(" + Ssid + ")");
				break;
				
			case LV_STATE_SET_POWEROFF :
				Aof_UpdateUI_PrivateProfile(2);
				break;
				
			case LV_STATE_SET_WIFIPOWEROFF :
				Aof_UpdateUI_PrivateProfile(3);
				Aof_ParaInfo mPara_Info = mAofCamManager.Aof_Camera_GetWifiPowerSavingInfo();
				if (mWifiSavingToast!=null) {
					mWifiSavingToast.cancel();
					mWifiSavingToast =null;
				}
				if (mPara_Info.Current_Value>0) {
					mWifiSavingToast = Toast.makeText(mContext,
							getResources().getString(R.string.STR_Wifisaving_3mins_discontinued),
							Toast.LENGTH_LONG);
					mWifiSavingToast.show();
				}
				break;

			default :
				break;
		}
	
		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_SetPrivateProfileOK");
		Aof_HideLoadingUI();
	}


	/**
	 * Same profile refresh as IAof_SetPrivateProfileOK for the two power-off states; other states
	 * only return to ready.
	 */
	@Override
	public void IAof_SetPowerOffOK() {
		switch(mLiveView_CurState) {
			case LV_STATE_SET_POWEROFF :
				Aof_UpdateUI_PrivateProfile(2);
				break;
				
			case LV_STATE_SET_WIFIPOWEROFF :
				Aof_UpdateUI_PrivateProfile(3);
				Aof_ParaInfo mPara_Info = mAofCamManager.Aof_Camera_GetWifiPowerSavingInfo();
				if (mWifiSavingToast!=null) {
					mWifiSavingToast.cancel();
					mWifiSavingToast =null;
				}
				if (mPara_Info.Current_Value>0) {
					mWifiSavingToast = Toast.makeText(mContext,
								getResources().getString(R.string.STR_Wifisaving_3mins_discontinued),
								Toast.LENGTH_LONG);
					mWifiSavingToast.show();
				}
				
				break;
		}
	
		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_SetPowerOffOK");
		Aof_HideLoadingUI();
		
	}


	/**
	 * The action ids are device message codes handled as given; many only log, toast or are
	 * ignored. The error codes that call Aof_CmdHasProblem first clear the overlay and state
	 * before the toast.
	 */
	@Override
	public void IAof_CameraSystemMsg(int action_id) {
		Aof_LogCat.flow_i(TAG, "IAof_CameraSystemMsg >> " + Integer.toHexString(action_id));
		
		switch(action_id) {
			// Start-of-recording message: after a countdown, recording begins at 0; when already
			// recording, the timer restarts, which zeroes the counter; when ready, recording
			// starts without a countdown.
			case -1879048172 :
				if(mLiveView_CurState == LV_STATE_RECORD_COUNTING) {
					Aof_HideLoadingUI();
					m_CurRecordingTime = 0;
					Aof_StartRecordingTimerThread();
					Aof_ChangeLVStateMachine(LV_STATE_RECORD_ING, "IAof_CameraSystemMsg");
					Aof_SendRequest(25, null, null);
				}
				else if(mLiveView_CurState == LV_STATE_RECORD_ING) {
					Aof_StopRecordingTimerThread();
					Aof_StartRecordingTimerThread();
				}
				else if(mLiveView_CurState == LV_STATE_READY_TODO) {
					Aof_StartRecordingTimerThread();
					Aof_ChangeLVStateMachine(LV_STATE_RECORD_ING, "IAof_CameraSystemMsg");
					Aof_SendRequest(25, null, null);
				}
				break;
				
			case -1879044095 :
				Aof_ShowToast(getResources().getString(R.string.STR_notice_sdcard__unformatted));
				break;
				
			case -1610608895 :
				Aof_LogCat.flow_e(TAG, "Action not suport");
				break;
				
			case -1879048191 :
				Aof_CmdHasProblem();
				Aof_ShowToast(getResources().getString(R.string.STR_notice_sdcard_error));
				break;
				
			case -1879048190 :
				Aof_CmdHasProblem();
				Aof_ShowToast(getResources().getString(R.string.STR_notice_sdcard_full));
				break;
				
			case -1879048189 :
				Aof_CmdHasProblem();
				Aof_ShowToast(getResources().getString(R.string.STR_notice_nanad_full));
				break;
				
			case -1879048188 :
				Aof_CmdHasProblem();
				Aof_ShowToast(getResources().getString(R.string.STR_notice_sdcard_protected));
				break;
				
			case -1879048187 :
				Aof_CmdHasProblem();
				Aof_ShowToast(getResources().getString(R.string.STR_notice_folder_toomany));
				break;
				
			case -1879048186 :
				Aof_ShowToast("Lens Error");
				break;
				
			case -1879048185 :
			case -1879048184 :
			case -1879048183 :
			case -1879048182 :
			case -1879048181 :
			case -1879048180 :
			case -1879048179 :
			case -1879048178 :
			case -1879048177 :
			case -1879048175 :
			case -1879048174 :
				break;
				
			case -1879048176 :
				Aof_ShowToast(getResources().getString(R.string.STR_notice_outofbattery));
				break;
				
			// Doubles as the format completion: while LV_STATE_FORMAT_SD is active it calls
			// IAof_FormatSDCarkOK instead of showing a toast.
			case -1879048167 :
				if(mLiveView_CurState != LV_STATE_FORMAT_SD)
					Aof_ShowToast("Dsc Action Final");
				else
					IAof_FormatSDCarkOK();
				break;
				
			case -1879048166 :
				IAof_DeviceDisconnect();
				break;
				
			case -1879048165 :
				Aof_CameraSystem_InterrupEvent();
				break;
				
			case -1879048164 :
				Aof_ShowToast(getResources().getString(R.string.STR_notice_recording_time_limitation));
				break;
				
			case -1879048163 :
				Aof_ShowToast(getResources().getString(R.string.STR_notice_sdcard_lowspeed));
				break;
				
			case -1879048162 :
				Aof_ShowToast("Size limit");
				break;
				
			case -1879048161 :
				Aof_UpdateUI_TouchFocus();
				break;
				
			case -1879048160 :
				Aof_ShowToast("FW Update Success");
				break;
				
			case -1879048159 :
				Aof_ShowToast("FW Update Fail");
				break;
				
			case -1879048158 :
				Aof_ShowToast("Error High FPS");
				break;
				
			case -1879048157 :
				break;
				
			case -1879039999 :
			case -1879039998 :
			case -1879039997 :
				break;
				
			// Only records the flag; IAof_DeviceDisconnect reads it when it next runs and passes
			// it to the startup screen.
			case -1879035903 :
				caseByHighTemperature = true;
				break;
				
			case -1879035902 :
			case -1879035901 :
				break;
				
			default :
				Aof_LogCat.data_e(TAG, "Unknow Camera System Msg >> " + action_id);
				break;
		}
	}
	
	
	/**
	 * A pending record start has its timer stopped and request 26 sent before the shared error
	 * exit and the storage-full toast.
	 */
	@Override
	public void IAof_CameraSystemDisFull() {
		if(mLiveView_CurState == LV_STATE_START_RECORD) {
			Aof_StopRecordingTimerThread();
			Aof_SendRequest(26, null, null);
		}
		Aof_CmdHasProblem();
		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_CameraSystemDisFull");
		Aof_ShowToast(getResources().getString(R.string.STR_notice_sdcard_full));
		Aof_HideLoadingUI();
	}
	
	
	/**
	 * Stops pushing once the counter passes the loop limit while the timer keeps counting.
	 * Example: with a 300 s limit, times 0 to 300 are shown and the display then stays at 300.
	 */
	Runnable mAof_UpdateRecordTime = new Runnable() {
		public void run() {
			if(mLoopRecord_limit == -1 || m_CurRecordingTime <= mLoopRecord_limit) {
				Bundle inBundle = new Bundle();
				inBundle.putLong("aofFrg.update.recording.time", m_CurRecordingTime);
				Aof_SendRequest(27, inBundle, null);
			}
	}};
	
	
	Runnable mAof_StopTimerOnLoopRecord = new Runnable() {
		public void run() {
			Aof_StopRecordingTimerThread();
	}};
	
	
	/**
	 * Posted by IAof_SetModeOK for quick-start record; the state stays LV_STATE_QUICK_START_RECORD
	 * so IAof_RecordAck_Final starts the timer.
	 */
	private Runnable mTask_StartRcord = new Runnable() {
		public void run() {
			Aof_LogCat.flow_d(TAG, "mTask_StartRcord");
			mAofCamManager.Aof_CameraStartRecord();
	}};
	
	
	/**
	 * Deletes the local copies that belonged to the formatted card, returns to ready and sends
	 * request 601.
	 */
	@Override
	public void IAof_FormatSDCarkOK() {
		DeleteLocalFilesAfterFormatSD();
		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_FormatSDCarkOK");
		Aof_SendRequest(601, null, null);
		Aof_HideLoadingUI();
	}


	/**
	 * After a reset both touch features are turned off, saved for this camera and broadcast as
	 * requests 91 and 92.
	 */
	@Override
	public void IAof_ResetDeviceOK() {
		Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_ResetDeviceOK");
		Aof_SendRequest(602, null, null);
		
		Bundle inBundle = new Bundle();
		inBundle.putBoolean("aofFrg.touchfocus.enable.state", false);
		inBundle.putBoolean("aofFrg.touchcapture.enable.state", false);
		Aof_UpdateTouchFocusState(inBundle);
		Aof_UpdateTouchCaptureState(inBundle);
		
		Aof_HideLoadingUI();
	}
	
	
	/**
	 * During boot only the toast is shown; the boot timeout stays armed and decides the outcome.
	 */
	@Override
	public void IAof_CameraCmdError() {
		
		Aof_ShowToast(getResources().getString(R.string.STR_notice_operation_failed));
		
		if(mLiveView_CurState != LV_STATE_INIT_SESSION) {
			Aof_CmdHasProblem();
			Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_CameraCmdError");
			Aof_HideLoadingUI();
		}

	}


	/**
	 * During format a busy reply is ignored. During a mode change with retry enabled, the first
	 * busy reply shows a toast and later ones schedule a retry after 1500 ms. Without retry
	 * enabled the mode-change cases fall through to default, the generic error exit.
	 */
	@Override
	public void IAof_CameraSystemBusy() {
		
		switch(mLiveView_CurState) {
			case LV_STATE_FORMAT_SD :
				break;

			case LV_STATE_CHANGE_TO_CAPTURE_MODE :
			case LV_STATE_CHANGE_TO_MOVIE_MODE :
			case LV_STATE_CHANGE_TO_LOOPRECORD_MODE :
				if(mIsNeedToReTry) {
					if(mRetryCount >= 1) {
						mInternalMsgHandler.postDelayed(Aof_RetryChangModeTsk, 1500);
					}
					else
						Aof_ShowToast(getResources().getString(R.string.STR_operate_later));
					mRetryCount++;
					break;
				}
					
			default :
				Aof_ShowToast("System busy..");
				Aof_CmdHasProblem();
				Aof_ChangeLVStateMachine(LV_STATE_READY_TODO, "IAof_CameraSystemBusy");
				Aof_HideLoadingUI();
				break;
		}
		
	}

 
 	// --------------------------------- View to Frag Request ---------------------------------------------- // 
	
	ArrayList<IRequest_FragmentToDo> mFrgCallback = new ArrayList<IRequest_FragmentToDo>();
	
	
	/**
	 * Calls every registered fragment in order, synchronously on the caller's thread; their
	 * results are ignored.
	 */
	private void Aof_SendRequest(int req, Bundle inBundle, Object inData) {
		for(int i = 0; i < mFrgCallback.size(); i++) {
			IRequest_FragmentToDo mCallBack = mFrgCallback.get(i);
			mCallBack.requestToDo(req, inBundle, inData);
		}
	}


	// --------------------------------- Fragment to View Call Back ---------------------------------------------- // 


	@Override
	public void registLVCallBack(IRequest_FragmentToDo callback) {
		// Removing before adding keeps at most one entry per callback and moves a repeated
		// registration to the end of the list.
		if(mFrgCallback != null) {
			mFrgCallback.remove(callback);
			mFrgCallback.add(callback);
		}
	}


	@Override
	public void unRegistLVCallBack(IRequest_FragmentToDo callback) {
		if(mFrgCallback != null)
			mFrgCallback.remove(callback);
	}

	
	// --------------------------------- Fragment to View Request ---------------------------------------------- // 

	
	@Override
	public Bundle request_ActivityToDo(int req, Bundle inBundle, Object inData) {
		
		Bundle outBundle = null;
		
		switch(req) {
			case -2147483647 :
				Aof_DeviceParaUpdate_UnfoldMode(inBundle.getInt("aofFrg.paravalue.unfoldmode"));
				break;

			// Stops a countdown in the fragments; the overlay is raised only if a capture
			// countdown is running and is released when the capture finishes.
			case -2147480575 :
				Aof_SendRequest(23, null, null);
				if(mLiveView_CurState == LV_STATE_START_CAPTURE_CONT_COUNTING || mLiveView_CurState == LV_STATE_START_CAPTURE_COUNTING)
					Aof_ShowLoadingUI();
				break;

			// Reconnects the stream whenever any session state above idle exists.
			case -2147480318 :
				Aof_LogCat.flow_e(TAG, "*** Live view stream disconnect !!! ***");
				if(mLiveView_CurState > LV_STATE_IDLE) {
					Aof_LogCat.flow_d(TAG, "*** Live view stream re-connect !!! ***");
					Aof_StartLiveStream();
				}
				break;

			// Uses the same op-mode values as Aof_HowToChangeOpMode: 8192 loop record, 64 record,
			// anything else capture.
			case -2147483644 :
				int opmode = inBundle.getInt("aofFrg.paravalue.opmode");
				if(opmode == 8192)
					Aof_SwitchOpModeTo(Lv_OpMode.OP_LOOPRECORD);
				else if(opmode == 64)
					Aof_SwitchOpModeTo(Lv_OpMode.OP_RECORD);
				else
					Aof_SwitchOpModeTo(Lv_OpMode.OP_CAPTURE);
				break;
			case -2147483643 :
				Aof_SwitchMovieModeToCapture_ModeIs(inBundle.getInt("aofFrg.paravalue.opmode"));
				break;
			case -2147483642 :
				Aof_GotoPlayBack();
				break;
			// May return null; see Aof_GetDeviceDetailInfoById.
			case -2147483641 :
				outBundle = Aof_GetDeviceDetailInfoById(inBundle.getInt("aofFrg.infoid"));
				break;
			case -2147483640 :
				outBundle = Aof_GetPrivateProfileInfo(inBundle.getInt("aofFrg.privateprofile.id"));
				break;
				
			case -2147483639 :
				Aof_DeviceParaUpdate_CAPOPMODE(inBundle.getInt("aofFrg.paravalue.opmode"));
				break;
			case -2147483638 :
				Aof_DeviceParaUpdate_CSSIZE(inBundle.getLong("aofFrg.paravalue.cssize"));
				break;
			case -2147483637 :
				Aof_DeviceParaUpdate_MOVIESIZE(inBundle.getLong("aofFrg.paravalue.moviesize"));
				break;
			case -2147483636 :
				Aof_DeviceParaUpdate_SELFTIME(inBundle.getInt("aofFrg.paravalue.selfcap"));
				break;
			case -2147483635 :
				Aof_DeviceParaUpdate_WB(inBundle.getLong("aofFrg.paravalue.wb"));
				break;
			case -2147483634 :
				Aof_DeviceParaUpdate_ISO(inBundle.getLong("aofFrg.paravalue.iso"));
				break;
			case -2147483633 :
				Aof_DeviceParaUpdate_APERTURE(inBundle.getLong("aofFrg.paravalue.aperture"));
				break;
			case -2147483632 :
				Aof_DeviceParaUpdate_SHUTTER(inBundle.getLong("aofFrg.paravalue.shutter"));
				break;
			case -2147483631 :
				Aof_DeviceParaUpdate_EV(inBundle.getLong("aofFrg.paravalue.ev"));
				break;
			case -2147483630 :
				Aof_DeviceParaUpdate_FLASH(inBundle.getLong("aofFrg.paravalue.flash"));
				break;
			case -2147483629 :
				Aof_DeviceParaUpdate_LOOPREC(inBundle.getLong("aofFrg.paravalue.looprecord"));
				break;
			case -2147483628 :
				Aof_DeviceParaUpdate_LEVELSENSOR(inBundle.getLong("aofFrg.paravalue.notify.gsensor"));
				break;				
			case -2147483627 :
				Aof_DevicePrivateProfileUpdate_POWEROFF(inBundle.getLong("aofFrg.privateprofile.poweroff.value"));
				break;
			case -2147483626 :
				Aof_DevicePrivateProfileUpdate_WIFIPOWEROFF(inBundle.getLong("aofFrg.privateprofile.wifipoweroff.value"));
				break;
			case -2147483625 :
				Aof_DevicePrivateProfileUpdate_PWD(inBundle.getString("aofFrg.privateprofile.pwd"));
				break;
			case -2147483624 :
				Aof_DeviceParaUpdate_COLORFILTER(inBundle.getLong("aofFrg.paravalue.color.filter"));
				break;
			case -2147483623 :
				Aof_DeviceParaUpdate_TIMELAPSE(inBundle.getLong("aofFrg.paravalue.time.lapse.rec"));
				break;				
			case -2147483622 :
				Aof_DeviceParaUpdate_EIS(inBundle.getLong("aofFrg.paravalue.time.eis.mode"));
				break;
			case -2147483621 :
				Aof_DeviceParaUpdate_FOV(inBundle.getInt("aofFrg.paravalue.fov"));
				break;
			case -2147483620 :
				Aof_DeviceParaUpdate_CAPBURST(inBundle.getInt("aofFrg.paravalue.burstcapture"));
				break;
				
			case -2147483619 :
				outBundle = new Bundle();
				outBundle.putBoolean("com.fenveno.gps.enable.state",
									 isGPSEnable());
				outBundle.putBoolean("com.fenveno.gps.enable.value",
						             mGpsInfoSetting);					 
				break;				
				
			case -2147483618 :
				Aof_UpdateGpsSettingValue(inBundle.getBoolean("com.fenveno.gps.enable.value"));
				break;
				
			// The state is set before the mode command so IAof_SetModeOK chains into the delayed
			// record start.
			case -2147483500 :
				Aof_ShowLoadingUI();
				Aof_ChangeLVStateMachine(LV_STATE_QUICK_START_RECORD, "Quick Start Record");
				mAofCamManager.Aof_CameraSetRecordMode();
				break;
				
			// The bundle keys include a comma and must match exactly; the two requests differ only
			// in the button listeners they attach.
			case -2147483499 :
				Aof_CreateAndShowAlertDlg(inBundle.getString("aofFrg.alert,dialog.title"), 
						  inBundle.getString("aofFrg.alert,dialog.message"), 
						  inBundle.getString("aofFrg.alert,dialog.positivebtn.content"), 
						  inBundle.getString("aofFrg.alert,dialog.neutralbtn.content"), 
						  mFormatSDCardSayYes, mFormatSDCardSayNo);
				break;
			case -2147483498 :
				Aof_CreateAndShowAlertDlg(inBundle.getString("aofFrg.alert,dialog.title"), 
						inBundle.getString("aofFrg.alert,dialog.message"), 
						inBundle.getString("aofFrg.alert,dialog.positivebtn.content"), 
						inBundle.getString("aofFrg.alert,dialog.neutralbtn.content"), 
						mResetDeviceSayYes, mResetDeviceSayNo);
				break;
			case -2147483497 :
				Aof_SetZoom(inBundle);
				break;
			// A tap during continuous capture stops the capture instead of focusing.
			case -2147483496 :
				if(mLiveView_CurState != LV_STATE_START_CAPTURE_CONT && mLiveView_CurState != LV_STATE_START_CAPTURE_CONT_COUNTING)
					Aof_SetFocus(inBundle);
				else
					Aof_StopCapture();
				break;
			case -2147483495 :
				Aof_StartCapture();
				break;
			case -2147483494 :
				Aof_StartCapture_NoLoading();
				break;
			case -2147483493 :
				Aof_StopCapture();
				break;
			case -2147483492 :
				Aof_CameraAction_Shutter();
				break;
			case -2147483491 :
				Aof_StartRecord();
				break;
			case -2147483490 :
				Aof_StopRecord();
				break;
				
			case -2147483488 :
				Aof_UpdateUI_OpenDrawerMenu();
				break;
			case -2147483487 :
				Aof_UpdateUI_CloseDrawerMenu();
				break;
			case -2147483486 :
				Aof_SendRequest(20, null, null);
				break;
			case -2147483485 :
				Aof_SendRequest(21, null, null);
				break;
			case -2147483484 :
				aofToDoGeotaggingSetting();
				break;
				
			case -2147483478 :
				Aof_UpdateUI_ShowAbout();
				break;
			case -2147483477 :
				Aof_UpdateUI_ShowChangePwd();
				break;
			case -2147483476 :
				Aof_UpdateUI_HideChangePwd();
				break;
				
			// These requests come in pairs: the first of each pair forwards its request number and
			// locks the drawer closed, the second forwards and unlocks it unless recording. The
			// second of the first pair is skipped entirely during step zoom.
			case -2147481087 :
				Aof_SendRequest(101, null, null);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			case -2147481086 :
				if(mLiveView_CurState != LV_STATE_SET_ZOOM_STATE) {
					Aof_SendRequest(102, null, null);
					if(mIsRecording == false)
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
				break;
			case -2147481085 :
				Aof_SendRequest(103, null, null);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			case -2147481084 :
				Aof_SendRequest(104, null, null);
				Aof_SetDrawerUnLockMode();
				break;
			case -2147481083 :
				Aof_SendRequest(105, null, null);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			case -2147481082 :
				Aof_SendRequest(106, null, null);
				Aof_SetDrawerUnLockMode();
				break;
			case -2147481081 :
				Aof_SendRequest(107, null, null);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			case -2147481080 :
				Aof_SendRequest(108, null, null);
				Aof_SetDrawerUnLockMode();
				break;
			case -2147481079 :
				Aof_SendRequest(109, null, null);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			case -2147481078 :
				Aof_SendRequest(110, null, null);
				Aof_SetDrawerUnLockMode();
				break;
			case -2147481077 :
				Aof_SendRequest(111, null, null);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			case -2147481076 :
				Aof_SendRequest(112, null, null);
				Aof_SetDrawerUnLockMode();
				break;
			case -2147481075 :
				Aof_SendRequest(113, null, null);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			case -2147481074 :
				Aof_SendRequest(114, null, null);
				Aof_SetDrawerUnLockMode();
				break;
			case -2147481073 :
				Aof_SendRequest(115, null, null);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			case -2147481072 :
				Aof_SendRequest(116, null, null);
				Aof_SetDrawerUnLockMode();
				break;
			case -2147481070 :
				Aof_SendRequest(117, null, null);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			case -2147481069 :
				Aof_SendRequest(118, null, null);
				Aof_SetDrawerUnLockMode();
				break;
				
			// The three full-snapshot queries answer only from LV_STATE_READY_TODO upward and
			// return null before that.
			case -2147480831 :
				if(mLiveView_CurState >= LV_STATE_READY_TODO)
					outBundle = Aof_GetDeviceInfo(0);
				break;
			case -2147480830 :
				if(mLiveView_CurState >= LV_STATE_READY_TODO)
					outBundle = Aof_GetDeviceState(0);
				break;
			case -2147480829 :
				if(mLiveView_CurState >= LV_STATE_READY_TODO)
					outBundle = Aof_GetPrivateProfileInfo(0);
				break;
			// Returns the thumbnail URL only when ready, not recording, not changing mode and a
			// device is connected; otherwise null.
			case -2147480828 :
				if(mLiveView_CurState >= LV_STATE_READY_TODO && !mIsRecording
						&& mLiveView_CurState != LV_STATE_CHANGE_TO_CAPTURE_MODE
						&& mLiveView_CurState != LV_STATE_CHANGE_TO_MOVIE_MODE
						&& mLiveView_CurState != LV_STATE_CHANGE_TO_LOOPRECORD_MODE
						&& mAofCamManager != null
						&& AofCamManager.Aof_GetDeviceCount() > 0) {
					String mIp = AofCamManager.AofCams.mServerAddr;
					String mEncryptyEntry = mAofCamManager.Aof_CameraGetHttp_EncryptAccountPwd();
					String mThumbUrl = "http://" + mIp + "/?custom=1&latest=1&usr=dscuser&pwd=12345678&" + 
								mEncryptyEntry;
					outBundle = new Bundle();
					outBundle.putString("AofFrg.thumbip", mIp);
					outBundle.putString("AofFrg.thumbencrypty", mEncryptyEntry);
					outBundle.putString("AofFrg.thumburl", mThumbUrl);
				}
				break;
				
			case -2147480592 : 
				Aof_UpdateTouchFocusState(inBundle);
				break;
			case -2147480591 :
				outBundle = new Bundle();
				outBundle.putBoolean("aofFrg.touchfocus.enable.state", mIsEnableTouchFocus);
				break;
			case -2147480590 : 
				Aof_UpdateTouchCaptureState(inBundle);
				break;
			case -2147480589 :
				outBundle = new Bundle();
				outBundle.putBoolean("aofFrg.touchcapture.enable.state", mIsEnableTouchCapture);
				break;
			case -2147480588 :
				Aof_UpdateIndomeAutoMoveState(inBundle);
				break;
			case -2147480587 :
				outBundle = new Bundle();
				outBundle.putBoolean("aofFrg.indomeautomove.enable.state", mIsEnableIndomeAutoMove);
				break;
				
			// Raw overlay show and hide; callers must pair them to keep mLoadingCount balanced.
			case -1879048207 :
				Aof_ShowLoadingUI();
				break;
			case -1879048206 :
				Aof_HideLoadingUI();
				break;
				
			default :
				break;
		}
				
		return outBundle;
	}

	
	private void Aof_InitConnectFailedUIComponent() {

	}
	
	
	private void Aof_ReLocateUIPosition() {

	}
	
	
	private void Aof_ReSetStateBar() {
		
	}
	
	
	private boolean mGpsInfoSetting = false;
	
	
	/**
	 * True if either GPS or network location is on.
	 */
	private boolean isGPSEnable() {
		LocationManager systemService = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (systemService != null) {
			return (systemService.isProviderEnabled(LocationManager.GPS_PROVIDER) || systemService.isProviderEnabled(LocationManager.NETWORK_PROVIDER) );
		} else
			return false;
	}
	

	/**
	 * Saves the setting and broadcasts the same two keys the GPS query returns.
	 */
	private void Aof_UpdateGpsSettingValue(boolean isEnable) {
		mGpsInfoSetting = isEnable;
		mSharePreferences.edit().putBoolean("com.fenveno.gps.info.value", mGpsInfoSetting).commit();
		
		Bundle outBundle = new Bundle();
		outBundle.putBoolean("com.fenveno.gps.enable.state", isGPSEnable());
		outBundle.putBoolean("com.fenveno.gps.enable.value", mGpsInfoSetting);
		Aof_SendRequest(-2147483617, outBundle, null);
	}

		
	/**
	 * Adds the announcement fragment over the OSD container and records it on the back stack under
	 * its class name.
	 */
	private void aofToDoGeotaggingSetting() {
		FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
		mFragTransaction.add(R.id.aof_osd_common_container, new AoFrg_GeoAnnounce(), AoFrg_GeoAnnounce.class.getName());
		mFragTransaction.addToBackStack(AoFrg_GeoAnnounce.class.getName());
		mFragTransaction.commit();
	}
	
	
	/**
	 * Index 1 gives 4/3 (about 1.333), 2 gives 1.5, 3 gives 16/9 (about 1.778), 4 gives 1; any
	 * other index gives 0.
	 */
	private float Aof_SwitchIndxToValue_AspectRatio(int index) {
		float out = 0;
		switch(index) {
		case 1 :
			out = (float) (4.0/3.0);
			break;
		case 2 :
			out = (float) 1.5;
			break;
		case 3 :
			out = (float) (16.0/9.0);
			break;
		case 4 :
			out = (float) (1.0/1.0);
			break;
		default :
			break;
		}
		
		return out;
	}
	
	
	/**
	 * Device index to UI value: 2 to 2, 3 to 1, 4 to 0, 5 to 4, 6 to 5, and every other index, 1
	 * included, to 6.
	 */
	private int Aof_SwitchIndexToValue_UnfoldMode(int index) {
		int out = 6;
		switch(index) {
		case 2 :
			out = 2;
			break;
		case 3 :
			out = 1;
			break;
		case 4 :
			out = 0;
			break;
		case 5 :
			out = 4;
			break;
		case 6 :
			out = 5;
			break;
		default :
			break;
		}
		
		return out;
	}
	
	
	/**
	 * Inverse of Aof_SwitchIndexToValue_UnfoldMode: 0 to 4, 1 to 3, 2 to 2, 4 to 5, 5 to 6,
	 * anything else, 6 included, to 1. Round trip: index 1 becomes value 6 and back to 1.
	 */
	private int Aof_SwitchValueToIndex_UnfoldMode(int val) {
		int out;
		
		switch(val) {
		case 0 :
			out = 4;
			break;
		case 1 :
			out = 3;
			break;
		case 2 :
			out = 2;
			break;
		case 4 :
			out = 5;
			break;
		case 5 :
			out = 6;
			break;
		default :
			out = 1;
			break;

		}
		
		return out;
	}
	
	
	@Override
	public void IAof_GetAAROK() {

	}


	@Override
	public void IAof_SetAAROK() {

	}
	
	
	/**
	 * Raw device index of the unfold mode, -1 when unknown; onResume, onSensorChanged and
	 * Aof_GetDeviceInfo compare it with 6.
	 */
	int mCurUnfoldMode = -1;
	int mCurSpeedType = 0; // 0: stop / 1: slow / 2: middle / 3: fast
	
	
	@Override
	public void onLocationChanged(Location location) {
	}


	@Override
	public void onProviderDisabled(String provider) {
	}


	@Override
	public void onProviderEnabled(String provider) {
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	
	private static enum Lv_OpMode { 
			OP_CAPTURE, 
			OP_RECORD, 
			OP_LOOPRECORD
	};


	/**
	 * Returns null until the session is ready.
	 */
	@Override
	public String getFWVersion() {
		if(mAofCamManager != null) {
			if(mLiveView_CurState >= LV_STATE_READY_TODO)
	        	return Aof_getFWVersion();
		}
		return null;
	}


	/**
	 * Single listener slot: a new registration replaces the previous one.
	 */
	@Override
	public void registerNotifyListener(IActivityNotification listener) {
		mToAboutUICallback = listener;
	}


	@Override
	public void unregisterNotifyListener() {
		mToAboutUICallback = null;
	}
	
	
	private IActivityNotification mToAboutUICallback = null;
	

	@Override
	public void onBackKeyClick() {
		Aof_UpdateUI_HideAbout();
	}


	/**
	 * The accelerometer axis follows the screen rotation: x for 0 and 180 degrees, y for 90 and
	 * 270, with the direction sign flipped to match. The absolute reading falls into bands: under
	 * 2 is speed 0, 2 to under 3.5 is 1, 3.5 to under 5 is 2, 5 and up is 3. Example: at rotation
	 * 0 a reading of 4.1 while at speed 0 sends speed 2 moving left.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if(mCurUnfoldMode == 6 && mIsEnableIndomeAutoMove) {
			int rotation = mDisplay.getRotation();
			float position = 0;
			boolean rotateLeft;

			switch (rotation) {
				case Surface.ROTATION_0:
					position = event.values[0];
					rotateLeft = position >= 0;
					break;
				case Surface.ROTATION_90:
					position = event.values[1];
					rotateLeft = position < 0;
					break;
				case Surface.ROTATION_180:
					position = event.values[0];
					rotateLeft = position < 0;
					break;
				case Surface.ROTATION_270:
					position = event.values[1];
					rotateLeft = position >= 0;
					break;
				default:
					rotateLeft = true;
					break;
			}

			boolean valueChange = false;
			Bundle mBundle = new Bundle();

			if(Math.abs(position)<2&&mCurSpeedType!=0) {
				mCurSpeedType = 0;
				valueChange = true;
			}else if( Math.abs(position)>=2 && Math.abs(position)<3.5 && mCurSpeedType!=1) {
				mCurSpeedType = 1;
				valueChange = true;
			}else if( Math.abs(position)>=3.5 && Math.abs(position)<5 && mCurSpeedType!=2) {
				mCurSpeedType = 2;
				valueChange = true;
			}else if( Math.abs(position)>=5 && mCurSpeedType!=3) {
				mCurSpeedType = 3;
				valueChange = true;
			}
			// Only a change of band is sent; a reversed direction within the same band sends
			// nothing.
			if(valueChange) {
				mBundle.putBoolean("aofFrg.sensor.move.direction.right.to.left", rotateLeft);
				mBundle.putInt("aofFrg.sensor.speed.type", mCurSpeedType);
				Aof_SendRequest(-2147480319, mBundle, null);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
