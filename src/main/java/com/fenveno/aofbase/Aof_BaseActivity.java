package com.fenveno.aofbase;

import android.content.Intent;
import android.os.Bundle;
import android.nfc.NfcAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.utility.AoPermissionBox;

/**
 * Base of the camera screens: takes the connected camera manager from the application, runs the
 * keep-alive helper AofActivity with it, and offers the checks its subclasses share.
 */
public class Aof_BaseActivity extends AppCompatActivity {

	protected AofCamManager mCamManager_Base = null;
	protected Aof_Application m_AofApplication_Base = null;
	protected boolean mIsClosingApp = false;

	private AofActivity mKeepAlive = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_AofApplication_Base = (Aof_Application) getApplication();
		mCamManager_Base = m_AofApplication_Base.Aof_GetCamManager();
		mKeepAlive = new AofActivity(mCamManager_Base);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mKeepAlive.onResume();
	}

	@Override
	protected void onDestroy() {
		mKeepAlive.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		mKeepAlive.KeepAliveonUserInteraction();
	}

	/** IsNDEFAction reads the current intent, so a new one replaces it. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public void KeepAliveRefreshProfileCallback(long delayMs) {
		mKeepAlive.KeepAliveRefreshProfileCallback(delayMs);
	}

	public void GetPrivateProfileData() {
		mKeepAlive.GetPrivateProfileData();
	}

	protected boolean IsPermissionOK(String activityClassName) {
		return new AoPermissionBox(this).IsPermissionOK(activityClassName);
	}

	protected boolean IsNDEFAction() {
		return getIntent() != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction());
	}

	/** Null while the camera SDK offers no firmware version (the About screen then shows none). */
	protected String Aof_getFWVersion() {
		return null;
	}
}
