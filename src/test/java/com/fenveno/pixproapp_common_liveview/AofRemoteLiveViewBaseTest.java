package com.fenveno.pixproapp_common_liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.widget.CheckBox;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ao.sp360.R;
import com.fenveno.AofHost;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.playback.AofPlaybackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The live-view screen's jobs, started from the launcher on the camera stand-in (model DV122). */
@RunWith(RobolectricTestRunner.class)
public class AofRemoteLiveViewBaseTest {
	static final int CMD_OPMODE = 0x80000004, CMD_PLAYBACK = 0x80000006, CMD_ZOOM = 0x80000097, CMD_TAP = 0x80000098,
			CMD_SHUTTER = 0x8000009C, CMD_REC_START = 0x8000009D, CMD_REC_STOP = 0x8000009E, CMD_DRAWER_OPEN = 0x800000A0,
			CMD_STREAM_LOST = 0x80000D02;

	private final AofHost host = new AofHost();
	private final Map<Integer, Bundle> sent = new HashMap<>();
	private AofRemoteLiveViewBase lv;
	private AofCamManager cam;

	@Before
	public void startOnTheCamera() throws Exception {
		// the phone's location: network only, so the GPS dialog shows
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		System.setProperty("aofcam.model", "DV122");
		AofCamDevice.start();
		host.launch();
		lv = (AofRemoteLiveViewBase) host.runUntil(AofRemoteLiveViewBase.class, Duration.ofSeconds(10));
		host.run(Duration.ofSeconds(1));
		cam = ((Aof_Application) lv.getApplication()).Aof_GetCamManager();
		lv.registLVCallBack((req, in, data) -> sent.put(req, in == null ? Bundle.EMPTY : new Bundle(in)));
	}

	@After
	public void cameraOff() {
		host.closeAll();
		AofCamDevice.stop();
	}

	private Bundle opMode(int mode) {
		Bundle b = new Bundle();
		b.putInt("aofFrg.paravalue.opmode", mode);
		return b;
	}

	private void todo(int cmd, Bundle in) {
		sent.clear();
		lv.request_ActivityToDo(cmd, in, null);
		host.run(Duration.ofMillis(1500));
	}

	private static int cardFiles(String ext) {
		File[] all = new File(System.getProperty("aofcam.card.dir", "target/aofcam-card")).listFiles();
		int n = 0;
		for (File f : all == null ? new File[0] : all)
			n += f.isDirectory() ? 0 : f.getName().toUpperCase().endsWith(ext) ? 1 : 0;
		return n;
	}

	@Test
	public void streamStopsOnPauseAndComesBackOnResumeAndAfterLoss() {
		assertNotNull(lv.getSupportFragmentManager().findFragmentByTag("aof.AofFrg_normalLiveViewUI"));
		ActivityController<?> c = host.stack.get(host.stack.size() - 1);
		c.pause();
		assertTrue(sent.containsKey(1));
		sent.clear();
		c.resume();
		assertEquals("http://127.0.0.1:" + AofCamManager.AofCams.mMediaPort, sent.get(0).getString("AofFrg.lvurl"));
		todo(CMD_STREAM_LOST, null);
		assertTrue(sent.containsKey(0));
	}

	@Test
	public void photoIsTakenAndItsThumbnailLoaded() {
		int before = cardFiles(".JPG");
		todo(CMD_SHUTTER, null);
		assertEquals(before + 1, cardFiles(".JPG"));
		assertTrue(sent.containsKey(700));
		assertTrue(sent.containsKey(701)); // the live view takes the new photo's thumbnail from its frame
	}

	@Test
	public void videoIsRecordedWithARunningTimer() throws Exception {
		todo(CMD_OPMODE, opMode(64));
		assertEquals(64, cam.Aof_GetCameraPara_value(18));
		int before = cardFiles(".MP4") + cardFiles(".MOV");
		todo(CMD_REC_START, null);
		assertTrue(sent.containsKey(25));
		Thread.sleep(1300);
		host.run(Duration.ofMillis(200));
		assertTrue(sent.get(27).getLong("aofFrg.update.recording.time") >= 1);
		todo(CMD_REC_STOP, null);
		assertTrue(sent.containsKey(26));
		assertEquals(before + 1, cardFiles(".MP4") + cardFiles(".MOV"));
	}

	@Test
	public void modeSwitchesAndAModeChangeWhileRecordingIsBusy() {
		todo(CMD_OPMODE, opMode(8192));
		assertEquals(8192, cam.Aof_GetCameraPara_value(18));
		todo(CMD_REC_START, null);
		todo(CMD_OPMODE, opMode(0));
		assertEquals("System busy..", ShadowToast.getTextOfLatestToast());
		assertTrue(sent.containsKey(999));
		assertEquals(8192, cam.Aof_GetCameraPara_value(18));
	}

	@Test
	public void touchFocusAndZoomReachTheCamera() {
		Bundle tap = new Bundle();
		tap.putInt("aofFrg.paravalue.focus.x", 10);
		tap.putInt("aofFrg.paravalue.focus.y", 20);
		todo(CMD_TAP, tap);
		Bundle focus = sent.get(17);
		assertEquals(1, focus.getInt("aofFrg.paravalue.focus.result"));
		assertEquals(10, focus.getInt("aofFrg.paravalue.focus.x"));

		long zoom = cam.Aof_CameraGet_ParaInfo(5).zoomInfo.opt_cur_value + cam.Aof_CameraGet_ParaInfo(5).zoomInfo.dig_cur_value;
		Bundle tele = new Bundle();
		tele.putInt("aofFrg.setzoom.type", 1);
		todo(CMD_ZOOM, tele);
		assertEquals(zoom + 1, cam.Aof_CameraGet_ParaInfo(5).zoomInfo.opt_cur_value + cam.Aof_CameraGet_ParaInfo(5).zoomInfo.dig_cur_value);
	}

	private void settleDrawer(DrawerLayout d) {
		for (int i = 0; i < 60; i++) {
			d.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	@Test
	public void drawerOpensBackClosesItAndTwoBacksWithin4sExit() {
		DrawerLayout d = lv.findViewById(R.id.aof_drawlayout);
		todo(CMD_DRAWER_OPEN, null);
		settleDrawer(d);
		assertTrue(d.isDrawerOpen(Gravity.START));
		lv.onBackPressed();
		settleDrawer(d);
		assertFalse(d.isDrawerOpen(Gravity.START));

		lv.onBackPressed();
		host.run(Duration.ofMillis(4100));
		lv.onBackPressed();
		assertFalse(lv.isFinishing());
		assertEquals(lv.getString(R.string.STR_notice_press_back_exitapp), ShadowToast.getTextOfLatestToast());
		lv.onBackPressed();
		assertTrue(lv.isFinishing());
	}

	@Test
	public void cameraNoticesShowAsToasts() {
		todo(CMD_REC_START, null); // recording in still mode: the camera rejects the command
		assertEquals(lv.getString(R.string.STR_notice_operation_failed), ShadowToast.getTextOfLatestToast());
		lv.IAof_CameraSystemMsg(0x90000002);
		assertEquals(lv.getString(R.string.STR_notice_sdcard_full), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsDialogShowsOnceAndLocationRunsWhileResumed() {
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		((CheckBox) dlg.findViewById(R.id.alert_check)).setChecked(true);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lv.getSharedPreferences("aof.lv.sharedpreferences", 0).getBoolean("aof.sharedpreferences.key.gpsdialog", true));

		LocationManager lm = (LocationManager) lv.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(lv));
		host.stack.get(host.stack.size() - 1).pause();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(lv));
	}

	@Test
	public void playbackButtonOpensPlayback() {
		todo(CMD_PLAYBACK, null);
		assertEquals(AofPlaybackActivity.class, host.top().getClass());
	}
}
