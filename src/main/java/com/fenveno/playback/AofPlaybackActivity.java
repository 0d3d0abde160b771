/*
 * Runs the playback screen as the hub between its fragments, a SQLite table of media rows, an
 * in-memory bitmap cache and the HFSDownload worker. The index asks for phone or camera lists,
 * which are read from the table and grouped by day. Missing phone thumbnails start AofRegenFile
 * tasks, while missing camera thumbnails are queued to HFSDownload and waited for on a latch.
 * Download, delete and listing results come back through the iAof_HFSDownload callbacks, which
 * rewrite rows and post UI work to the main-thread handler. A selection for download, delete or
 * share is first stored by an IAof_Assign method and then acted on by a later confirm call.
 */
package com.fenveno.playback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ao.sp360.R;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofbase.Aof_BaseActivity;
import com.fenveno.mediamgr.AofMediaInfo;
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;
import com.fenveno.pixproapp_common_liveview.IRequest_FragmentToDo;
import com.fenveno.pixproapp_common_liveview.frg_about.AofFrg_AboutUI;
import com.fenveno.pixproapp_common_liveview.frg_about.IActivityNotification;
import com.fenveno.playback.frg_imageview.AofFrg_CancelDownloadDlg;
import com.fenveno.playback.frg_indexview.AofFrg_IndexViewer;
import com.fenveno.playback.frg_noticeview.AofFrg_SharingNoticeViewer;
import com.fenveno.playbackview.AofMediaFiles;
import com.fenveno.playbackview.DateHolder;
import com.fenveno.utility.ScopedStorageUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The playback screen: shows the index of phone or camera media and its share notice, owns the
 * media database, the thumbnail cache and the camera download thread (HFSDownload).
 * Phone media are the DB's 101 (thm) / 105 (scn) / 102 (raw) rows; camera media are 106 rows of the
 * current camera's listing, 205 rows for their downloaded screennails.
 */
public class AofPlaybackActivity extends Aof_BaseActivity implements iAof_Playback, HFSDownload.iAof_HFSDownload,
		FTPDownload.iAof_HFSDownload, IRequest_ActivityToDo, AofFrg_AboutUI.IAbout_Callback {
	private static final String LOG_TAG = "[Comm]AofPlaybackActivity";

	/**
	 * Tells which multi-select action the index is in. RawFinished opens the share notice instead
	 * of a toast only in SHARE. Leaving the share notice or finishing a delete resets it to NONE.
	 */
	public enum ActionItemSelected { NONE, LONG_PRESS, DOWNLOAD, DELETE, SHARE }
	public enum ActionVRShareSelected { SCREEN, TOSHARE }

	/**
	 * Static, so other code can reach the camera manager. onCreate and onStart copy it from the
	 * base activity's mCamManager_Base. Null means there is no camera session, which most camera
	 * queries here turn into 0, false or null.
	 */
	public static AofCamManager mCamManager = null;

	/**
	 * Row location codes stored in loc_type. One phone file gets three rows that share
	 * raw_local_path, so a query by raw path plus a code picks its thm, scn or raw row.
	 */
	public static final int LOC_PHONE_THM = 101, LOC_PHONE_RAW = 102, LOC_PHONE_SCN = 105;
	public static final int LOC_CAMERA = 106, LOC_CAMERA_SCN = 205;
	private static final String PREFS = "aof_playback";
	private static final String KEY_DLSIZE = "aofFrg.paravalue.dlsize";
	private static final String KEY_GSENSOR = "aoFrg.pb.key.para.value.gsensor.setting";
	/**
	 * Fragment tags, each a single bit. mCurrentFragment and mPreviousFragment hold one of them,
	 * and 0 means nothing has been shown yet.
	 */
	public static final long FRG_INDEX = 2L, FRG_IMAGE = 4L, FRG_VIDEO = 32L, FRG_NOTICE = 64L, FRG_VRSHARE = 256L;
	/** The viewers' classes (another part of the app), created by name. */
	private static final String CLS_IMAGE = "com.fenveno.playback.frg_imageview.AofFrg_ImageViewer";
	private static final String CLS_VIDEO = "com.fenveno.playback.frg_imageview.AofFrg_VideoPlayer";
	private static final String CLS_VRSHARE = "com.fenveno.playback.frg_imageview.AofFrg_VRShare";
	/**
	 * Tag of the headless DownloadCancelTarget, looked up so that only one is added however often
	 * the cancel dialog opens.
	 */
	private static final String TAG_CANCEL_TARGET = "aof.playback.download";

	/**
	 * Main-thread handler. Callbacks from download and worker threads post their UI changes
	 * through it, and it also drives the 2 s camera watch.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DBSQLiteHelper mDB;
	private HFSDownload mHFS;
	private LruCache<String, Bitmap> mMemCache;
	/**
	 * Latches of threads blocked in WaitForCameraThm, keyed by local thumbnail path. The map is
	 * guarded by its own monitor because the downloader releases latches from another thread.
	 */
	private final Map<String, CountDownLatch> mThmWaits = new HashMap<>();
	/** Regeneration tasks by raw path; a finished one stays so a file that cannot be made is not retried. */
	private final Map<String, AofRegenFile> mRegens = new HashMap<>();
	/**
	 * Fragments registered through registLVCallBack, kept free of duplicates.
	 */
	private final ArrayList<IRequest_FragmentToDo> mFragmentCallbacks = new ArrayList<>();

	private AofFrg_IndexViewer mIndexViewer;
	private AofFrg_SharingNoticeViewer mNoticeViewer;
	/**
	 * mPreviousFragment starts at FRG_INDEX, so going back before any switch lands on the index.
	 */
	private long mCurrentFragment = 0, mPreviousFragment = FRG_INDEX;
	private ProgressBar mLoading, mDownloadProgress;
	private View mDownloadLayout;
	private TextView mDownloadText;

	private ActionItemSelected mActionItemSelected = ActionItemSelected.NONE;
	private ActionVRShareSelected mActionVRShareSelected = ActionVRShareSelected.SCREEN;
	private ArrayList<AofMediaInfo> mShareFiles = new ArrayList<>();
	private ArrayList<AofMediaInfo> mDownloadedFiles = new ArrayList<>();
	private ArrayList<AofMediaInfo> mDeleteFiles = new ArrayList<>();
	private ArrayList<FileTable> mDeleteRows = new ArrayList<>();
	private ArrayList<AofMediaInfo> mVRShareFiles = new ArrayList<>();
	private boolean mDeleteFromCamera;
	/**
	 * Camera deletes still waiting for a complete or fail callback; when it drops to 0 the delete
	 * ends.
	 */
	private int mDeletePending;

	/**
	 * Volatile because download and waiter threads read these flags. mPlaybackModeSet becomes true
	 * once a camera listing has been stored, and nothing here clears it.
	 */
	private volatile boolean mCameraSelected, mPbEnterPhoneMode, mPlaybackModeSet;
	private volatile boolean mDownloadCancel, mDownloadPause, mDownloading, mAppRestart;
	private boolean mDeleteCancel, mDeletePause, mWaitForFetchUpdatedIndex, mVRShareFromBackground;
	/**
	 * mLastLost is the camera-lost state seen on the previous watch tick, so a change can be told
	 * apart from a steady state.
	 */
	private boolean mViewMode = true, mLastLost;
	private int mDownloadTotal, mDownloadSuccess, mDownloadFail, mDownloadFinish, mTotalDownloadCount;
	private int mTotalCameraFileCount, mCurrentImagePhone, mCurrentImageCamera, mUnfoldMode, mVRShareType = 1;
	private int mEISMargin, mEISDepression, mCurrentVideoDuration, mCameraModelSeries = 6;
	private float mAspectRatio = 1f, mScaleFactor = 1f;
	private FileTable mFileTable;
	/**
	 * Lowercased camera MAC, empty when there is no camera. It scopes camera rows and names the
	 * camera cache folder.
	 */
	private String mMac = "";

	/**
	 * Polls the connection every 2 s while the activity is started: onStart posts it, each run
	 * reposts itself, and onStop removes it.
	 */
	private final Runnable mCameraWatch = new Runnable() {
		@Override
		public void run() {
			IAo_CheckFABShownStatus();
			mHandler.postDelayed(this, 2000);
		}
	};

	// ------------------------------------------------------------------ life cycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means the system recreated the activity.
		mAppRestart = savedInstanceState != null;
		mCamManager = mCamManager_Base;
		setContentView(R.layout.playback_main);
		mLoading = findViewById(R.id.playback_loading);
		mDownloadLayout = findViewById(R.id.playback_download_layout);
		mDownloadProgress = findViewById(R.id.playback_download_progress);
		mDownloadText = findViewById(R.id.playback_download_text);
		findViewById(R.id.playback_download_cancel).setOnClickListener(v -> ShowCancelDownloadDialog());
		// The cache budget is an eighth of the heap limit in bytes, and sizeOf counts each
		// bitmap's bytes. For example, a 256 MB limit allows 32 MB of bitmaps before the least
		// recently used ones are dropped.
		mMemCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap b) { return b.getByteCount(); }
		};
		// The database must exist before the first fragment switch, since the index queries it
		// when it loads.
		InitDataBase();
		if (mCamManager != null) {
			String mac = mCamManager.Aof_getMacName();
			mMac = mac == null ? "" : mac.toLowerCase(Locale.ENGLISH);
			String model = mCamManager.Aof_getModelName();
			// Two model names map to series 1; every other model, and the no-camera case, keep 6.
			// HFSDownload receives the same value right after.
			mCameraModelSeries = "DV136".equals(model) || "DV138".equals(model) ? 1 : 6;
		}
		mHFS = new HFSDownload(getApplicationContext(), this);
		mHFS.syncCameraModel(mCameraModelSeries);
		// On recreation the index fragment found by its tag is reused instead of building a second
		// one.
		IAof_SwitchFragment(FRG_INDEX);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mCamManager == null) mCamManager = mCamManager_Base;
		// Fetches the listing only while mPlaybackModeSet is false, so returning from another
		// screen after a listing was stored does not fetch again.
		if (IAof_GetDeviceCount() > 0 && !mPlaybackModeSet) FetchCameraList();
		mHandler.postDelayed(mCameraWatch, 2000);
	}

	@Override
	protected void onStop() {
		mHandler.removeCallbacks(mCameraWatch);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The download thread is stopped before the database that its callbacks write through is
		// closed.
		mHFS.StopHttpDownloadTask();
		mDB.CloseDB();
		mDB.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// On the index, back first closes the drawer, then ends multi-selection, and only then
		// leaves for the live view. Any other viewer returns to the index, not to
		// mPreviousFragment.
		if (mIndexViewer != null && mCurrentFragment == FRG_INDEX) {
			if (mIndexViewer.mIsOpenMenu) { mIndexViewer.closeDrawer(); return; }
			if (mActionItemSelected != ActionItemSelected.NONE) { mIndexViewer.clearMultiChoiceMode(); return; }
			IAof_EnterLiveView();
			return;
		}
		IAof_SwitchFragment(FRG_INDEX);
	}

	private void InitDataBase() {
		// With scoped storage the helper gets an empty folder. Otherwise the database lives in a
		// hidden .Database folder under the media root, which is created first.
		if (AoScopedStorage.getAndroidVersion()) {
			mDB = new DBSQLiteHelper(this, "");
		} else {
			String dir = GetMediaRoot() + "/.Database";
			CreateDirIfNotExists(dir);
			mDB = new DBSQLiteHelper(this, dir + "/");
		}
		mDB.CreateFileTableIfNotExists();
	}

	/** Folder of the phone's media (raw files). */
	public static String GetMediaRoot() {
		// On scoped storage the media folder sits under DCIM; otherwise it sits directly under
		// external storage.
		String ext = Environment.getExternalStorageDirectory().getPath();
		return AoScopedStorage.getAndroidVersion() ? ext + "/" + Environment.DIRECTORY_DCIM + AofCopyOldAppImages.New_Dir_Media
				: ext + AofCopyOldAppImages.New_Dir_Media;
	}

	/** Folder of the thumbnail/screennail files (plain files on every Android version). */
	private String GetCacheRoot() {
		// With scoped storage the nail files move to app-private storage; older versions keep them
		// beside the media.
		return AoScopedStorage.getAndroidVersion() ? getFilesDir().getPath() : GetMediaRoot();
	}

	private String CameraCacheDir() {
		// Colons are dropped from the MAC, so "aa:bb:cc:dd:ee:ff" gives ".Camera/aabbccddeeff".
		// Without a MAC every camera shares ".Camera/camera". The folder is created on every call.
		String d = GetCacheRoot() + "/.Camera/" + (mMac.isEmpty() ? "camera" : mMac.replace(":", ""));
		CreateDirIfNotExists(d);
		return d;
	}

	// ------------------------------------------------------------------ static file helpers

	public static String GetFileName_inFullPath(String fullPath) {
		// Returns the text after the last slash. A path without a slash comes back whole, because
		// lastIndexOf gives -1.
		return fullPath.substring(fullPath.lastIndexOf('/') + 1);
	}

	public static String GetDir_inFullPath(String filePath) {
		return AofPlaybackUtility.GetDir_inFullPath(filePath);
	}

	public static String ReplaceExtName(String filename, String newExtWithDot) {
		// Only the last dot counts: "clip.001.MP4" with ".thm" gives "clip.001.thm". A name
		// without a dot just gets the extension appended.
		int dot = filename.lastIndexOf('.');
		return (dot < 0 ? filename : filename.substring(0, dot)) + newExtWithDot;
	}

	public static boolean IsVideoFile(String path) { return AofPlaybackUtility.IsVideoFile(path); }

	/**
	 * Uses contains, not endsWith, so any path holding ".thm" anywhere, in any letter case,
	 * matches.
	 */
	public static boolean IsThmFile(String path) { return path.toLowerCase(Locale.ENGLISH).contains(".thm"); }

	public static boolean IsScnFile(String path) { return path.toLowerCase(Locale.ENGLISH).contains(".scn"); }

	public static boolean CreateDirIfNotExists(String path) { return AofCopyOldAppImages.CreateDirIfNotExists(path); }

	/** Prefixes the file-name part with "aofvideo" (isVideo) or "aofjpg", unless it already has one. */
	public static String AddPrefix2Filename(String pathOrName, boolean isVideo) {
		String name = GetFileName_inFullPath(pathOrName);
		// Checking both prefixes makes a second call return the path unchanged. For example,
		// "/d/IMG_1.scn" with isVideo false becomes "/d/aofjpgIMG_1.scn".
		if (name.startsWith("aofvideo") || name.startsWith("aofjpg")) return pathOrName;
		return pathOrName.substring(0, pathOrName.length() - name.length()) + (isVideo ? "aofvideo" : "aofjpg") + name;
	}

	public static void FileCopy(String src, String dst) throws IOException {
		// try-with-resources closes both streams even when a read or write throws; the IOException
		// then reaches the caller. An existing destination file is overwritten.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		}
	}

	/**
	 * Null gives false instead of an exception; false also covers a file that was not there.
	 */
	public static boolean DeleteFile(String path) { return path != null && new File(path).delete(); }

	public static void writeBitmapToFile(String path, Bitmap bmp) {
		try (OutputStream out = new FileOutputStream(path)) {
			// Always writes JPEG at quality 90, whatever the path's extension. Errors are only
			// logged, so callers cannot tell that a write failed.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Log.e(LOG_TAG, "writeBitmapToFile " + path + ": " + e);
		}
	}

	public Bitmap IAo_GetBadImage() {
		// A grey 160x120 placeholder, created anew on each call.
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.DKGRAY);
		return b;
	}

	// ------------------------------------------------------------------ fragments

	@Override
	public void IAof_SwitchFragment(long tag) {
		// Fragment transactions must run on the main thread, so calls from worker threads repost
		// themselves there.
		if (Looper.myLooper() != Looper.getMainLooper()) { mHandler.post(() -> IAof_SwitchFragment(tag)); return; }
		// commit() throws once state is saved, so switches after onSaveInstanceState are dropped,
		// not queued.
		if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
		Fragment f;
		String name;
		if (tag == FRG_INDEX) {
			if (mIndexViewer == null) mIndexViewer = (AofFrg_IndexViewer) getSupportFragmentManager().findFragmentByTag(AofFrg_IndexViewer.TAG_FRAGMENT_INDEX);
			if (mIndexViewer == null) mIndexViewer = new AofFrg_IndexViewer();
			f = mIndexViewer;
			name = AofFrg_IndexViewer.TAG_FRAGMENT_INDEX;
		} else if (tag == FRG_NOTICE) {
			// The notice viewer is built new on every switch, unlike the reused index.
			mNoticeViewer = new AofFrg_SharingNoticeViewer();
			f = mNoticeViewer;
			name = AofFrg_SharingNoticeViewer.TAG_FRAGMENT_INDEX;
		} else {
			// The remaining viewers are created by class name through the FragmentFactory. An
			// unknown tag, or a class that fails to load, leaves the current fragment and the
			// history untouched.
			name = tag == FRG_IMAGE ? CLS_IMAGE : tag == FRG_VIDEO ? CLS_VIDEO : tag == FRG_VRSHARE ? CLS_VRSHARE : null;
			if (name == null) return;
			try {
				f = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
			} catch (Exception e) {
				Log.e(LOG_TAG, "viewer not available: " + name);
				return;
			}
		}
		// History holds one step. Switching to the current tag again keeps the older previous tag,
		// and the very first switch records FRG_INDEX instead of 0.
		if (tag != mCurrentFragment) mPreviousFragment = mCurrentFragment == 0 ? FRG_INDEX : mCurrentFragment;
		mCurrentFragment = tag;
		// The fragment is tagged with the name chosen above, which is how
		// IAof_Remove_AofFrg_VidoPlayer and IAof_InitNoticeView find the viewers later.
		getSupportFragmentManager().beginTransaction().replace(R.id.playback_container, f, name).commit();
	}

	/** Rebuilds the index from the current data (its list loads in onResume). */
	private void RefreshIndex() {
		if (Looper.myLooper() != Looper.getMainLooper()) { mHandler.post(this::RefreshIndex); return; }
		FragmentManager fm = getSupportFragmentManager();
		if (mIndexViewer == null || !mIndexViewer.isAdded() || fm.isStateSaved()) return;
		// Detaching and reattaching destroys and recreates the index's view, so its lifecycle runs
		// again. commitNow makes both steps finish before the method returns.
		fm.beginTransaction().detach(mIndexViewer).commitNow();
		fm.beginTransaction().attach(mIndexViewer).commitNow();
	}

	@Override
	public void IAof_GoBackPreviousFragment() { IAof_SwitchFragment(mPreviousFragment); }

	/**
	 * Unlike IAof_GoBackPreviousFragment, this always goes to the image viewer.
	 */
	public void GoBackPreviousFragment() { IAof_SwitchFragment(FRG_IMAGE); }

	@Override
	public void IAof_Remove_AofFrg_VidoPlayer() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(CLS_VIDEO);
		// commitAllowingStateLoss lets the removal happen even after state was saved.
		if (f != null) getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
	}

	@Override
	public void IAof_EnterLiveView() {
		// Downloads and regeneration tasks stop before leaving. The new task clears this one, so
		// this activity finishes and its database closes in onDestroy.
		mHFS.StopHttpDownloadTask();
		cancelRegen();
		Intent i = new Intent().setClassName(this, "com.fenveno.pixproapp_common_liveview.AofRemoteLiveViewBase");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	// ------------------------------------------------------------------ media lists

	public TreeMap<DateHolder, ArrayList<AofMediaInfo>> IAof_getMediaFilesLocal(String filter) {
		// Only without scoped storage is the media folder scanned for files added outside the app.
		if (!AoScopedStorage.getAndroidVersion()) AddUnknownPhoneFiles();
		// Lists the scn rows of every MAC (null), one per phone file, then starts regeneration for
		// entries whose thumbnail or screennail is missing.
		TreeMap<DateHolder, ArrayList<AofMediaInfo>> map = GroupByDate(mDB.GetFileTableList(LOC_PHONE_SCN, null), false);
		IAof_RegenIfLocalThmScnAbsent(map);
		return map;
	}

	public TreeMap<DateHolder, ArrayList<AofMediaInfo>> IAof_getMediaFilesDSC() {
		// Camera rows of the current MAC only, grouped with camera paths: each thumbnail sits
		// beside its row's screennail path.
		return GroupByDate(mDB.GetFileTableList(LOC_CAMERA, mMac), true);
	}

	/** Rows (already newest first) grouped by their day, in the same order. */
	TreeMap<DateHolder, ArrayList<AofMediaInfo>> GroupByDate(ArrayList<FileTable> rows, boolean camera) {
		TreeMap<DateHolder, ArrayList<AofMediaInfo>> map = new TreeMap<>();
		// Each row becomes one entry. Its day key gets a list on first use, and later rows of the
		// same day append to it, so row order is kept within a day.
		for (FileTable t : rows) {
			AofMediaInfo info = new AofMediaInfo();
			info.setFilePath(t.raw_local_path);
			// Phone entries look up their thm row, so a file without one gets a null thumb path
			// and is later picked up by regeneration.
			info.setThumbPath(camera ? ReplaceExtName(t.local_path, ".thm") : ThmPathOf(t));
			info.setMac(t.mac);
			info.setFromCamera(camera);
			info.setTimeCode(t.time_code);
			info.setMediaType(t.is_video == 1 ? AofMediaInfo.MEDIA_TYPE_VIDEO : AofMediaInfo.MEDIA_TYPE_PHOTO);
			// video_time is stored in seconds; for example, 75 gives "00:01:15".
			if (t.is_video == 1) info.setVideoDuration(IAof_ConvertTimeToHHMMSS(t.video_time * 1000L));
			DateHolder key = new DateHolder(t.time_code);
			ArrayList<AofMediaInfo> l = map.get(key);
			if (l == null) map.put(key, l = new ArrayList<>());
			l.add(info);
		}
		return map;
	}

	private String ThmPathOf(FileTable scnRow) {
		// Thm and scn rows of one file share raw_local_path, which serves as the join key.
		FileTable thm = mDB.GetFileTable(LOC_PHONE_THM, "raw_local_path", scnRow.raw_local_path);
		return thm == null ? null : thm.local_path;
	}

	/** Photos and videos in the phone's media folder that have no rows yet get them. */
	private void AddUnknownPhoneFiles() {
		File[] files = new File(GetMediaRoot()).listFiles();
		if (files == null) return;
		for (File f : files) {
			String p = f.getPath(), lp = p.toLowerCase(Locale.ENGLISH);
			// Takes only plain files directly in the folder whose names end in .jpg, .mp4 or .mov,
			// in any letter case; subfolders are not scanned.
			if (f.isDirectory() || !(lp.endsWith(".jpg") || lp.endsWith(".mp4") || lp.endsWith(".mov"))) continue;
			// A raw row for the path marks the file as known, so each scan adds only new files.
			if (mDB.GetFileTable(LOC_PHONE_RAW, "raw_local_path", p) != null) continue;
			// Scanned files get an empty MAC, unfold mode -1 and their modification time as
			// capture time.
			AddPhoneRows(p, "", f.lastModified(), f.length(), 0, -1, 0, null);
		}
	}

	/** Inserts the thm/scn/raw rows of one phone file; returns its scn row. */
	private FileTable AddPhoneRows(String rawPath, String mac, long time, long size, int videoTimeSec, int unfold,
			int orientation, String createTime) {
		boolean video = IsVideoFile(rawPath);
		String name = GetFileName_inFullPath(rawPath);
		FileTable scn = null;
		// This order fixes the meaning of the index i: 0 is thm, 1 is scn and 2 is raw.
		int[] locs = {LOC_PHONE_THM, LOC_PHONE_SCN, LOC_PHONE_RAW};
		for (int i = 0; i < 3; i++) {
			FileTable t = new FileTable();
			t.loc_type = locs[i];
			// file_type is 1 for thm, 2 for scn, 3 for a photo raw and 4 for a video raw.
			t.file_type = i == 0 ? 1 : i == 1 ? 2 : video ? 4 : 3;
			// Only the raw row keeps the real name. The thm and scn rows get the prefixed name
			// with the new extension; for example, "MOV1.MP4" gives "aofvideoMOV1.thm".
			t.file_name = i == 2 ? name : AddPrefix2Filename(ReplaceExtName(name, i == 0 ? ".thm" : ".scn"), video);
			t.local_path = i == 2 ? rawPath : RegenPath(rawPath, mac, i == 0 ? ".thm" : ".scn");
			t.server_path = "";
			t.raw_local_path = rawPath;
			t.raw_server_path = "";
			t.date_time = createTime != null ? createTime : HttpFileInfo.ConvertMilliSecondTimeCodeToDate(time);
			t.time_code = time;
			t.size = size;
			t.is_video = video ? 1 : 0;
			t.video_time = videoTimeSec;
			// video_type is 1 for .mov, 2 for other videos and 0 for photos, the same rule the
			// camera listing uses.
			t.video_type = !video ? 0 : rawPath.toLowerCase(Locale.ENGLISH).contains(".mov") ? 1 : 2;
			t.file_exist = 1;
			t.unfold_mode = unfold;
			t.orientation = orientation;
			t.product_name = "";
			t.ssid = "";
			t.mac = mac == null ? "" : mac;
			// Builds a per-row key from code, MAC and raw path, lowercased. For example, a scanned
			// file gives "105__/sdcard/dcim/img.jpg" for its scn row.
			t.loc_mac_filename = (t.loc_type + "_" + t.mac + "_" + rawPath).toLowerCase(Locale.ENGLISH);
			// Download callbacks and the main thread both insert rows, so writes lock the helper.
			synchronized (mDB) {
				mDB.AddFileTable(t);
			}
			if (i == 1) scn = t;
		}
		return scn;
	}

	/** Where AofRegenFile writes a phone file's thumbnail (ext ".thm") or screennail (".scn"). */
	String RegenPath(String raw, String mac, String ext) {
		// The file name matches the file_name of the thm and scn rows.
		String name = AddPrefix2Filename(ReplaceExtName(GetFileName_inFullPath(raw), ext), IsVideoFile(raw));
		if (AoScopedStorage.getAndroidVersion()) return getFilesDir().getAbsolutePath() + "/phone/" + name;
		// Without scoped storage the nail files go under the raw file's folder, split by MAC and
		// by kind: ".thm" leads to a ".thmnail" folder and ".scn" to a ".scnnail" one.
		return GetDir_inFullPath(raw) + AofRegenFile.REGEN_DIR + "/." + mac + "/." + ext.substring(1) + "nail/.Phone/" + name;
	}

	public FileTable InsertDataForRegen(AofMediaInfo ami, int videoTimeSec, String videoCreateTime, int unfoldMode, int orientation) {
		File f = new File(ami.getFilePath());
		// a file with rows (a download keeps the camera's time) keeps their time and date
		FileTable old = mDB.GetFileTable(LOC_PHONE_SCN, "raw_local_path", ami.getFilePath());
		// Size always comes from the file as it is now. A missing file makes both lastModified and
		// length 0.
		return AddPhoneRows(ami.getFilePath(), ami.getMac(), old != null ? old.time_code : f.lastModified(), f.length(),
				videoTimeSec, unfoldMode, orientation, old != null ? old.date_time : videoCreateTime);
	}

	public void NotifyPhoneThumbnailList() {
		// While the camera list is shown the phone list is not on screen, so no rebuild is done.
		if (!mCameraSelected) RefreshIndex();
	}

	@Override
	public void IAof_RegenIfLocalThmScnAbsent(TreeMap<DateHolder, ArrayList<AofMediaInfo>> data) {
		for (ArrayList<AofMediaInfo> day : data.values()) {
			for (AofMediaInfo m : day) {
				String raw = m.getFilePath(), thm = m.getThumbPath();
				FileTable scn = mDB.GetFileTable(LOC_PHONE_SCN, "raw_local_path", raw);
				// A raw path with any recorded task (running, done or cancelled) is skipped.
				// Otherwise an entry is skipped only when its thm file, scn row and scn file all
				// exist.
				if (mRegens.containsKey(raw) || thm != null && new File(thm).exists() && scn != null
						&& new File(scn.local_path).exists()) continue;
				// Marks the entry as having its nails made by regeneration.
				m.setByRegen(true);
				// execute returns the started task itself, which is cast back so it can be kept in
				// mRegens.
				mRegens.put(raw, (AofRegenFile) new AofRegenFile(this).execute(m));
			}
		}
	}

	@Override
	public void cancelRegen() {
		// cancel returns false for a task that has already finished, so removeIf drops only the
		// tasks it stopped, and finished ones stay recorded.
		mRegens.values().removeIf(r -> r.cancel(true));
	}

	@Override
	public int IAof_QueryMediaInfo(AofMediaInfo info, boolean print) {
		// Searches the same list, in the same order, that IAof_GetDBData indexes, so the index
		// found can be passed back to it.
		ArrayList<FileTable> rows = mCameraSelected ? mDB.GetFileTableList(LOC_CAMERA, mMac)
				: mDB.GetFileTableList(LOC_PHONE_SCN, null);
		int index = -1;
		for (int i = 0; i < rows.size(); i++) {
			// The first match wins. No match leaves -1, which is also stored as the current image.
			if (rows.get(i).raw_local_path.equals(info.getFilePath())) { index = i; break; }
		}
		if (mCameraSelected) mCurrentImageCamera = index; else mCurrentImagePhone = index;
		if (print) Log.i(LOG_TAG, "QueryMediaInfo " + info + " -> " + index);
		return index;
	}

	// ------------------------------------------------------------------ thumbnails

	@Override
	public Bitmap IAof_GetThumbBitmap(AofMediaInfo info) {
		String thm = info.getThumbPath();
		// An existing thumbnail file is decoded at full size, with no caching here.
		if (thm != null && new File(thm).exists()) return BitmapFactory.decodeFile(thm);
		if (info.isFromCamera()) {
			FileTable row = mDB.GetFileTable(LOC_CAMERA, "raw_local_path", info.getFilePath());
			// A camera file with no matching row, or whose thumbnail did not arrive in time, gives
			// null. This call blocks the calling thread for up to 10 s.
			if (row == null || !WaitForCameraThm(row)) return null;
			return BitmapFactory.decodeFile(thm);
		}
		return null; // a phone file's thumbnail comes from its regeneration (IAof_RegenIfLocalThmScnAbsent)
	}

	/** Queues the row's thumbnail first in line and waits (loader thread) until it is downloaded. */
	private boolean WaitForCameraThm(FileTable row) {
		HttpFileInfo info = CameraFileInfo(row, 1);
		CountDownLatch latch = new CountDownLatch(1);
		synchronized (mThmWaits) {
			// The latch is registered before the job is queued, so even a quick completion finds
			// it.
			mThmWaits.put(info.fullpath_local_thm_camera, latch);
		}
		mHFS.StartHttpDownloadTask();
		mHFS.AddPriorityQueue(1, info);
		try {
			// True only when the latch is released within 10 s and the file really exists. A
			// release by the failure callback leaves no file, so the result is false.
			return latch.await(10, TimeUnit.SECONDS) && new File(info.fullpath_local_thm_camera).exists();
		} catch (InterruptedException e) {
			return false;
		} finally {
			synchronized (mThmWaits) {
				// The entry is removed however the wait ends, so a late callback finds nothing to
				// count down.
				mThmWaits.remove(info.fullpath_local_thm_camera);
			}
		}
	}

	private void ReleaseThmWait(HttpFileInfo info) {
		synchronized (mThmWaits) {
			CountDownLatch l = mThmWaits.get(info.fullpath_local_thm_camera);
			// A thumbnail that nobody waits for has no latch, and the call then does nothing.
			if (l != null) l.countDown();
		}
	}

	@Override
	public void IAof_addBitmapToMemoryCache(String key, Bitmap b) {
		// The first bitmap stored for a key wins; later ones are ignored rather than replacing it.
		if (key != null && b != null && mMemCache.get(key) == null) mMemCache.put(key, b);
	}

	@Override
	public Bitmap IAof_getBitmapFromMemCache(String key) { return key == null ? null : mMemCache.get(key); }

	@Override
	public Bitmap IAof_DecodeBitmap(String path, int viewWidth, int viewHeight) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image size.
			o.inJustDecodeBounds = true;
			AoScopedStorage.decode(path, this, o);
			o.inSampleSize = 1;
			// inSampleSize doubles while the next halving still covers the view in both
			// directions. For example, a 4000x3000 image for a 500x375 view goes 1, 2, 4, 8 and
			// stops there, since 4000/16 is below 500; it decodes at 500x375.
			while (o.outWidth / (o.inSampleSize * 2) >= viewWidth && o.outHeight / (o.inSampleSize * 2) >= viewHeight)
				o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			return AoScopedStorage.decode(path, this, o);
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ camera list and downloads

	private void FetchCameraList() {
		HttpFileInfo info = new HttpFileInfo();
		// Queues a job with action 8 and no paths at priority 1. onStart and IAo_Reconnect call
		// this; IAof_onHttpGetDSCFileList is where a listing gets stored and mPlaybackModeSet set.
		info.file_type4action = 8;
		mHFS.StartHttpDownloadTask();
		mHFS.AddPriorityQueue(1, info);
	}

	/** The HttpFileInfo of a camera row for a thm (1), scn (2) or raw (3/4) download, or a delete (action 0). */
	private HttpFileInfo CameraFileInfo(FileTable row, int type) {
		HttpFileInfo info = new HttpFileInfo();
		info.file_type4action = type;
		// Type 4 fetches the small-size variant by replacing "dcim" with "scn" in the server path;
		// IAof_onHttpDownloadComplete reverses this to find the row again.
		info.fullpath_server = type == 4 ? row.raw_server_path.replace("dcim", "scn") : row.raw_server_path;
		// Thumbnail and screennail paths, both server and local, come from swapping the extension,
		// so every job for a row carries all of its paths.
		info.fullpath_server_thm = ReplaceExtName(row.raw_server_path, ".thm");
		info.fullpath_server_scn = ReplaceExtName(row.raw_server_path, ".scn");
		info.fullpath_local_scn_camera = row.local_path;
		info.fullpath_local_thm_camera = ReplaceExtName(row.local_path, ".thm");
		info.fullpath_local_raw = row.raw_local_path;
		info.size = row.size;
		info.dcf_index = row.dcf_index;
		return info;
	}

	@Override
	public String IAof_GetFileListPath() { return CameraCacheDir() + "/filelist.xml"; }

	@Override
	public boolean IAof_onHttpSaveXMLFileList(String url) {
		HttpURLConnection c = null;
		try {
			// NO_PROXY connects directly rather than through any system proxy.
			c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			// A non-200 answer returns false without touching the saved list.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			// The listing overwrites filelist.xml in the current camera's cache folder.
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(IAof_GetFileListPath())) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "save list: " + e);
			return false;
		} finally {
			if (c != null) c.disconnect();
		}
	}

	@Override
	public void IAof_onHttpGetDSCFileList(ArrayList<AofMediaFiles> list) {
		// A null list changes nothing, and mPlaybackModeSet stays unset, so RunWhenPlaybackModeSet
		// waits out its full timeout.
		if (list == null) return;
		String dir = CameraCacheDir();
		synchronized (mDB) {
			// Every earlier 106 row of this MAC is deleted first, so the table mirrors only the
			// latest listing; 205 rows are kept.
			for (FileTable old : mDB.GetFileTableList(LOC_CAMERA, mMac)) mDB.DeleteFileTableByField("id", String.valueOf(old.id));
			for (AofMediaFiles m : list) {
				FileTable t = new FileTable();
				String name = m.getFileName();
				t.loc_type = LOC_CAMERA;
				t.file_type = IsVideoFile(name) ? 4 : 3;
				t.file_name = name;
				t.server_path = m.getFilePath();
				t.raw_server_path = m.getFilePath();
				// The camera file's screennail is cached as NAME.scn in the camera folder, and its
				// thumbnail beside it as NAME.thm.
				t.local_path = dir + "/" + ReplaceExtName(name, ".scn");
				// Downloads land in the media root under the uppercased name, so file_exist tells
				// whether that file is already on the phone.
				t.raw_local_path = GetMediaRoot() + "/" + name.toUpperCase(Locale.ENGLISH);
				t.time_code = m.getTimeCode();
				t.date_time = HttpFileInfo.ConvertMilliSecondTimeCodeToDate(m.getTimeCode());
				t.size = m.getFileSize();
				t.is_video = IsVideoFile(name) ? 1 : 0;
				t.video_type = t.is_video == 0 ? 0 : name.toLowerCase(Locale.ENGLISH).contains(".mov") ? 1 : 2;
				t.dcf_index = m.getMediaId();
				t.file_exist = new File(t.raw_local_path).exists() ? 1 : 0;
				t.product_name = mCamManager == null ? "" : mCamManager.Aof_getModelName();
				t.ssid = "";
				t.mac = mMac;
				t.unfold_mode = -1;
				// Camera rows are keyed by server path, whereas phone rows use the local raw path.
				t.loc_mac_filename = (LOC_CAMERA + "_" + mMac + "_" + m.getFilePath()).toLowerCase(Locale.ENGLISH);
				mDB.AddFileTable(t);
			}
		}
		// Counts the files in the listing, not the rows added.
		mTotalCameraFileCount = list.size();
		mPlaybackModeSet = true;
		// Wakes the threads waiting in RunWhenPlaybackModeSet. notifyAll needs the same monitor
		// those threads wait on, which is the activity.
		synchronized (this) {
			notifyAll();
		}
		if (mCameraSelected) RefreshIndex();
	}

	/** Runs r on the main thread once phone mode or the playback mode is set, or after 10 s; a worker thread waits. */
	public void RunWhenPlaybackModeSet(Runnable r) {
		new Thread(() -> {
			try {
				synchronized (this) {
					// Waits once, not in a loop, and IAof_onHttpGetDSCFileList's notifyAll ends
					// the wait early. r still runs in every case, including after an interrupt.
					if (!mPbEnterPhoneMode && !mPlaybackModeSet) wait(10000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.post(r);
		}).start();
	}

	@Override
	public void IAof_DLScnFromCamera(int index) {
		// index points into the same camera list that the index shows.
		FileTable row = IAof_GetDBData(LOC_CAMERA, index, mMac);
		if (row == null) return;
		mCurrentImageCamera = index;
		mHFS.StartHttpDownloadTask();
		// Screennails are queued at priority 1, and their completion switches to the image viewer.
		mHFS.AddPriorityQueue(1, CameraFileInfo(row, 2));
	}

	@Override
	public void IAof_AssignSelectedFilesToDownload(ArrayList<AofMediaInfo> files) {
		mDownloadCancel = false;
		mDownloadPause = false;
		// These counters describe only this batch, whereas mTotalDownloadCount keeps adding across
		// batches.
		mDownloadTotal = mDownloadSuccess = mDownloadFail = mDownloadFinish = 0;
		mDownloadedFiles = new ArrayList<>();
		ArrayList<HttpFileInfo> jobs = new ArrayList<>();
		for (AofMediaInfo m : files) {
			FileTable row = mDB.GetFileTable(LOC_CAMERA, "raw_local_path", m.getFilePath());
			// Files without a camera row are skipped, so mDownloadTotal can be smaller than the
			// selection.
			if (row != null) jobs.add(CameraFileInfo(row, IAof_IsSmallDLSizeApplied() ? 4 : 3));
		}
		mDownloadTotal = jobs.size();
		mTotalDownloadCount += jobs.size();
		// An empty batch shows nothing and reports nothing, since RawFinished never runs.
		if (jobs.isEmpty()) return;
		mDownloadProgress.setProgress(0);
		mDownloadText.setText("0/" + mDownloadTotal);
		mDownloadLayout.setVisibility(View.VISIBLE);
		mHFS.StartHttpDownloadTask();
		// Every raw job is queued at priority 2.
		for (HttpFileInfo j : jobs) mHFS.AddPriorityQueue(2, j);
	}

	@Override
	public boolean IAof_CheckIfFileExistInLocal(HttpFileInfo info) {
		// The local path checked follows the action: the thumbnail for 1, the screennail for 2,
		// and the raw file otherwise.
		String p = info.file_type4action == 1 ? info.fullpath_local_thm_camera
				: info.file_type4action == 2 ? info.fullpath_local_scn_camera : info.fullpath_local_raw;
		return p != null && new File(p).exists();
	}

	@Override
	public HttpFileInfo IAof_onHttpGetNewFileSeqOfHttpFile(HttpFileInfo info) {
		// Only the raw path changes, to a free numbered name.
		info.fullpath_local_raw = IAof_GetFileFullPathWithNewSequence(info.fullpath_local_raw);
		return info;
	}

	/** "<dir>/NAME_n.EXT" with the first n that is free. */
	@Override
	public String IAof_GetFileFullPathWithNewSequence(String path) {
		int dot = path.lastIndexOf('.');
		String base = dot < 0 ? path : path.substring(0, dot), ext = dot < 0 ? "" : path.substring(dot);
		// Numbering starts at 1: "/m/IMG.JPG" becomes "/m/IMG_1.JPG", or "/m/IMG_2.JPG" if that
		// exists. The name without a suffix is not checked.
		int n = 1;
		while (new File(base + "_" + n + ext).exists()) n++;
		return base + "_" + n + ext;
	}

	@Override
	public void IAof_GetRawFileSeq(HttpFileInfo info) { IAof_onHttpGetNewFileSeqOfHttpFile(info); }

	@Override
	public void IAof_onHttpDownloadStart(HttpFileInfo info) {
		// Progress resets only for raw jobs, action 3 or 4.
		if (info.file_type4action >= 3 && info.file_type4action <= 4) mHandler.post(() -> mDownloadProgress.setProgress(0));
	}

	@Override
	public void IAof_onHttpSetProgress(double percent) {
		// percent is truncated toward zero, so 42.9 shows as 42.
		mHandler.post(() -> mDownloadProgress.setProgress((int) percent));
	}

	@Override
	public void IAof_onHttpDownloadComplete(HttpFileInfo info, boolean existedLocally) {
		switch (info.file_type4action) {
			// existedLocally is not read, so each case acts the same whether the file was fetched
			// or was already there.
			case 1:
				ReleaseThmWait(info);
				break;
			case 2: {
				// The camera row is found by its screennail path, then written back with code 205
				// and a key built from that code, so IAof_GetScnData(true, path) can find it.
				FileTable row = mDB.GetFileTable(LOC_CAMERA, "local_path", info.fullpath_local_scn_camera);
				if (row != null) {
					row.loc_type = LOC_CAMERA_SCN;
					row.file_type = 2;
					row.file_exist = 1;
					row.loc_mac_filename = (LOC_CAMERA_SCN + "_" + mMac + "_" + row.raw_server_path).toLowerCase(Locale.ENGLISH);
					synchronized (mDB) {
						mDB.AddFileTable(row);
					}
				}
				IAof_SwitchFragment(FRG_IMAGE);
				break;
			}
			case 3:
			case 4: {
				// For small-size jobs, "scn" in the server path turns back into "dcim" so it
				// matches the row's raw_server_path.
				FileTable row = mDB.GetFileTable(LOC_CAMERA, "raw_server_path", info.fullpath_server.replace("scn", "dcim"));
				if (row != null) {
					// The downloaded file gets phone rows with the camera's capture time,
					// duration, unfold mode and orientation instead of the file's own time.
					FileTable scn = AddPhoneRows(info.fullpath_local_raw, mMac, row.time_code, new File(info.fullpath_local_raw).length(),
							row.video_time, row.unfold_mode, row.orientation, null);
					// A cached camera thumbnail is copied to the new thm row's path so the phone
					// list need not regenerate it. A failed copy is ignored.
					if (new File(info.fullpath_local_thm_camera).exists()) {
						try {
							FileCopy(info.fullpath_local_thm_camera, ThmPathOf(scn));
						} catch (IOException ignore) {
						}
					}
					// Marks the camera entry as present on the phone.
					row.file_exist = 1;
					synchronized (mDB) {
						mDB.AddFileTable(row);
					}
				}
				// Success is counted even if no camera row was found.
				mDownloadSuccess++;
				AofMediaInfo done = new AofMediaInfo();
				done.setFilePath(info.fullpath_local_raw);
				mDownloadedFiles.add(done);
				RawFinished(info);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void IAof_onHttpDownloadFail(HttpFileInfo info, int status) {
		// A failed thumbnail still releases its waiter, which then finds no file and returns
		// false.
		if (info.file_type4action == 1) { ReleaseThmWait(info); return; }
		// Screennail and other non-raw failures are dropped silently.
		if (info.file_type4action < 3 || info.file_type4action > 4) return;
		mDownloadFail++;
		if (status == 1 || status == 2) {
			// Status 1 or 2 ends the whole batch: finish is set one below the total so that
			// RawFinished's increment reaches it. For example, with 5 queued and 1 done, finish
			// jumps to 4 and then to 5.
			mDownloadFinish = mDownloadTotal - 1;
			mHandler.post(() -> Toast.makeText(this, status == 1 ? R.string.STR_playback_storage_full
					: R.string.STR_playback_disconnected, Toast.LENGTH_LONG).show());
		}
		RawFinished(info);
	}

	/**
	 * A failure reported without a status counts as status 3, which fails only this file.
	 */
	@Override
	public void IAof_onHttpDownloadFail(HttpFileInfo info) { IAof_onHttpDownloadFail(info, 3); }

	/** After the last raw file of the batch: share them (share mode) or report. */
	private void RawFinished(HttpFileInfo info) {
		// Called from the download callbacks. The counter is updated here and the text on the main
		// thread.
		mDownloadFinish++;
		mHandler.post(() -> mDownloadText.setText(mDownloadFinish + "/" + mDownloadTotal));
		// Only the call that reaches the total (e.g. 3 of 3) hides the bar and reports.
		if (mDownloadFinish < mDownloadTotal) return;
		mHandler.post(() -> {
			mDownloadLayout.setVisibility(View.GONE);
			// Share mode needs at least one success. The downloaded copies then become the share
			// list and the notice opens; otherwise a toast shows successes over total.
			if (mActionItemSelected == ActionItemSelected.SHARE && mDownloadSuccess > 0) {
				mShareFiles = new ArrayList<>(mDownloadedFiles);
				IAof_SwitchFragment(FRG_NOTICE);
			} else {
				Toast.makeText(this, getString(R.string.STR_playback_download_done, mDownloadSuccess, mDownloadTotal),
						Toast.LENGTH_LONG).show();
			}
			if (mIndexViewer != null && mIndexViewer.isAdded()) mIndexViewer.clearMultiChoiceMode();
		});
	}

	@Override
	public void IAof_onHttpCameraRegenThmScnFile(int dcfIndex, int type) {
		Log.i(LOG_TAG, "camera has no " + (type == 1 ? "thm" : "scn") + " for dcf index " + dcfIndex);
	}

	@Override
	public boolean IAof_IsSmallDLSizeApplied() { return Prefs().getInt(KEY_DLSIZE, 0) == 1; }

	private void ShowCancelDownloadDialog() {
		FragmentManager fm = getSupportFragmentManager();
		// The cancel dialog answers its target fragment, so a headless target is added once and
		// found again by tag on later openings.
		Fragment target = fm.findFragmentByTag(TAG_CANCEL_TARGET);
		if (target == null) {
			target = new DownloadCancelTarget();
			// commitNow adds the target before it becomes the dialog's target.
			fm.beginTransaction().add(target, TAG_CANCEL_TARGET).commitNow();
		}
		AofFrg_CancelDownloadDlg dlg = new AofFrg_CancelDownloadDlg();
		// The request code passed is -1.
		dlg.setTargetFragment(target, -1);
		dlg.show(fm, AofFrg_CancelDownloadDlg.TAG_FRAGMENT_INDEX);
	}

	/** Hands the cancel dialog's answers to the activity (the dialog reports to a fragment). */
	public static class DownloadCancelTarget extends Fragment implements AofFrg_CancelDownloadDlg.IFrg_AofFrg_CancelDownloadDlg {
		/**
		 * requireActivity throws when the fragment is detached, so these forwards work only while
		 * the target is attached.
		 */
		private AofPlaybackActivity host() { return (AofPlaybackActivity) requireActivity(); }
		@Override public void IFrg_CancelDownload_NoClick() { host().IAof_onCancelDownload_NoClick(); }
		@Override public void IFrg_CancelDownload_YesClick() { host().IAof_onCancelDownload_YesClick(); }
		@Override public void IFrg_InvokingBkgndKeepAliveNotificaion(boolean f) { host().IAof_InvokingBkgndKeepAliveNotificaion(f); }
		@Override public void IFrg_SetDownloadPause(boolean f) { host().IAof_SetDownloadPause(f); }
		@Override public void IFrg_SetDownloadCancel(boolean f) { host().IAof_SetDownloadCancel(f); }
	}

	@Override
	public void IAof_onCancelDownload_NoClick() { mDownloadPause = false; }

	@Override
	public void IAof_onCancelDownload_YesClick() {
		// Cancels the whole HFS task. The counters stay as they are until the next batch resets
		// them.
		IAof_CancelHFS();
		mDownloadPause = false;
		mDownloadLayout.setVisibility(View.GONE);
		if (mIndexViewer != null && mIndexViewer.isAdded()) mIndexViewer.clearMultiChoiceMode();
	}

	@Override
	public void IAof_CancelHFS() { mHFS.CancelHttpDownloadTask(); }

	// ------------------------------------------------------------------ delete

	@Override
	public void IAof_AssignSelectedFilesToDelete(boolean fromCamera, ArrayList<AofMediaInfo> files) {
		// Each of the two assign methods fills one list and clears the other, so
		// IAof_Delete_YesClick acts on whichever was set last.
		mDeleteFromCamera = fromCamera;
		mDeleteFiles = new ArrayList<>(files);
		mDeleteRows = new ArrayList<>();
	}

	@Override
	public void IAof_AssignedToDelete(ArrayList<FileTable> rows) {
		// Rows are always deleted from the side currently shown.
		mDeleteFromCamera = mCameraSelected;
		mDeleteFiles = new ArrayList<>();
		mDeleteRows = new ArrayList<>(rows);
	}

	@Override
	public void IAof_Delete_YesClick() {
		ArrayList<String> raws = new ArrayList<>();
		for (AofMediaInfo m : mDeleteFiles) raws.add(m.getFilePath());
		for (FileTable t : mDeleteRows) raws.add(t.raw_local_path);
		if (mDeleteFromCamera) {
			// Each camera row found is queued at priority 2 and counted in mDeletePending; the
			// last callback then ends the delete.
			mDeletePending = 0;
			mHFS.StartHttpDownloadTask();
			for (String raw : raws) {
				FileTable row = mDB.GetFileTable(LOC_CAMERA, "raw_local_path", raw);
				if (row == null) continue;
				HttpFileInfo info = CameraFileInfo(row, 3);
				// action 0 marks the job as a delete, and list_index carries the row id for
				// IAof_onHttpDeleteComplete.
				info.action = 0;
				info.list_index = row.id;
				mDeletePending++;
				mHFS.AddPriorityQueue(2, info);
			}
		} else {
			for (String raw : raws) {
				for (FileTable t : mDB.GetFileTableByField("raw_local_path", raw)) {
					// Camera rows that share the raw path are left alone. Thm, scn and raw rows
					// each lose their file and their row.
					if (t.loc_type == LOC_CAMERA || t.loc_type == LOC_CAMERA_SCN) continue;
					// Under scoped storage the raw file also goes through the MediaStore delete
					// helper before the plain file delete.
					if (t.loc_type == LOC_PHONE_RAW && AoScopedStorage.getAndroidVersion())
						AoScopedStorage.useFileGetUriForDelete(this, t.local_path, "");
					DeleteFile(t.local_path);
					// The cache key here is the raw path.
					mMemCache.remove(raw);
					mDB.DeleteFileTableByField("id", String.valueOf(t.id));
				}
			}
			// Phone deletes run synchronously, so the end step runs right away.
			DeleteFinished();
		}
	}

	private void DeleteFinished() {
		mHandler.post(() -> {
			// Runs on the main thread, whichever thread ends the delete.
			mActionItemSelected = ActionItemSelected.NONE;
			if (mIndexViewer != null && mIndexViewer.isAdded()) mIndexViewer.clearMultiChoiceMode();
			// On the index, the rebuild is posted one more time, after multi-choice is cleared.
			// Elsewhere, switching to the index reloads it.
			if (mCurrentFragment == FRG_INDEX) mHandler.post(this::RefreshIndex); else IAof_SwitchFragment(FRG_INDEX);
		});
	}

	@Override
	public void IAof_onHttpDeleteStart(HttpFileInfo info) {}

	@Override
	public void IAof_onHttpDeleteComplete(HttpFileInfo info) {
		// The cached thumbnail and screennail are removed along with the camera file. The raw file
		// on the phone is not deleted here.
		DeleteFile(info.fullpath_local_thm_camera);
		DeleteFile(info.fullpath_local_scn_camera);
		mMemCache.remove(info.fullpath_local_raw);
		synchronized (mDB) {
			mDB.DeleteFileTableByField("id", String.valueOf(info.list_index));
		}
		// Keeps the file count in step without fetching the listing again.
		mTotalCameraFileCount--;
		// Complete and fail callbacks both decrement, so the last callback of either kind ends the
		// delete.
		if (--mDeletePending <= 0) DeleteFinished();
	}

	@Override
	public void IAof_onHttpDeleteFail(HttpFileInfo info) {
		if (--mDeletePending <= 0) DeleteFinished();
	}

	@Override
	public void IAof_onHttpDeleteLocalFile(String fileName) { DeleteFile(fileName); }

	@Override
	public boolean IAof_onHttpCheckIfFileExistAtLocal(String fileName) { return new File(fileName).exists(); }

	// ------------------------------------------------------------------ share

	@Override
	public void IAof_AssignSelectedFilesToShare(ArrayList<AofMediaInfo> files) { mShareFiles = new ArrayList<>(files); }

	@Override
	public void IAof_InitNoticeView() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(AofFrg_SharingNoticeViewer.TAG_FRAGMENT_INDEX);
		// Picks up a notice viewer restored by the system, which this field would not otherwise
		// point to.
		if (f instanceof AofFrg_SharingNoticeViewer) mNoticeViewer = (AofFrg_SharingNoticeViewer) f;
	}

	@Override
	public void IAof_ResumeShareNotice() {
		if (mNoticeViewer != null) mNoticeViewer.showProgressBar(false);
	}

	@Override
	public boolean IAof_UpdateInternetStatus(boolean force) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		// force is not read. Online means a connected active network that is not the camera's
		// Wi-Fi.
		return ni != null && ni.isConnected() && !IAo_IsOurWiFiName();
	}

	@Override
	public void IAof_OptionSetting() { IAo_Jump2SysSetting(); }

	/** A content uri other apps may read: MediaStore's on scoped storage, else the app's FileProvider's. */
	private Uri LocalFileUri(String p) {
		// On scoped storage MediaStore is asked first. Without a match, or on older versions, the
		// FileProvider with authority "<package>.files" supplies the uri.
		Uri u = ScopedStorageUtility.getAndroidVersion() ? ScopedStorageUtility.findUri(this, p, "") : null;
		return u != null ? u : FileProvider.getUriForFile(this, getPackageName() + ".files", new File(p));
	}

	@Override
	public void IAof_OptionShare() {
		ArrayList<Uri> uris = new ArrayList<>();
		boolean video = false;
		for (AofMediaInfo m : mShareFiles) {
			String p = m.getFilePath();
			uris.add(LocalFileUri(p));
			video |= IsVideoFile(p);
		}
		// With nothing to share, the notice stays open.
		if (uris.isEmpty()) return;
		// One file uses ACTION_SEND with a single stream; more files use ACTION_SEND_MULTIPLE with
		// a list.
		Intent send = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		if (uris.size() == 1) send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		else send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		send.setType(video ? "*/*" : "image/*");
		// The read grant lets the receiving app open the content uris.
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(send, null));
		// The notice closes as soon as the chooser starts, not after sharing finishes.
		LeaveShareNotice();
	}

	@Override
	public void IAof_OptionCancel(boolean fromCamera) { LeaveShareNotice(); }

	/** Back from the share notice; the index's selection ends, as after download and delete. */
	private void LeaveShareNotice() {
		mActionItemSelected = ActionItemSelected.NONE;
		// Returns to whatever was shown before the notice.
		IAof_SwitchFragment(mPreviousFragment);
		// Posted, so the clearing runs after the switch and on the main thread.
		mHandler.post(() -> {
			if (mIndexViewer != null && mIndexViewer.isAdded()) mIndexViewer.clearMultiChoiceMode();
		});
	}

	public void SetShareFiles(ArrayList<AofMediaInfo> files) { mVRShareFiles = new ArrayList<>(files); }

	public ArrayList<AofMediaInfo> GetShareFiles() { return mVRShareFiles; }

	public void IAof_SetActionVRShareSelected(ActionVRShareSelected s) { mActionVRShareSelected = s; }

	// ------------------------------------------------------------------ About page (shown as a dialog)

	@Override
	public String getFWVersion() { return IAo_IsGetConnectState() ? Aof_getFWVersion() : null; }

	/** The index tells the page when the camera is lost; playback pushes nothing else. */
	@Override
	public void registerNotifyListener(IActivityNotification listener) { }

	@Override
	public void unregisterNotifyListener() { }

	/** The dialog closes itself on its back button. */
	@Override
	public void onBackKeyClick() { }

	// ------------------------------------------------------------------ camera state

	@Override
	public int IAof_GetDeviceCount() { return mCamManager == null ? 0 : AofCamManager.Aof_GetDeviceCount(); }

	@Override
	public boolean IAo_IsGetConnectState() { return IAof_GetDeviceCount() > 0 && mCamManager.Aof_CameraIsActived(); }

	@Override
	public boolean IAo_IsTCPConnect() { return IAo_IsGetConnectState(); }

	@Override
	public void IAo_Reconnect() {
		if (IAof_GetDeviceCount() > 0) FetchCameraList();
	}

	/** The phone's Wi-Fi (as the camera SDK sees it) is the camera's. */
	@Override
	public boolean IAo_IsOurWiFiName() {
		if (mCamManager == null) return false;
		String ours = mCamManager.Aof_getSSID();
		// An empty or missing SSID never matches.
		return ours != null && !ours.isEmpty() && ours.equals(mCamManager.Aof_getConnectedSSID());
	}

	/** Camera lost: a camera session exists but its connection is gone. */
	@Override
	public void IAo_CheckFABShownStatus() {
		// Having no session at all counts as not lost.
		boolean lost = mCamManager != null && !IAo_IsGetConnectState();
		// Without a live index view nothing happens, and mLastLost keeps its old value.
		if (mIndexViewer == null || !mIndexViewer.isAdded() || mIndexViewer.getView() == null) return;
		// While the camera is lost the index is told on every tick. Once it reconnects, only the
		// first tick tells it.
		if (lost != mLastLost || lost) {
			mIndexViewer.toNotifyCameraState(lost);
			mIndexViewer.toControlFAB();
		}
		// Only on the tick where the camera becomes lost does a shown camera list switch to the
		// phone list.
		if (lost && mCameraSelected && lost != mLastLost) {
			mCameraSelected = false;
			RefreshIndex();
		}
		mLastLost = lost;
	}

	@Override
	public void IAof_ShowDisconnected() {
		Toast.makeText(this, R.string.STR_playback_disconnected, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void IAo_Jump2SysSetting() {
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	@Override
	public long IAof_GetSupportList() {
		String model = mCamManager == null ? null : mCamManager.Aof_getModelName();
		// Returns 1 or 2 for two model names and 0 otherwise, including when there is no manager.
		return "DV136".equals(model) ? 1L : "DV122".equals(model) ? 2L : 0L;
	}

	@Override
	public int IAof_GetCameraModelSeries() { return mCameraModelSeries; }

	@Override
	public String IAof_GetMacName() { return mMac; }

	@Override
	public String IAof_onHttpGetURL(String serverPath) { return mCamManager == null ? null : mCamManager.GetDownloadUrl(serverPath); }

	private Uri ListingUri() {
		// Every camera URL part below is parsed from the listing URL of index 0.
		return mCamManager == null ? null : Uri.parse(mCamManager.GetDownloadUrl_XML(0));
	}

	@Override
	public String IAof_onHttpGetURLPreFix() {
		Uri u = ListingUri();
		return u == null ? null : u.getScheme() + "://" + u.getEncodedAuthority();
	}

	@Override
	public String IAof_onHttpGetURLPostFix() {
		Uri u = ListingUri();
		// Returns the query with "custom=1&" removed; a URL without a query gives null.
		return u == null || u.getEncodedQuery() == null ? null : u.getEncodedQuery().replace("custom=1&", "");
	}

	/**
	 * The FTP user, password and host come from the same URL's "usr" and "pwd" parameters and its
	 * host.
	 */
	@Override
	public String IAof_onFtpGetUserName() { Uri u = ListingUri(); return u == null ? null : u.getQueryParameter("usr"); }

	@Override
	public String IAof_onFtpGetPassword() { Uri u = ListingUri(); return u == null ? null : u.getQueryParameter("pwd"); }

	@Override
	public String IAof_onFtpGetIP() { Uri u = ListingUri(); return u == null ? null : u.getHost(); }

	@Override
	public boolean IAof_IsPermissionOK() { return IsPermissionOK(AofPlaybackActivity.class.getName()); }

	@Override
	public void IAof_InvokingBkgndKeepAliveNotificaion(boolean enable) { InvokingBkgndKeepAliveNotificaion(enable); }

	// ------------------------------------------------------------------ slide menu requests

	private SharedPreferences Prefs() { return getSharedPreferences(PREFS, MODE_PRIVATE); }

	@Override
	public Bundle request_ActivityToDo(int req, Bundle in, Object obj) {
		Bundle out = new Bundle();
		switch (req) {
			// Getter codes return a Bundle, while setter codes and unknown codes return null. The
			// download-size pair uses KEY_DLSIZE, which IAof_IsSmallDLSizeApplied reads.
			case 0x8FFFFFE0:
				out.putInt(KEY_DLSIZE, Prefs().getInt(KEY_DLSIZE, 0));
				return out;
			case 0x8FFFFFF0:
				// The value comes from the incoming Bundle; a missing key stores 0.
				Prefs().edit().putInt(KEY_DLSIZE, in.getInt(KEY_DLSIZE)).apply();
				return null;
			case 0x8FFFFFDA:
				out.putBoolean(KEY_GSENSOR, IAof_GetGensorOn());
				return out;
			case 0x8FFFFFDB:
				// A missing key stores false.
				IAof_SetGensorOn(in.getBoolean(KEY_GSENSOR));
				return null;
			case 0x8FFFFFD0:
				out.putBoolean("aofFrg.pb.checkdevice.connect.state", IAo_IsGetConnectState());
				return out;
			case 0x800000AA:
				if (mIndexViewer != null) mIndexViewer.UpdateUI_ShowAbout();
				return null;
			case 0x800000A1:
				if (mIndexViewer != null) mIndexViewer.closeDrawer();
				return null;
			default:
				return null;
		}
	}

	@Override
	public void registLVCallBack(IRequest_FragmentToDo cb) {
		// Removing first makes a repeated registration move the callback to the end instead of
		// adding it twice.
		mFragmentCallbacks.remove(cb);
		mFragmentCallbacks.add(cb);
	}

	@Override
	public void unRegistLVCallBack(IRequest_FragmentToDo cb) { mFragmentCallbacks.remove(cb); }

	// ------------------------------------------------------------------ database

	@Override
	public ArrayList<FileTable> IAof_GetDBDataList(int queryCode, String mac) {
		ArrayList<FileTable> l = mDB.GetFileTableList(queryCode, mac);
		// Empty results come back as null rather than an empty list, so callers must check for
		// null.
		return l.isEmpty() ? null : l;
	}

	/**
	 * Counts by loading the whole list.
	 */
	@Override
	public int IAof_GetDBDataCount(int queryCode, String mac) { return mDB.GetFileTableList(queryCode, mac).size(); }

	@Override
	public FileTable IAof_GetDBData(int queryCode, int index, String mac) {
		ArrayList<FileTable> l = mDB.GetFileTableList(queryCode, mac);
		// An out-of-range index, including -1 from IAof_QueryMediaInfo, gives null.
		return index < 0 || index >= l.size() ? null : l.get(index);
	}

	@Override
	public FileTable IAof_GetScnData(boolean cameraFile, String path) {
		// Camera screennails are looked up among 205 rows and phone screennails among 105 rows, by
		// local path.
		return mDB.GetFileTable(cameraFile ? LOC_CAMERA_SCN : LOC_PHONE_SCN, "local_path", path);
	}

	@Override
	public FileTable IAof_GetLocalRawData(String rawLocalPath) {
		return mDB.GetFileTable(LOC_PHONE_RAW, "raw_local_path", rawLocalPath);
	}

	@Override
	public void IAof_ClearDatabaseTable() { mDB.DeleteAll(); }

	@Override
	public void IAof_PrintDBData() {
		for (FileTable t : mDB.GetAll()) Log.d(LOG_TAG, t.toString());
	}

	/** "HH:MM:SS" of a time in milliseconds. */
	@Override
	public String IAof_ConvertTimeToHHMMSS(long millis) {
		long s = millis / 1000;
		// Hours are not wrapped: 3725000 ms gives "01:02:05", and 100 hours gives "100:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	public void GenerateNewJPG4VR(String exifJpgPath, String expandJpgPath, String finalJpgPath) {
		// Builds a new AoXMP helper on each call.
		new AoXMP(this).GenerateNewJPGFile(exifJpgPath, expandJpgPath, finalJpgPath);
	}

	// ------------------------------------------------------------------ plain state

	@Override public boolean IAof_GetVRShareFromBackground() { return mVRShareFromBackground; }
	@Override public void IAof_SetVRShareFromBackground(boolean flag) { mVRShareFromBackground = flag; }
	@Override public FileTable IAof_GetFileTable() { return mFileTable; }
	@Override public void IAof_SetFileTable(FileTable t) { mFileTable = t; }
	@Override public float IAof_GetAspectRatio() { return mAspectRatio; }
	@Override public void IAof_SetAspectRatio(float value) { mAspectRatio = value; }
	@Override public String IAof_GetFileName_inFullPath(String fullPath) { return GetFileName_inFullPath(fullPath); }
	@Override public void IAof_HideLoadingUI() { mLoading.setVisibility(View.GONE); }
	@Override public void IAof_ShowLoadingUI() { mLoading.setVisibility(View.VISIBLE); }
	@Override public void IAof_SetWaitForFetchUpdatedIndex(boolean flag) { mWaitForFetchUpdatedIndex = flag; }
	@Override public boolean IAof_GetWaitForFetchUpdatedIndex() { return mWaitForFetchUpdatedIndex; }
	@Override public void IAof_SetDownloadPause(boolean flag) { mDownloadPause = flag; }
	@Override public boolean IAof_GetDownloadPause() { return mDownloadPause; }
	@Override public void IAof_SetDownloadCancel(boolean flag) { mDownloadCancel = flag; }
	@Override public boolean IAof_GetDownloadCancel() { return mDownloadCancel; }
	@Override public boolean IAof_GetDeleteCancel() { return mDeleteCancel; }
	@Override public boolean IAof_GetDeletePause() { return mDeletePause; }
	/**
	 * Posted, so the downloader is started from the main thread.
	 */
	@Override public void IAof_SendStartDownloadMessage() { mHandler.post(mHFS::StartHttpDownloadTask); }
	/**
	 * The pause flag is cleared on the main thread, some time after this call returns.
	 */
	@Override public void IAof_SendResumeDownloadMessage() { mHandler.post(() -> mDownloadPause = false); }
	@Override public int IAof_GetTotalCameraFileCount() { return mTotalCameraFileCount; }
	@Override public int IAof_GetDownloadCountTotal() { return mDownloadTotal; }
	@Override public int IAof_GetDownloadCountSuccess() { return mDownloadSuccess; }
	@Override public int IAof_GetDownloadCountFinish() { return mDownloadFinish; }
	@Override public int IAof_GetDownloadCountFail() { return mDownloadFail; }
	@Override public int IAof_GetTotalDownloadCount() { return mTotalDownloadCount; }
	@Override public void IAof_SetDownloadingFlag(boolean flag) { mDownloading = flag; }
	@Override public boolean IAof_GetDownloadingFlag() { return mDownloading; }
	@Override public boolean IAof_IsCameraSelected() { return mCameraSelected; }
	@Override public void IAof_SetCameraSelected(boolean flag) { mCameraSelected = flag; }
	@Override public void IAof_SetActionItemSelected(ActionItemSelected a) { mActionItemSelected = a; }
	@Override public int IAof_GetUnfoldMode() { return mUnfoldMode; }
	@Override public void IAof_SetUnfoldMode(int mode) { mUnfoldMode = mode; }
	@Override public void IAof_SetViewMode(boolean defaultMode) { mViewMode = defaultMode; }
	@Override public boolean IAof_GetViewMode() { return mViewMode; }
	@Override public int IAof_GetCurrentVideoDuration() { return mCurrentVideoDuration; }
	@Override public void IAof_SetCurrentVideoDuration(int value) { mCurrentVideoDuration = value; }
	@Override public int IAof_GetCurrentImage_Phone() { return mCurrentImagePhone; }
	@Override public void IAof_SetCurrentImage_Phone(int i) { mCurrentImagePhone = i; }
	@Override public int IAof_GetCurrentImage_Camera() { return mCurrentImageCamera; }
	@Override public void IAof_SetCurrentImage_Camera(int i) { mCurrentImageCamera = i; }
	@Override public float IAof_GetScaleFactor() { return mScaleFactor; }
	@Override public void IAof_SetScaleFactor(float f) { mScaleFactor = f; }
	@Override public boolean IAof_IsPbEnterPhoneMode() { return mPbEnterPhoneMode; }
	@Override public void IAo_SetPbEnterPhoneMode(boolean m) { mPbEnterPhoneMode = m; }
	@Override public void IAof_Call3rdParty(String url) {
		// Camera videos play from the URL as given. Phone videos get a content uri and a read
		// grant.
		Uri u = mCameraSelected ? Uri.parse(url) : LocalFileUri(url);
		startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(u, "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}
	@Override public boolean IAof_IsPlaybackModeSet() { return mPlaybackModeSet; }
	@Override public void IAof_SetAppRestartFlag(boolean flag) { mAppRestart = flag; }
	@Override public boolean IAof_GetAppRestartFlag() { return mAppRestart; }
	@Override public int IAof_GetVRShare_Type() { return mVRShareType; }
	@Override public void IAof_SetVRShare_Type(int type) { mVRShareType = type; }
	/** Unknown modes (e.g. -1) show as the flat mode 0. */
	@Override public int FilterUnfoldmode(int unfoldmode) { return unfoldmode < 0 ? 0 : unfoldmode; }
	@Override public int IAof_GetEISMargin() { return mEISMargin; }
	@Override public void IAof_SetEISMargin(int v) { mEISMargin = v; }
	@Override public int IAof_GetEISDepression() { return mEISDepression; }
	@Override public void IAof_SetEISDepression(int v) { mEISDepression = v; }
	/**
	 * The G-sensor setting defaults to on. Both accessors go straight to preferences, so the value
	 * survives restarts.
	 */
	@Override public boolean IAof_GetGensorOn() { return Prefs().getBoolean(KEY_GSENSOR, true); }
	@Override public void IAof_SetGensorOn(boolean v) { Prefs().edit().putBoolean(KEY_GSENSOR, v).apply(); }
}
