/*
 * Runs AofPlaybackActivity under Robolectric and checks its playback jobs: the index of phone
 * files, switching to the camera list, downloading, deleting, sharing, handing a movie to another
 * app, the slide-menu settings, camera loss and screennail fetching. Tests that need a camera
 * first call connectCamera, which writes two JPEGs into a temporary card folder, starts
 * AofCamDevice and waits for the manager to finish booting. launch then hands that manager, or
 * null if none was connected, to the application before the activity is built. Work posted to the
 * main looper is run by hand with idle calls, and background results are polled with waitFor.
 * tearDown destroys the activity, stops the device and clears the activity's static manager so no
 * state carries into the next test.
 */
package com.fenveno.playback;

import static com.fenveno.playback.frg_imageview.ViewersTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ao.sp360.R;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.mediamgr.AofMediaInfo;
import com.fenveno.playbackview.DateHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The playback jobs, through the activity, on phone files and on the camera. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
	/** The card photos' time: 5 Mar 2024, 12:00:00 here (even seconds, as the camera's time code keeps). */
	private static final long CAMERA_TIME = new java.util.GregorianCalendar(2024, 2, 5, 12, 0, 0).getTimeInMillis();
	/**
	 * Set only by connectCamera, so it stays null in tests that never connect, and launch passes
	 * that null on.
	 */
	private AofCamManager mCamera;
	/**
	 * Set by launch; tearDown shuts it down only when a test has launched.
	 */
	private ActivityController<AofPlaybackActivity> mController;
	private AofPlaybackActivity mActivity;
	/**
	 * Temporary card folder; tests compare downloaded sizes against it and check that deleted
	 * files are gone from it.
	 */
	private File mCard;

	/**
	 * Runs before every test, so each activity finds an existing media folder with the media read
	 * permissions already granted.
	 */
	@Before
	public void setUp() throws Exception {
		// FileProvider keeps the roots it read first, and each test here has its own external storage folder
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		// Set before any activity reads external storage during setup.
		ShadowEnvironment.setIsExternalStorageLegacy(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_VIDEO);
		// Created here so phonePhoto can write into it before launch; mkdirs simply returns false
		// when the folder already exists.
		new File(AofPlaybackActivity.GetMediaRoot()).mkdirs();
	}

	@After
	public void tearDown() {
		// Follows the lifecycle order pause, stop, destroy, then stops the device so no connection
		// outlives the test.
		if (mController != null) mController.pause().stop().destroy();
		AofCamDevice.stop();
		// A static field outlives the activity instance, so it is reset here to keep one test's
		// manager out of the next.
		AofPlaybackActivity.mCamManager = null;
	}

	/** The camera stand-in on 127.0.0.1 with two photos on its card, connected. */
	private void connectCamera() throws Exception {
		// Fresh per call, so files deleted by one test never reach another.
		mCard = Files.createTempDirectory("card").toFile();
		for (String name : new String[]{"AOF_0001.JPG", "AOF_0002.JPG"}) {
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
			try (FileOutputStream o = new FileOutputStream(new File(mCard, name))) {
				b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
			}
			// Every card file gets the same day and time, so both land under one date key; the
			// download test checks time_code against this value.
			new File(mCard, name).setLastModified(CAMERA_TIME);
		}
		System.setProperty("aofcam.card.dir", mCard.getPath());
		// Both ports are set to "0" before AofCamDevice.start reads its settings.
		System.setProperty("aofcam.http.port", "0");
		System.setProperty("aofcam.media.port", "0");
		AofCamDevice.start();
		mCamera = new AofCamManager(RuntimeEnvironment.getApplication());
		mCamera.Aof_Connect();
		// Returns only after boot has finished, or fails through waitFor's assertion.
		waitFor(mCamera::Aof_CameraIsBootupFinish);
	}

	private void launch() {
		((Aof_Application) RuntimeEnvironment.getApplication()).Aof_SetCamManager(mCamera);
		// The manager must already be on the application here, because setup runs create, start
		// and resume in one call.
		mController = Robolectric.buildActivity(AofPlaybackActivity.class).setup();
		mActivity = mController.get();
		// Runs the main-thread work that setup posted, such as the first list load.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 200 times with 25 ms sleeps, about 5 s in all, idling the main looper each round
	 * so posted callbacks can set the condition; the final assertTrue fails the test if it never
	 * became true.
	 */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private File phonePhoto(String name) throws Exception {
		File f = new File(AofPlaybackActivity.GetMediaRoot(), name);
		// Writes the same three bytes whatever the name, so tests can only compare bytes, not
		// decode an image or movie.
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[]{1, 2, 3}); }
		return f;
	}

	/**
	 * Returns null when the layout has no view with that id.
	 */
	private View index(int id) { return mActivity.findViewById(id); }

	/** What the receiving app reads through the uri it is handed, which is a content uri (a file uri fails on Android 7 and later). */
	private byte[] shared(android.net.Uri u) throws Exception {
		assertEquals("content", u.getScheme());
		try (java.io.InputStream in = mActivity.getContentResolver().openInputStream(u)) { return in.readAllBytes(); }
	}

	/**
	 * Takes the first item of the earliest date group; an empty map makes firstEntry return null,
	 * and this throws.
	 */
	private static AofMediaInfo first(TreeMap<DateHolder, ArrayList<AofMediaInfo>> map) {
		return map.firstEntry().getValue().get(0);
	}

	@Test
	public void indexShowsPhoneFilesByDateOrNoContents() throws Exception {
		launch();
		// With an empty media folder, the no-contents layout shows.
		assertEquals(View.VISIBLE, index(R.id.nocontents_layout).getVisibility());
		// Destroyed before the file is written, so the second launch starts a new scan.
		mController.pause().stop().destroy();

		phonePhoto("A.JPG");
		launch();
		assertEquals(View.GONE, index(R.id.nocontents_layout).getVisibility());
		ListView list = (ListView) index(R.id.thumbnailList);
		// Subtracts header and footer rows so only the one date row of A.JPG is counted.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(3, mActivity.IAof_GetDBDataCount(101, null) + mActivity.IAof_GetDBDataCount(102, null)
				+ mActivity.IAof_GetDBDataCount(105, null));
	}

	@Test
	public void indexSwitchesToTheCameraListAndBack() throws Exception {
		phonePhoto("A.JPG");
		connectCamera();
		launch();
		// The camera list loads in the background, so both card files must be counted before
		// switching.
		waitFor(() -> mActivity.IAof_GetTotalCameraFileCount() == 2);
		index(R.id.wifiCamera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.IAof_IsCameraSelected());
		assertEquals(View.VISIBLE, index(R.id.download).getVisibility());
		assertEquals(2, mActivity.IAof_GetDBDataCount(106, mActivity.IAof_GetMacName()));
		index(R.id.smartDevice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mActivity.IAof_IsCameraSelected());
		assertEquals(View.GONE, index(R.id.download).getVisibility());
	}

	@Test
	public void downloadPutsCameraFilesIntoThePhoneFolderAndDatabase() throws Exception {
		// Runs every AsyncTask right away on the calling thread instead of a pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // screennails are remade at once
		connectCamera();
		launch();
		waitFor(() -> mActivity.IAof_GetTotalCameraFileCount() == 2);
		AofMediaInfo photo = first(mActivity.IAof_getMediaFilesDSC());
		// The action is set before the files are handed over, because the same assign call is used
		// for both DOWNLOAD and SHARE below.
		mActivity.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.DOWNLOAD);
		mActivity.IAof_AssignSelectedFilesToDownload(new ArrayList<>(Collections.singletonList(photo)));
		assertEquals(View.VISIBLE, index(R.id.playback_download_layout).getVisibility());
		waitFor(() -> mActivity.IAof_GetDownloadCountFinish() == 1);
		assertEquals(1, mActivity.IAof_GetDownloadCountSuccess());
		File got = new File(photo.getFilePath());
		// Equal lengths show the whole card file was copied.
		assertEquals(new File(mCard, got.getName()).length(), got.length());
		assertNotNull(mActivity.IAof_GetLocalRawData(photo.getFilePath()));
		assertEquals(View.GONE, index(R.id.playback_download_layout).getVisibility());

		// its screennail remade, the phone file stays under the camera's day
		mActivity.IAof_getMediaFilesLocal("");
		shadowOf(Looper.getMainLooper()).idle();
		// The first entry of category 105 must point at a screennail file that exists.
		assertTrue(new File(mActivity.IAof_GetDBData(105, 0, null).local_path).exists());
		assertEquals(CAMERA_TIME, mActivity.IAof_GetLocalRawData(photo.getFilePath()).time_code);

		// a download to share shares that file alone
		AofMediaInfo other = mActivity.IAof_getMediaFilesDSC().firstEntry().getValue().get(1);
		mActivity.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.SHARE);
		mActivity.IAof_AssignSelectedFilesToDownload(new ArrayList<>(Collections.singletonList(other)));
		// The notice layout appears only once the share download has finished.
		waitFor(() -> mActivity.findViewById(R.id.notice_layout) != null);
		mActivity.IAof_OptionShare();
		// The started activity is a chooser; the real send intent sits in its EXTRA_INTENT.
		Intent send = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(Files.readAllBytes(new File(other.getFilePath()).toPath()), shared(send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void cancelDialogPausesThenCancelsTheDownload() throws Exception {
		launch();
		mActivity.findViewById(R.id.playback_download_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dlg = (DialogFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag(com.fenveno.playback.frg_imageview.AofFrg_CancelDownloadDlg.TAG_FRAGMENT_INDEX);
		// Opening the dialog pauses the download before the user chooses.
		assertTrue(mActivity.IAof_GetDownloadPause());
		((android.app.AlertDialog) dlg.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.IAof_GetDownloadCancel());
		// Confirming sets cancel and clears pause.
		assertFalse(mActivity.IAof_GetDownloadPause());
	}

	@Test
	public void deleteRemovesPhoneFilesAndCameraFiles() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // no screennail is remade after the delete
		// Named like a card file, so the phone copy and the camera's file share a name.
		File a = phonePhoto("AOF_0001.JPG");
		connectCamera();
		launch();
		waitFor(() -> mActivity.IAof_GetTotalCameraFileCount() == 2);
		AofMediaInfo phone = first(mActivity.IAof_getMediaFilesLocal(""));
		// The first argument is false for this item from the phone list and true for the camera
		// item below.
		mActivity.IAof_AssignSelectedFilesToDelete(false, new ArrayList<>(Collections.singletonList(phone)));
		mActivity.IAof_Delete_YesClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.exists());
		assertEquals(0, mActivity.IAof_GetDBDataCount(105, null));
		// the phone copy goes, the camera's file stays listed
		assertEquals(2, mActivity.IAof_GetDBDataCount(106, mActivity.IAof_GetMacName()));

		AofMediaInfo cam = first(mActivity.IAof_getMediaFilesDSC());
		mActivity.IAof_AssignSelectedFilesToDelete(true, new ArrayList<>(Collections.singletonList(cam)));
		mActivity.IAof_Delete_YesClick();
		// The camera delete finishes in the background, so the count is polled until it drops from
		// 2 to 1 before the card folder is checked.
		waitFor(() -> mActivity.IAof_GetDBDataCount(106, mActivity.IAof_GetMacName()) == 1);
		assertFalse(new File(mCard, new File(cam.getFilePath()).getName()).exists());
	}

	@Test
	public void shareShowsTheNoticeThenSendsTheFiles() throws Exception {
		File a = phonePhoto("A.JPG");
		launch();
		// The grid inside the list is built after loading, so the test waits for it first.
		waitFor(() -> find(index(R.id.thumbnailList), GridView.class) != null);
		GridView g = find(index(R.id.thumbnailList), GridView.class);
		// A long click on the first item starts the selection that the share button acts on.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		index(R.id.share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(mActivity.findViewById(R.id.notice_layout));
		mActivity.IAof_OptionShare();
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(Files.readAllBytes(a.toPath()), shared(send.getParcelableExtra(Intent.EXTRA_STREAM)));
		// back on the index, the selection has ended
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, index(R.id.contextualActionBar).getVisibility());
	}

	@Test
	public void phoneMovieGoesToAnOutsidePlayerThroughAContentUri() throws Exception {
		// A .MOV name on three plain bytes; only the bytes read back through the uri are compared.
		File m = phonePhoto("A.MOV");
		launch();
		mActivity.IAof_Call3rdParty(m.getPath());
		Intent view = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertArrayEquals(Files.readAllBytes(m.toPath()), shared(view.getData()));
	}

	@Test
	public void slideMenuRequestsKeepDownloadSizeAndGSensorAndShowAbout() throws Exception {
		connectCamera();
		launch();
		Bundle in = new Bundle();
		// The same Bundle is reused below, so it still holds this size when the g-sensor flag is
		// added.
		in.putInt("aofFrg.paravalue.dlsize", 1);
		// The first call hands the bundle in and the next call returns a bundle that is read back.
		mActivity.request_ActivityToDo(0x8FFFFFF0, in, null);
		assertEquals(1, mActivity.request_ActivityToDo(0x8FFFFFE0, null, null).getInt("aofFrg.paravalue.dlsize"));
		assertTrue(mActivity.IAof_IsSmallDLSizeApplied());
		in.putBoolean("aoFrg.pb.key.para.value.gsensor.setting", false);
		mActivity.request_ActivityToDo(0x8FFFFFDB, in, null);
		// The default is true, so a missing key also fails assertFalse.
		assertFalse(mActivity.request_ActivityToDo(0x8FFFFFDA, null, null).getBoolean("aoFrg.pb.key.para.value.gsensor.setting", true));
		// Shows the about dialog, whose firmware line must match the manager's version in the
		// string format.
		mActivity.request_ActivityToDo(0x800000AA, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment about = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("AofFrg_AboutUI_new");
		assertEquals(mActivity.getString(R.string.aof_about_fw_version, mCamera.Aof_getFWVersion()),
				((TextView) about.getView().findViewById(R.id.pixproapp_about_fw_version)).getText().toString());
	}

	@Test
	public void cameraLostShowsWifiButtonAndBackGoesToLiveView() throws Exception {
		connectCamera();
		launch();
		waitFor(() -> mActivity.IAof_GetTotalCameraFileCount() == 2);
		AofCamDevice.stop();
		// Advances the looper clock by 3 s so delayed checks notice the lost connection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, index(R.id.fab_Jump2WiFiSettings).getVisibility());
		assertFalse(index(R.id.wifiCamera).isEnabled());
		AofCamDevice.start();
		mCamera.Aof_Connect();
		// The device is started again and the same manager reconnects before the button is
		// expected to hide.
		waitFor(mCamera::Aof_CameraIsActived);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals(View.VISIBLE, index(R.id.fab_Jump2WiFiSettings).getVisibility());

		// Back from playback starts the live view class named below and finishes this activity.
		mActivity.onBackPressed();
		Intent live = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("com.fenveno.pixproapp_common_liveview.AofRemoteLiveViewBase", live.getComponent().getClassName());
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void openingACameraItemFetchesItsScreennailFirst() throws Exception {
		connectCamera();
		launch();
		waitFor(() -> mActivity.IAof_GetTotalCameraFileCount() == 2);
		// Selects the camera list so the index and screennail calls below work on camera items.
		mActivity.IAof_SetCameraSelected(true);
		AofMediaInfo photo = mActivity.IAof_getMediaFilesDSC().firstEntry().getValue().get(1);
		int i = mActivity.IAof_QueryMediaInfo(photo, false);
		// The index returned by the query must lead back to the same item in the first date group.
		assertEquals(photo, mActivity.IAof_getMediaFilesDSC().firstEntry().getValue().get(i));
		mActivity.IAof_DLScnFromCamera(i);
		String scn = mActivity.IAof_GetDBData(106, i, mActivity.IAof_GetMacName()).local_path;
		// The screennail arrives in the background and is polled by its local path.
		waitFor(() -> mActivity.IAof_GetScnData(true, scn) != null);
		assertTrue(new File(scn).exists());
		// 62000 ms is 62 s, which is 0 hours, 1 minute and 2 seconds, or "00:01:02".
		assertEquals("00:01:02", mActivity.IAof_ConvertTimeToHHMMSS(62000));
	}
}
