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
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.widget.CheckBox;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ao.sp360.R;
import com.fenveno.AofHost;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.playback.AofCopyOldAppImages;
import com.fenveno.playback.AofPlaybackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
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
	/**
	 * Request codes passed to request_ActivityToDo, named for how these tests use them.
	 */
	static final int CMD_OPMODE = 0x80000004, CMD_PLAYBACK = 0x80000006, CMD_ZOOM = 0x80000097, CMD_TAP = 0x80000098,
			CMD_SHUTTER = 0x8000009C, CMD_REC_START = 0x8000009D, CMD_REC_STOP = 0x8000009E, CMD_DRAWER_OPEN = 0x800000A0,
			CMD_STREAM_LOST = 0x80000D02, CMD_CAPOPMODE = 0x80000009, CMD_SELFTIMER = 0x8000000C, CMD_LOOPREC = 0x80000013,
			CMD_QUICK_REC = 0x80000094, CMD_FORMAT = 0x80000095, CMD_STOP_CAPTURE = 0x8000009B, CMD_BURST = 0x8000001C;

	/**
	 * Gives setup the running test method's name, which decides the camera model.
	 */
	@Rule
	public final TestName name = new TestName();

	private final AofHost host = new AofHost();
	/**
	 * Last Bundle sent per request key; a repeated key replaces the earlier entry. A null Bundle
	 * is stored as Bundle.EMPTY so containsKey still shows the call, and non-null ones are copied
	 * so later changes to the sender's Bundle don't alter what the test reads.
	 */
	private final Map<Integer, Bundle> sent = new HashMap<>();
	private AofRemoteLiveViewBase lv;
	private AofCamManager cam;

	@Before
	public void startOnTheCamera() throws Exception {
		// the phone's location: network only, so the GPS dialog shows
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// DV122 stops recording when the screen stops (the loop-record test leaves and comes back while
		// recording) and has no continuous-capture mode
		String test = name.getMethodName();
		// Method names starting with loopRecord or continuous get DV136; every other test gets
		// DV122.
		System.setProperty("aofcam.model", test.startsWith("loopRecord") || test.startsWith("continuous") ? "DV136" : "DV122");
		AofCamDevice.start();
		host.launch();
		lv = (AofRemoteLiveViewBase) host.runUntil(AofRemoteLiveViewBase.class, Duration.ofSeconds(10));
		host.run(Duration.ofSeconds(1));
		cam = ((Aof_Application) lv.getApplication()).Aof_GetCamManager();
		// Registered only after the launch has settled, so sent holds no callbacks from startup
		// itself.
		lv.registLVCallBack((req, in, data) -> sent.put(req, in == null ? Bundle.EMPTY : new Bundle(in)));
	}

	@After
	public void cameraOff() {
		host.closeAll();
		AofCamDevice.stop();
	}

	/**
	 * Bundle carrying an operating mode under the key that CMD_OPMODE reads.
	 */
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
		// Falls back to target/aofcam-card when no folder is set. Only top-level files are
		// counted, matched by their upper-cased name, so .jpg and .JPG both count.
		File[] all = new File(System.getProperty("aofcam.card.dir", "target/aofcam-card")).listFiles();
		int n = 0;
		for (File f : all == null ? new File[0] : all)
			n += f.isDirectory() ? 0 : f.getName().toUpperCase().endsWith(ext) ? 1 : 0;
		return n;
	}

	@Test
	public void streamStopsOnPauseAndComesBackOnResumeAndAfterLoss() {
		assertNotNull(lv.getSupportFragmentManager().findFragmentByTag("aof.AofFrg_normalLiveViewUI"));
		// The top controller, driven directly so pause and resume happen outside the host.
		ActivityController<?> c = host.stack.get(host.stack.size() - 1);
		c.pause();
		assertTrue(sent.containsKey(1));
		sent.clear();
		c.resume();
		assertEquals("http://127.0.0.1:" + AofCamManager.AofCams.mMediaPort, sent.get(0).getString("AofFrg.lvurl"));
		// Losing the stream must send key 0 again, the same key that resume used.
		todo(CMD_STREAM_LOST, null);
		assertTrue(sent.containsKey(0));
	}

	@Test
	public void photoIsTakenAndItsThumbnailLoaded() {
		// Counts are taken relative to before, since the card may already hold files.
		int before = cardFiles(".JPG");
		todo(CMD_SHUTTER, null);
		assertEquals(before + 1, cardFiles(".JPG"));
		assertTrue(sent.containsKey(700));
		assertTrue(sent.containsKey(701)); // the live view takes the new photo's thumbnail from its frame
		// no self-timer: no countdown, the shutter stays shown
		assertFalse(sent.containsKey(22));
		assertTrue(lv.findViewById(R.id.pixproapp_lv_frgui_dscation_capture).isShown());

		// the DV122's burst: one shutter press, several photos
		todo(CMD_BURST, intPara("aofFrg.paravalue.burstcapture", 1));
		todo(CMD_SHUTTER, null);
		assertTrue(cardFiles(".JPG") > before + 2);
	}

	@Test
	public void videoIsRecordedWithARunningTimer() throws Exception {
		todo(CMD_OPMODE, opMode(64));
		assertEquals(64, cam.Aof_GetCameraPara_value(18));
		int before = cardFiles(".MP4") + cardFiles(".MOV");
		todo(CMD_REC_START, null);
		assertTrue(sent.containsKey(25));
		// A real sleep as well as host time, so a timer based on the wall clock has passed a
		// second before the recording time is read.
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
		// A mode change while recording gets the busy toast, and the camera stays in mode 8192.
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

		// Zoom position is the sum of the optical and digital current values, so one tele step
		// (type 1) must raise that sum by exactly 1 whichever part moves.
		long zoom = cam.Aof_CameraGet_ParaInfo(5).zoomInfo.opt_cur_value + cam.Aof_CameraGet_ParaInfo(5).zoomInfo.dig_cur_value;
		Bundle tele = new Bundle();
		tele.putInt("aofFrg.setzoom.type", 1);
		todo(CMD_ZOOM, tele);
		assertEquals(zoom + 1, cam.Aof_CameraGet_ParaInfo(5).zoomInfo.opt_cur_value + cam.Aof_CameraGet_ParaInfo(5).zoomInfo.dig_cur_value);
	}

	private void settleDrawer(DrawerLayout d) {
		// Sixty 16 ms frames, about 1 s, with computeScroll advancing the drawer's animation each
		// frame until it settles.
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

		// The first back after closing the drawer starts the exit window. Waiting 4.1 s lets that
		// window lapse, so the next back only shows the exit toast; the press after it, within 4
		// s, finishes.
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
		// The dialog shown at startup because GPS is off while the network provider is on.
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		((CheckBox) dlg.findViewById(R.id.alert_check)).setChecked(true);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Checking the box and confirming stores false under the gpsdialog key, which the test
		// name ties to the dialog showing once.
		assertFalse(lv.getSharedPreferences("aof.lv.sharedpreferences", 0).getBoolean("aof.sharedpreferences.key.gpsdialog", true));

		LocationManager lm = (LocationManager) lv.getSystemService(Context.LOCATION_SERVICE);
		// The activity itself is the location listener: registered while resumed, removed on
		// pause.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(lv));
		host.stack.get(host.stack.size() - 1).pause();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(lv));
	}

	@Test
	public void playbackButtonOpensPlayback() {
		todo(CMD_PLAYBACK, null);
		assertEquals(AofPlaybackActivity.class, host.top().getClass());
	}

	private Bundle intPara(String key, int v) {
		Bundle b = new Bundle();
		b.putInt(key, v);
		return b;
	}

	/** Leaves the screen and comes back after the given time on the camera's clock: the join runs again. */
	private void leaveAndComeBack(Duration away) {
		// Pauses and stops, idles the main looper for the given time, then clears sent and
		// restarts and resumes, so sent holds only callbacks from the return.
		ActivityController<?> c = host.stack.get(host.stack.size() - 1);
		c.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(away);
		sent.clear();
		c.restart().resume();
		host.run(Duration.ofMillis(500));
	}

	@Test
	public void loopRecordTimerIsShownUpTo10MinutesOnSetting4() {
		Bundle tenMin = new Bundle();
		tenMin.putLong("aofFrg.paravalue.looprecord", 4);
		todo(CMD_LOOPREC, tenMin);
		todo(CMD_OPMODE, opMode(8192));
		todo(CMD_REC_START, null);
		assertTrue(sent.containsKey(25));
		// the camera keeps recording; on return the timer goes on from the camera's time
		leaveAndComeBack(Duration.ofSeconds(301));
		assertTrue(sent.get(27).getLong("aofFrg.update.recording.time") > 300);
		leaveAndComeBack(Duration.ofSeconds(300));
		assertTrue(sent.containsKey(25));
		assertFalse(sent.containsKey(27));
	}

	@Test
	public void busyModeSwitchIsRetriedAfterTheCamerasCapture() {
		todo(CMD_SELFTIMER, intPara("aofFrg.paravalue.selfcap", 2)); // 10 s
		todo(CMD_SHUTTER, null);
		leaveAndComeBack(Duration.ofSeconds(1)); // the join's mode switch meets the countdown
		assertEquals(lv.getString(R.string.STR_operate_later), ShadowToast.getTextOfLatestToast());
		host.run(Duration.ofMillis(6500));
		sent.clear();
		host.run(Duration.ofMillis(2500)); // the photo is taken at 10 s; the retry waits 2.5 s after it
		assertFalse(sent.containsKey(10));
		host.run(Duration.ofMillis(1000));
		assertTrue(sent.containsKey(10));
	}

	@Test
	public void quickRecordSwitchesToMovieThenStarts() {
		todo(CMD_QUICK_REC, null);
		assertEquals(64, cam.Aof_GetCameraPara_value(18));
		assertTrue(sent.containsKey(25));
		todo(CMD_REC_STOP, null);
		assertTrue(sent.containsKey(26));
	}

	@Test
	public void selfTimerTakesThePhotoAfterItsCountdownAndCancels() {
		todo(CMD_SELFTIMER, intPara("aofFrg.paravalue.selfcap", 2));
		int before = cardFiles(".JPG");
		todo(CMD_SHUTTER, null);
		assertTrue(sent.containsKey(22));
		host.run(Duration.ofSeconds(7));
		assertEquals(before, cardFiles(".JPG"));
		host.run(Duration.ofSeconds(3));
		assertEquals(before + 1, cardFiles(".JPG"));

		// A second countdown is cancelled by stop-capture, so 11 s later there is still only the
		// first new photo.
		todo(CMD_SHUTTER, null);
		todo(CMD_STOP_CAPTURE, null);
		assertTrue(sent.containsKey(23));
		host.run(Duration.ofSeconds(11));
		assertEquals(before + 1, cardFiles(".JPG"));
	}

	@Test
	public void continuousCaptureShootsUntilTheShutterIsPressedAgain() {
		// Continuous mode 4096 is set through CMD_CAPOPMODE. Between the two presses, about 3.5 s
		// of shooting must give at least 3 photos, and none may be added after the second press.
		todo(CMD_CAPOPMODE, intPara("aofFrg.paravalue.opmode", 4096));
		int before = cardFiles(".JPG");
		todo(CMD_SHUTTER, null);
		host.run(Duration.ofSeconds(2));
		todo(CMD_SHUTTER, null);
		int shot = cardFiles(".JPG");
		assertTrue(shot >= before + 3);
		host.run(Duration.ofSeconds(2));
		assertEquals(shot, cardFiles(".JPG"));
	}

	@Test
	public void formatAfterConfirmationAlsoDeletesThePhonesCopies() throws Exception {
		// A file under files/.Camera/ in a folder named from the camera's MAC, lowercased without
		// colons; the format must remove it along with the card's photos.
		File copy = new File(lv.getFilesDir(), ".Camera/" + cam.Aof_getMacName().toLowerCase().replace(":", "") + "/AOF_0001.THM");
		copy.getParentFile().mkdirs();
		copy.createNewFile();
		Bundle dlg = new Bundle();
		// The dialog's button texts come from the command Bundle; the key spelling, comma
		// included, must match what the activity reads.
		dlg.putString("aofFrg.alert,dialog.positivebtn.content", "OK");
		dlg.putString("aofFrg.alert,dialog.neutralbtn.content", "Cancel");
		todo(CMD_FORMAT, dlg);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(Duration.ofSeconds(1));
		assertTrue(sent.containsKey(601));
		assertEquals(0, cardFiles(".JPG"));
		assertFalse(copy.exists());
	}

	@Test
	public void playbackButtonCopiesTheOldAppsImagesFirst() throws Exception {
		// A JPG in PIXPRO on external storage sends the playback command to AofCopyOldAppImages
		// first; finally deletes it so other tests go straight to playback.
		File old = new File(Environment.getExternalStorageDirectory(), "PIXPRO/100_0001.JPG");
		old.getParentFile().mkdirs();
		old.createNewFile();
		try {
			todo(CMD_PLAYBACK, null);
			assertEquals(AofCopyOldAppImages.class, host.top().getClass());
		} finally {
			old.delete();
		}
	}
}
