package com.fenveno.aofstartup;

import static com.fenveno.SDK.aof_nfc.Ao_Nfc_ManagerTest.CAMERA_MIME;
import static com.fenveno.SDK.aof_nfc.Ao_Nfc_ManagerTest.bytes;
import static com.fenveno.SDK.aof_nfc.Ao_Nfc_ManagerTest.payload;
import static com.fenveno.SDK.aof_nfc.Ao_Nfc_ManagerTest.tagIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.TextView;

import com.ao.sp360.R;
import com.fenveno.AofHost;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.pixproapp_common_liveview.AofAct_PwdAndAboutUI;
import com.fenveno.pixproapp_common_liveview.AofRemoteLiveViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;

/** A camera's tag touched while the app is in front: foreground dispatch hands it to the resumed screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AofStartupNfcTest.NfcPhone.class)
public class AofStartupNfcTest {
	/** The app on a phone with NFC (the feature is there before the application takes the adapter). */
	public static class NfcPhone extends Aof_Application {
		@Override
		public void onCreate() {
			// Without the feature, the adapter the application takes in onCreate would be null.
			shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
			super.onCreate();
		}
	}

	private final AofHost host = new AofHost();
	private ShadowNfcAdapter nfc;
	private String cameraSsid;

	@Before
	public void cameraOnAndLiveView() throws Exception {
		System.setProperty("aofcam.http.port", "0");
		System.setProperty("aofcam.media.port", "0");
		AofCamDevice.start();
		host.launch();
		Activity lv = host.runUntil(AofRemoteLiveViewBase.class, Duration.ofSeconds(10));
		assertEquals(AofRemoteLiveViewBase.class, lv.getClass());
		// The shadow records which activity turned foreground dispatch on or off, and its pending
		// intent.
		nfc = shadowOf(NfcAdapter.getDefaultAdapter(lv));
		// The SSID of the connected camera, so that a tag with it counts as this camera's.
		cameraSsid = ((Aof_Application) lv.getApplication()).Aof_GetCamManager().Aof_getConnectedSSID();
	}

	@After
	public void cameraOff() {
		host.closeAll();
		AofCamDevice.stop();
	}

	/** The system fills the tag into the pending intent of the resumed activity's dispatch. */
	private void touchTag(String ssid) throws Exception {
		// The tag intent goes in as fill-in for the pending intent, as the system delivers it.
		nfc.getIntent().send(host.top(), 0, tagIntent(CAMERA_MIME,
				NdefRecord.createMime(CAMERA_MIME, payload(ssid, "12345678", bytes(127, 0, 0, 1), bytes()))));
	}

	private String notice(Activity a) {
		return ((TextView) a.findViewById(R.id.aof_startup_notice)).getText().toString();
	}

	@Test
	public void tagOfTheCameraConnectsFromTheLauncher() throws Exception {
		// The disconnect sends the app back to the launcher, which then owns the dispatch.
		AofCamDevice.stop();
		Activity start = host.runUntil(AofStartupActivity.class, Duration.ofSeconds(5));
		assertEquals(start.getString(R.string.start_disconnected), notice(start));
		assertSame(start, nfc.getEnabledActivity());

		// Running again before the tag, so the connect it starts finds the camera.
		AofCamDevice.start();
		// Cleared so that the log check below sees only this connect.
		ShadowLog.clear();
		touchTag(cameraSsid);
		assertEquals(AofRemoteLiveViewBase.class, host.runUntil(AofRemoteLiveViewBase.class, Duration.ofSeconds(10)).getClass());
		// the phone's id went to the tag's writer, which reports the write as not done
		assertTrue(ShadowLog.getLogsForTag("Ao_NFC_LIB").stream().anyMatch(l -> l.msg.contains("not written")));
	}

	@Test
	public void tagOfAnotherCameraLeavesTheLiveViewAndDoesNotConnect() throws Exception {
		Activity lv = host.top();
		assertSame(lv, nfc.getEnabledActivity());
		touchTag("OTHER_CAM");
		Activity start = host.run(Duration.ofSeconds(2));
		assertEquals(AofStartupActivity.class, start.getClass());
		assertEquals(start.getString(R.string.nfc_join_camera_wifi, "OTHER_CAM"), notice(start));
		// dispatch went off with the live view's pause and on with the launcher's resume
		assertSame(lv, nfc.getDisabledActivity());
		assertSame(start, nfc.getEnabledActivity());
	}

	/** From the About screen over the live view the tag goes back through the live view, not as a disconnect. */
	@Test
	public void tagOfAnotherCameraAtTheAboutScreenReachesTheLauncher() throws Exception {
		((AofRemoteLiveViewBase) host.top()).request_ActivityToDo(0x800000AA, new Bundle(), null);
		assertEquals(AofAct_PwdAndAboutUI.class, host.runUntil(AofAct_PwdAndAboutUI.class, Duration.ofSeconds(3)).getClass());
		touchTag("OTHER_CAM");
		// The About screen ends with the tag as its result, and the live view passes it on to the
		// launcher.
		Activity start = host.runUntil(AofStartupActivity.class, Duration.ofSeconds(3));
		assertEquals(start.getString(R.string.nfc_join_camera_wifi, "OTHER_CAM"), notice(start));
	}
}
