/*
 * Drives the app from launch through AofHost against the camera device that AofCamDevice starts
 * anew for each test. The tests check that launch reaches AofRemoteLiveViewBase, and that losing
 * the camera returns to AofStartupActivity with the disconnected notice and a Connect button that
 * works again once the device is back. They also check that denied permissions keep the app on the
 * startup screen, and that the live view's keep-alive notifies only while an auto-off time is set.
 * Teardown closes every activity the host opened, then stops the device.
 */
package com.fenveno.aofstartup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ao.sp360.R;
import com.fenveno.AofHost;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.pixproapp_common_liveview.AofRemoteLiveViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AofStartupActivityTest {
	/**
	 * Wi-Fi power-off time used in the keep-alive test; it only has to be non-zero, unlike the 0
	 * set just before it.
	 */
	private static final int WIFI_OFF = 180;
	private final AofHost host = new AofHost();

	@Before
	public void cameraOn() throws Exception {
		// The model is set before AofCamDevice.start() so the device starts as that model.
		System.setProperty("aofcam.model", "DV122");
		AofCamDevice.start();
	}

	@After
	public void cameraOff() {
		host.closeAll();
		AofCamDevice.stop();
	}

	/**
	 * Only works on an activity whose layout has aof_startup_notice; otherwise findViewById
	 * returns null and the chained call throws.
	 */
	private String notice(Activity a) {
		return ((TextView) a.findViewById(R.id.aof_startup_notice)).getText().toString();
	}

	@Test
	public void startReachesLiveViewAndReconnectsAfterDisconnect() throws Exception {
		host.launch();
		assertEquals(AofRemoteLiveViewBase.class, host.runUntil(AofRemoteLiveViewBase.class, Duration.ofSeconds(10)).getClass());

		// Stopping the device under the running live view should bring the host back to the
		// startup activity within 5 s.
		AofCamDevice.stop();
		Activity start = host.runUntil(AofStartupActivity.class, Duration.ofSeconds(5));
		assertEquals(AofStartupActivity.class, start.getClass());
		assertEquals(start.getString(R.string.start_disconnected), notice(start));

		// a connect that finds no camera ends in the same notice, with its Reconnect button
		start.findViewById(R.id.aof_startup_connect).performClick();
		// One second lets the failed connect attempt finish before the notice and button are read
		// again.
		host.run(Duration.ofSeconds(1));
		assertEquals(start.getString(R.string.start_disconnected), notice(start));
		assertEquals(View.VISIBLE, start.findViewById(R.id.aof_startup_connect).getVisibility());

		// With the device back, the same button reaches the live view, so recovery needs no
		// relaunch.
		AofCamDevice.start();
		start.findViewById(R.id.aof_startup_connect).performClick();
		assertEquals(AofRemoteLiveViewBase.class, host.runUntil(AofRemoteLiveViewBase.class, Duration.ofSeconds(10)).getClass());
	}

	@Test
	public void deniedPermissionKeepsTheAppAtTheGate() {
		// Set before launch so the permission request made at startup is answered with a denial.
		host.grantPermissions = false;
		host.launch();
		Activity top = host.run(Duration.ofSeconds(2));
		assertEquals(AofStartupActivity.class, top.getClass());
		assertEquals(top.getString(R.string.start_permission_needed), notice(top));
		assertEquals(View.VISIBLE, top.findViewById(R.id.aof_startup_connect).getVisibility());
		// A device count of 0 shows that no connection was made past the permission gate.
		assertEquals(0, AofCamManager.Aof_GetDeviceCount());
	}

	/**
	 * Counts AofCamDevice log lines starting with "app notify" since the last ShadowLog.clear(),
	 * so callers clear the log right before the step they measure.
	 */
	private int notifications() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AofCamDevice"))
			if (item.msg.startsWith("app notify"))
				n++;
		return n;
	}

	/** The keep-alive notifies the camera when it has a power-off or Wi-Fi-off time, not when both are off. */
	@Test
	public void keepAliveNotifiesTheCameraOnlyWithAnAutoOffTime() {
		host.launch();
		AofRemoteLiveViewBase lv = (AofRemoteLiveViewBase) host.runUntil(AofRemoteLiveViewBase.class, Duration.ofSeconds(10));
		host.run(Duration.ofSeconds(1));
		assertTrue(notifications() > 0);

		// Both auto-off times are zeroed and given a second to settle before the log is cleared,
		// so only the forced refresh's notifications are counted.
		AofCamManager cam = ((Aof_Application) lv.getApplication()).Aof_GetCamManager();
		cam.Aof_Camera_SetPrivateProfile(0);
		cam.Aof_Camera_SetPrivateProfileWifiPowerOff(0);
		host.run(Duration.ofSeconds(1));
		ShadowLog.clear();
		lv.KeepAliveRefreshProfileCallback(0);
		host.run(Duration.ofSeconds(1));
		assertEquals(0, notifications());

		// Making only the Wi-Fi time non-zero again is enough for the next refresh to notify.
		cam.Aof_Camera_SetPrivateProfileWifiPowerOff(WIFI_OFF);
		host.run(Duration.ofSeconds(1));
		ShadowLog.clear();
		lv.KeepAliveRefreshProfileCallback(0);
		host.run(Duration.ofSeconds(1));
		assertTrue(notifications() > 0);
	}
}
