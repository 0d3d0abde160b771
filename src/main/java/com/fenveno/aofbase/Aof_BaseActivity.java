package com.fenveno.aofbase;

import android.content.Intent;
import android.os.Bundle;
import android.nfc.NfcAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.playback.AoScopedStorage;
import com.fenveno.playback.AofCopyOldAppImages;
import com.fenveno.playback.AofPlaybackActivity;
import com.fenveno.utility.AoPermissionBox;

import java.io.File;
import java.util.Locale;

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
		// The manifest's application class must be Aof_Application, or this cast throws
		// ClassCastException.
		m_AofApplication_Base = (Aof_Application) getApplication();
		// This can be null before any connect. AofStartupActivity later creates the manager and
		// refreshes this field, but mKeepAlive keeps the value passed here.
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
		// setIntent must run before a subclass reads getIntent, which is why subclasses call super
		// first.
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public void KeepAliveRefreshProfileCallback(long delayMs) {
		mKeepAlive.KeepAliveRefreshProfileCallback(delayMs);
	}

	public void GetPrivateProfileData() {
		mKeepAlive.GetPrivateProfileData();
	}

	/** While set, the camera is notified even when the user does not touch the screen (e.g. a video plays). */
	protected static void InvokingBkgndKeepAliveNotificaion(boolean isEnable) {
		AofActivity.InvokingBkgndKeepAliveNotificaion(isEnable);
	}

	protected boolean IsPermissionOK(String activityClassName) {
		return new AoPermissionBox(this).IsPermissionOK(activityClassName);
	}

	protected boolean IsNDEFAction() {
		// Only a launch by an NDEF tag counts; TECH or TAG discoveries and a null intent give
		// false.
		return getIntent() != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction());
	}

	/** The older app's image folder while it still holds files (AofCopyOldAppImages moves them out). */
	protected String GetOldImageDir() {
		// Old_Dir_Media is checked before Old_Dir_Media2, and the first one holding any file wins.
		for (String dir : new String[] { AofCopyOldAppImages.Old_Dir_Media, AofCopyOldAppImages.Old_Dir_Media2 }) {
			File old = new File(AofCopyOldAppImages.mOldLocal_Media_Root + dir);
			if (Aof_HasFiles(old))
				return old.getPath();
		}
		return null;
	}

	protected boolean IsNeedCopyOldAppImages() {
		return GetOldImageDir() != null;
	}

	/**
	 * This is recursive, so a folder holding only empty subfolders counts as empty. listFiles is
	 * null for a missing or unreadable folder, which gives false.
	 */
	private static boolean Aof_HasFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile() || Aof_HasFiles(f))
					return true;
		return false;
	}

	/**
	 * After the camera's card is formatted, the phone's cached copies of its files (playback's
	 * thumbnails and screennails of this camera) go too; playback's list is rebuilt from the card.
	 */
	protected void DeleteLocalFilesAfterFormatSD() {
		if (mCamManager_Base == null)
			return;
		String mac = mCamManager_Base.Aof_getMacName();
		// When getAndroidVersion is true, the cache is in the app's private files; otherwise it is
		// under playback's media root.
		String root = AoScopedStorage.getAndroidVersion() ? getFilesDir().getPath() : AofPlaybackActivity.GetMediaRoot();
		// The folder is named after the MAC with its colons dropped, so "AA:BB:CC:DD:EE:FF" gives
		// ".Camera/aabbccddeeff". A null or empty MAC gives ".Camera/camera".
		Aof_DeleteAll(new File(root + "/.Camera/" + (mac == null || mac.isEmpty() ? "camera" : mac.toLowerCase(Locale.ENGLISH).replace(":", ""))));
	}

	/**
	 * Children are deleted before their parent, because File.delete fails on a folder that is not
	 * empty. Failed deletes are ignored.
	 */
	private static void Aof_DeleteAll(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				Aof_DeleteAll(c);
		f.delete();
	}

	/** The connected camera's firmware version; null without a camera. */
	protected String Aof_getFWVersion() {
		return mCamManager_Base == null ? null : mCamManager_Base.Aof_getFWVersion();
	}
}
