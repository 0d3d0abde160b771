package com.fenveno.aofstartup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ao.sp360.R;
import com.fenveno.SDK.aof_nfc.Ao_Dsc_Info;
import com.fenveno.SDK.aof_nfc.Ao_Mobile_Info;
import com.fenveno.SDK.aof_nfc.Ao_Nfc_Manager;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofbase.Aof_BaseActivity;
import com.fenveno.pixproapp_common_liveview.AofRemoteLiveViewBase;
import com.fenveno.pixproapp_common_liveview.Aof_LogCat;
import com.fenveno.utility.AoPermissionApply;

/**
 * Launcher: passes the permission gate, connects to the camera and opens the live view once the
 * camera is connected. The live view comes back here with action "ERR_DV_DISCONNECT" when the
 * camera drops; this screen then shows the notice and offers to reconnect. A camera's NFC tag
 * (NDEF intent) connects to that camera when the phone is on its Wi-Fi, and gets the phone's id.
 */
public class AofStartupActivity extends Aof_BaseActivity {

	final String TAG = "[AofStartupActivity] ";

	/**
	 * This must equal the action the live view sets on the intent that brings it back here.
	 */
	static final String ACTION_DISCONNECT = "ERR_DV_DISCONNECT";
	static final String EXTRA_HIGH_TEMPERATURE = "aof.high.temperature.error.get";
	/**
	 * There is no onActivityResult here. Returning from the permission screen resumes this one,
	 * and onResume runs Aof_Start again.
	 */
	static final int REQUEST_PERMISSION = 4;

	private TextView mNotice = null;
	private Button mConnectBtn = null;
	/**
	 * Permission is requested once per try. A second refusal waits for the button, which clears
	 * this flag.
	 */
	private boolean mIsPermissionAsked = false;
	/**
	 * While set, onResume does not start a connect on its own; only the button or a fresh tag
	 * clears it.
	 */
	private boolean mIsWaitingUser = false;
	/**
	 * This stops a second Aof_Connect, and camera events are ignored while it is unset.
	 */
	private boolean mIsConnecting = false;

	/** Any camera event may be the connect: the device count tells; a disconnect ends the connect. */
	private final Handler mCamEventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Events that arrive when no connect is running are dropped, even though the handler
			// may still be registered.
			if (!mIsConnecting)
				return;
			// The device count, not msg.what, decides success, so any event that arrives after the
			// camera is up opens the live view.
			if (AofCamManager.Aof_GetDeviceCount() > 0) {
				Aof_OpenLiveView();
			} else if (msg.what == AofCamManager.MSG_DEVICE_DISCONNECT) {
				mIsConnecting = false;
				mIsWaitingUser = true;
				// Unregistered here so later events no longer reach this screen.
				AofCamManager.MsgHandler_UnRegister(this);
				Aof_ShowNotice(R.string.start_disconnected, R.string.start_reconnect);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aof_startup_main);
		mNotice = (TextView) findViewById(R.id.aof_startup_notice);
		mConnectBtn = (Button) findViewById(R.id.aof_startup_connect);
		mConnectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsWaitingUser = false;
				mIsPermissionAsked = false;
				Aof_Start();
			}
		});
		// This runs before the first onResume, so a disconnect intent sets mIsWaitingUser in time
		// to stop the automatic connect.
		Aof_TakeIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// super stores the intent first, so IsNDEFAction inside Aof_TakeIntent sees this intent
		// and not the launch one.
		Aof_TakeIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This covers the first start and every return from another screen, unless a notice is
		// waiting for the user.
		if (!mIsWaitingUser)
			Aof_Start();
	}

	@Override
	protected void onDestroy() {
		AofCamManager.MsgHandler_UnRegister(mCamEventHandler);
		super.onDestroy();
	}

	private void Aof_TakeIntent(Intent intent) {
		if (intent != null && ACTION_DISCONNECT.equals(intent.getAction())) {
			mIsWaitingUser = true;
			mIsConnecting = false;
			// The high-temperature extra only changes the notice text; both cases offer the same
			// reconnect button.
			boolean highTemp = intent.getBooleanExtra(EXTRA_HIGH_TEMPERATURE, false);
			Aof_ShowNotice(highTemp ? R.string.STR_notice_device_temp_high : R.string.start_disconnected, R.string.start_reconnect);
		} else if (IsNDEFAction()) {
			// a camera's tag: connect afresh when the phone is on that camera's Wi-Fi, else ask
			// the user to join it first
			Ao_Nfc_Manager nfc = new Ao_Nfc_Manager();
			Ao_Dsc_Info tag = nfc.Ao_GetTagInfo(intent);
			Aof_LogCat.flow_i(TAG, "NFC tag of camera " + tag.Dsc_SSID);
			Aof_WritePhoneInfo(nfc, intent);
			// Cleared so the onResume that follows a new intent starts a connect afresh when the
			// SSIDs match.
			mIsConnecting = false;
			// A null tag SSID never equals the connected SSID, so the user is asked to join the
			// camera's Wi-Fi.
			mIsWaitingUser = !Aof_GetCamManager().Aof_getConnectedSSID().equals(tag.Dsc_SSID);
			if (mIsWaitingUser)
				Aof_ShowNotice(getString(R.string.nfc_join_camera_wifi, tag.Dsc_SSID), R.string.nfc_connect);
		}
	}

	/** The phone's id goes to the camera's tag just read (the parse gave the tag's chip type). */
	private void Aof_WritePhoneInfo(Ao_Nfc_Manager nfc, Intent intent) {
		Ao_Mobile_Info phone = new Ao_Mobile_Info();
		// This is the only field set; all the others are written as the empty strings
		// Ao_Mobile_Info starts with.
		phone.authentication_ID = m_AofApplication_Base.Aof_GetAppAuthenticationID();
		boolean written = nfc.Ao_WritePhoneInfoToTag(intent, phone);
		Aof_LogCat.flow_i(TAG, "phone info " + (written ? "written to the tag" : "not written to the tag"));
	}

	private void Aof_ShowNotice(int textId, int buttonTextId) {
		Aof_ShowNotice(getString(textId), buttonTextId);
	}

	private void Aof_ShowNotice(CharSequence text, int buttonTextId) {
		mNotice.setText(text);
		// 0 is not a resource id, so it is used to mean no button, as in the connecting and
		// permission-asking notices.
		if (buttonTextId == 0) {
			mConnectBtn.setVisibility(View.GONE);
		} else {
			mConnectBtn.setText(buttonTextId);
			mConnectBtn.setVisibility(View.VISIBLE);
		}
	}

	/** The permission gate first (AoPermissionApply asks on behalf of its calling activity). */
	private void Aof_Start() {
		// The class name tells AoPermissionBox which screen's permission set to check.
		if (!IsPermissionOK(AofStartupActivity.class.getName())) {
			if (!mIsPermissionAsked) {
				mIsPermissionAsked = true;
				Aof_ShowNotice(R.string.start_permission_asking, 0);
				// The notice has no button while the permission screen is up, so a tap cannot
				// start a second request.
				startActivityForResult(new Intent(this, AoPermissionApply.class), REQUEST_PERMISSION);
			} else {
				mIsWaitingUser = true;
				Aof_ShowNotice(R.string.start_permission_needed, R.string.start_permission_allow);
			}
			return;
		}
		Aof_Connect();
	}

	private void Aof_Connect() {
		// This stops a double connect when onResume and the button both call in.
		if (mIsConnecting)
			return;
		mIsConnecting = true;
		Aof_ShowNotice(R.string.start_connecting, 0);
		AofCamManager camManager = Aof_GetCamManager();
		Aof_LogCat.flow_i(TAG, "connect to the camera ..");
		// The handler is registered before the connect starts so that no event from it is missed.
		AofCamManager.MsgHandler_Register(mCamEventHandler);
		camManager.Aof_Connect();
	}

	private AofCamManager Aof_GetCamManager() {
		AofCamManager camManager = m_AofApplication_Base.Aof_GetCamManager();
		// The first connect creates the manager and stores it in the application for the other
		// screens.
		if (camManager == null) {
			camManager = new AofCamManager(getApplicationContext());
			m_AofApplication_Base.Aof_SetCamManager(camManager);
		}
		// Refreshed so the base-class helpers, such as Aof_getFWVersion, see the manager created
		// here.
		mCamManager_Base = camManager;
		return camManager;
	}

	private void Aof_OpenLiveView() {
		mIsConnecting = false;
		AofCamManager.MsgHandler_UnRegister(mCamEventHandler);
		Aof_LogCat.flow_i(TAG, "camera connected, open the live view ..");
		startActivity(new Intent(this, AofRemoteLiveViewBase.class));
		// This screen is finished so that Back from the live view does not return to it; a
		// disconnect reopens it with ACTION_DISCONNECT.
		finish();
	}
}
