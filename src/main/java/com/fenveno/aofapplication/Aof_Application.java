/*
 * Tracks the app's activities through lifecycle callbacks that it registers on itself. It keeps a
 * started-minus-stopped count and the names of the last started and last stopped activity. The
 * same callbacks route NFC NDEF intents of one MIME type to the front activity: onActivityCreated
 * builds the filter, onActivityStarted builds a pending intent for that activity, and resume and
 * pause switch foreground dispatch on and off. It also holds the shared camera manager, a one-shot
 * GPS dialog flag and a helper that shows a dark alert dialog.
 */
package com.fenveno.aofapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ao.sp360.R;
import com.fenveno.SDK.aofcameralib.AofCamManager;

public class Aof_Application extends Application implements
		Application.ActivityLifecycleCallbacks {
	final String LOG_TAG = "[Comm]" + "Aof_Application";
	final String str_authentication_id = "AOF APP";

	/**
	 * MIME type for the NDEF filter; only tags carrying a record of this type are dispatched to
	 * the foreground activity.
	 */
	final String str_TriggerName = "application/com.jkimaging.pixprosp360";
	private AofCamManager CamManager = null;

	/**
	 * Raised in onActivityStarted and lowered in onActivityStopped, so it counts activities
	 * started but not yet stopped; the foreground checks and the GPS flag reset read it.
	 */
	private int m_ActiveCount = 0;

	/**
	 * Null on devices without NFC; every use checks for null first.
	 */
	private NfcAdapter m_NfcAdapter;
	private IntentFilter[] m_NdefFilters;
	private PendingIntent m_NfcPendingIntent;

	public static String mLastWorkingMac = "";

	// for GPS
	private static boolean mToShowGPSDlg = true;

	private String mPreActivityName = null;
	private String mCurActivityName = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registering here makes every activity of the process report to this object, which the
		// NFC dispatch and the active count rely on.
		registerActivityLifecycleCallbacks(this);
		m_NfcAdapter = NfcAdapter.getDefaultAdapter(this);
	}

	/**
	 * Returns true on the first call and false afterwards, until onActivityDestroyed sets the flag
	 * again while no activity is started.
	 */
	public static boolean Aof_NeedToShowGPSDlg() {
		boolean IsShow = mToShowGPSDlg;
		mToShowGPSDlg = false;
		return IsShow;
	}

	/**
	 * Needs Aof_SetCamManager to have run; with no manager nothing is sent and false is returned.
	 * The string goes to the camera as its bytes in the platform default charset, which is UTF-8
	 * on Android.
	 */
	public boolean Aof_ExecuteChangePwdCmd(String value) {
		boolean IsExcute = false;

		if (CamManager != null) {
			byte[] real = value.getBytes();
			CamManager.Aof_Camera_SetPrivateProfile(real);
			IsExcute = true;
		}

		return IsExcute;
	}

	public void Aof_SetCamManager(AofCamManager camManager) {
		CamManager = camManager;
	}

	public AofCamManager Aof_GetCamManager() {
		return CamManager;
	}

	public boolean IsAppAlreadyInForeground() {
		// True only with two or more activities started and not stopped, as during a switch where
		// the next activity starts before the previous one stops.
		if (m_ActiveCount > 1)
			return true;
		return false;
	}

	public boolean IsAppInForeground() {
		if (m_ActiveCount > 0)
			return true;
		return false;
	}

	public boolean IsNFCEnable() {
		// A null adapter means the device has no NFC, and the method then reports true.
		if (m_NfcAdapter == null) {
			return true;
		} else {
			return m_NfcAdapter.isEnabled();
		}

	}

	public void Aof_CreateAndShowAlertDlg(Context context, String title,
			String message, String positive_btn, String cancel_btn,
			DialogInterface.OnClickListener positive_listener,
			DialogInterface.OnClickListener cancel_listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positive_btn, positive_listener);
		// The cancel label goes on the neutral button, not the negative one.
		builder.setNeutralButton(cancel_btn, cancel_listener);

		Dialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		// With both flags off, back presses and outside touches leave the dialog open, so only its
		// buttons close it.
		alertDialog.setCancelable(false);
		alertDialog.show();

		// The title and divider views exist in the decor only after show(), so the colors are
		// applied after it; their ids are looked up by name in the platform's "android" package.
		Resources res = alertDialog.getContext().getResources();
		int textColor = res.getColor(R.color.white);
		int alertTitleId = res.getIdentifier("alertTitle", "id",
				"android");

		TextView alertTitle = (TextView) alertDialog.getWindow()
				.getDecorView().findViewById(alertTitleId);
		alertTitle.setTextColor(textColor);

		int old = res.getColor(R.color.dialog_divider);
		int dividerId = res.getIdentifier("titleDivider", "id", "android");
		View divider = alertDialog.getWindow().getDecorView()
				.findViewById(dividerId);
		divider.setBackgroundColor(old);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Rebuilt on every activity creation; resume hands it to foreground dispatch, so only NDEF
		// messages of str_TriggerName reach the activity.
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			ndef.addDataType(str_TriggerName);
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}
		m_NdefFilters = new IntentFilter[] { ndef, };
		Log.i(LOG_TAG,
				"Application onActivityCreated: "
						+ activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityDestroyed(Activity activity) {

		Log.i(LOG_TAG,
				"Application onActivityDestroyed: "
						+ activity.getClass().getSimpleName());

		// in order to be able to show the dialog again the next time
		if (m_ActiveCount == 0) {
			mToShowGPSDlg = true;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.i(LOG_TAG,
				"Application onActivityPaused: "
						+ activity.getClass().getSimpleName());
		// Foreground dispatch has to be turned off before the activity leaves the foreground; this
		// pairs with the enable in onActivityResumed.
		if (m_NfcAdapter != null)
			m_NfcAdapter.disableForegroundDispatch(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Log.i(LOG_TAG,
				"Application onActivityResumed: "
						+ activity.getClass().getSimpleName());
		// Uses the pending intent from the latest onActivityStarted and the filters from the
		// latest onActivityCreated, both of which run before resume.
		if (m_NfcAdapter != null)
			m_NfcAdapter.enableForegroundDispatch(activity, m_NfcPendingIntent,
					m_NdefFilters, null);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// From API 31 a PendingIntent must declare its mutability; foreground dispatch needs it
		// mutable, as the system fills the tag's action and messages in. Older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// The intent relaunches the same activity class with SINGLE_TOP and CLEAR_TOP, so a
			// discovered tag reaches the running instance through onNewIntent instead of starting
			// a new copy.
			m_NfcPendingIntent = PendingIntent.getActivity(activity, 0,
					new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
					PendingIntent.FLAG_MUTABLE);
		} else {
			m_NfcPendingIntent = PendingIntent.getActivity(activity, 0,
					new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
					0);
		}
		// Going from A to B, B starts before A stops, so the count reads 2 and then falls back to
		// 1.
		m_ActiveCount++;

		mCurActivityName = activity.getClass().getSimpleName();
		Log.i(LOG_TAG,
				"Application onActivityStarted : " + m_ActiveCount + " , name: "
						+ activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityStopped(Activity activity) {
		m_ActiveCount--;

		// The activity that stopped last becomes the previous name; the current name changes only
		// on start.
		mPreActivityName = activity.getClass().getSimpleName();
		Log.i(LOG_TAG,
				"Application onActivityStopped : " + m_ActiveCount + " , name: "
						+ activity.getClass().getSimpleName());
	}

	public String GetCurrentActivityName() {
		return mCurActivityName;
	}

	public String GetPreActivityName() {
		return mPreActivityName;
	}

	public int GetActivityActiveCount() {
		return m_ActiveCount;
	}

	public String Aof_GetAppAuthenticationID() {
		return str_authentication_id;
	}

}
