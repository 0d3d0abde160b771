/*
 * Moves media left in an older folder layout on external storage into a new folder tree under the
 * "/PIXPRO Image" root, and records each item as rows in a SQLite-backed file table. Tapping Move
 * posts COPY_START to a main-thread Handler, which starts an AsyncTask. The task walks the folder
 * given by the "OldImageDir" intent extra through ParseAllDirByRecursive and ParseAllFiles. For
 * each media file it copies the file, copies or generates .thm and .scn companion images, inserts
 * three rows, then deletes the source. COPY_FINISH then restores the UI and opens
 * AofPlaybackActivity. Per-file values travel from ParseAllFiles to InsertData2DB through instance
 * fields, so each insert must follow the field updates for the current file.
 */
package com.fenveno.playback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ao.sp360.R;
import com.fenveno.utility.ScopedStorageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class AofCopyOldAppImages extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Static because the static CreateDirIfNotExists also logs with it.
	 */
	private static String LOG_TAG = "[AOF]" + AofCopyOldAppImages.class.getName();
	public static final String TAG_FRAGMENT_INDEX = "com.fenveno.playback." + LOG_TAG;
	
	/**
	 * In the non-SP360 walk, a child whose path contains this text is treated as a folder of
	 * camera subfolders.
	 */
	static private final String Old_Dir_Raw = "Contents"; ///root folder
	static private final String Old_Dir_Raw2 = "PIXPRO SP360_"; ///root folder
	/**
	 * Non-SP360 walks recurse only into children whose path ends with this name.
	 */
	static private final String Old_Dir_SP1 = "SP1"; //sub folder
	static public final String Old_Dir_Media = "/PIXPRO"; //media root folder
	static public final String Old_Dir_Media2 = "/PIXPRO_SP360"; //media root folder

	/**
	 * Copied media lands under this root + New_Dir_OldImage + "/" + mac; companion images go one
	 * level deeper, in the .Thmnail/.Phone and .Scnnail/.Phone folders.
	 */
	public static final String New_Dir_Media = "/PIXPRO Image";
	private final String New_Dir_Thmnail = "/.Thmnail";	
	private final String New_Dir_Scnnail = "/.Scnnail";
	private final String New_Dir_Camera = "/.Camera";
	private final String New_Dir_Phone = "/.Phone";
	private final String New_Dir_Raw = "";
	private final String New_Dir_Temp = "/.Temp";
	private final String New_Dir_Database = "/.Database";
	private final String New_Dir_OldImage = "/Old";

	private DBSQLiteHelper mDataBase = null;
	public static final String mOldLocal_Media_Root = Environment.getExternalStorageDirectory().toString();
	private final String mNewLocal_Media = Environment.getExternalStorageDirectory().toString() + New_Dir_Media;	
	private final String mOldLocal_Media = Environment.getExternalStorageDirectory().toString() + Old_Dir_Media;
	private final String mOldLocal_Media2 = Environment.getExternalStorageDirectory().toString() + Old_Dir_Media2;
	
	/**
	 * These per-file fields are set in ParseAllFiles. After the path-building steps there, the
	 * mfullpath_* values hold full file paths, and InsertData2DB reads them as such.
	 */
	private String mfullpath_local_thm_phone;
	private String mfullpath_local_scn_phone;
	private String mfullpath_local_raw;
	private String mLocal_Path_Database;
	private String mThmFile, mScnFile, mRawFile ;
	
	public final int COPY_START = 1;
	public final int COPY_FINISH = 2;
	/**
	 * Stored in seconds. A value above zero adds the filename prefix and, for SP360, makes the
	 * third row type 4.
	 */
	private int mVideoDuration = 0;
	private int mUnfoldMode = 0;
	private int mOrientation = 0;

	private Button mbtnMove = null;
	private Button mbtnLater = null;
		
	private RelativeLayout mLoadingUI = null;
	private ProgressBar mprogressBar1 = null;
	private ImageView mCopyIcon = null;
	private TextView mOldAppImageText = null;
	private RelativeLayout mLayoutButons = null;

	/**
	 * UI_Setting shows the spinner only for UI_SHOW_SPINNER. Any other value, including this one,
	 * falls into the hide branch.
	 */
	public static final int UI_SHOW_SPINNER = 11;
	public static final int UI_HIDE_SPINNER = 58;

	private Handler mHandler = null;
	/**
	 * Reset on every ParseAllDirByRecursive call from that call's own path.
	 */
	private boolean mIsSP360Series = false;

	/**
	 * Reset and set only for SP360 folders, based on the folder-name suffix.
	 */
	private boolean mIsTHMDir = false;
	private boolean mIsSCNDir = false;
	private boolean mIsRAWDir = false;
	private AofExifParser mAofExifParser = null;
	private String mOldImageDir = null;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or Android throws. The database is
		// opened before CreateHandler because the COPY_START handler passes mDataBase to the task.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// ActionBar
		Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		GetBundleData(bundle);
		setContentView(R.layout.playback_copy_oldapp_images);
		initializeResources();
		InitDataBase();
		CreateHandler();
	}	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onResume() {
		Log.d(LOG_TAG, "---on resume");
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		// If GotoPlayback has already closed the helper, mDataBase is null and this does nothing.
		DeInitDataBase();
	}
	
	public class AsyncTaskCopyOldAppImages extends AsyncTask<DBSQLiteHelper, Void, Integer> {

		@Override
		protected Integer doInBackground(DBSQLiteHelper... data) {
			Log.i(LOG_TAG, "call CopyOldAppImageAction()");
			// The passed helper is written back into mDataBase. If it is null because the database
			// was closed, InitDataBase in CopyOldAppImageAction opens a fresh one.
			mDataBase = data[0];
			CopyOldAppImageAction();
			// The result is not read. Completion is signalled by the COPY_FINISH message sent from
			// CopyOldAppImageAction.
			return 1;
		}
		
		protected void onProgressUpdate(Integer... values) {
		}

		protected void onPostExecute() {

		}

	}
	
	/**
	 * Accepts a folder or a single file. For each media entry it copies the file and its
	 * companions into the new tree, adds the thm, scn and raw rows, then deletes the source.
	 */
	public void ParseAllFiles(File fileOrDirectory, String mac) {
		String equ_path = fileOrDirectory.getPath();

		final String THM_PATH = "/.THM";
		final String SCN_PATH = "/.SCN";
		// Example: a path ending in "/.THM" sets mIsTHMDir, one ending in "/.SCN" sets mIsSCNDir,
		// and any other path sets mIsRAWDir.
		if(mIsSP360Series)
		{
			mIsTHMDir = false;
			mIsSCNDir = false;
			mIsRAWDir = false;
			if(equ_path.endsWith(THM_PATH)) //equal .THM or .SCN
				mIsTHMDir = true;
			else if(equ_path.endsWith(SCN_PATH))
				mIsSCNDir = true;
			else
				mIsRAWDir = true;
		}
		// listFiles returns null when the path is not a listable directory, so the path is then
		// handled as a one-element list.
		File[] files = fileOrDirectory.listFiles();
		if(files == null) {
			// not a directory: handle the single file
			String oldFilePath = fileOrDirectory.getPath();
			files = new File[] { new File(oldFilePath) };
		}

		int size = files.length;
		Log.i(LOG_TAG, "ParseAllFiles() size:" + size);
		String old_thm_path = null;
		String old_scn_path = null;
		int file_type = 1; //1:thm 2:scn 3:photo 4:video
		
		
		for(int i=0;i<size;i++){
			Log.i(LOG_TAG, "old filename:" + files[i].getName());
			equ_path = files[i].getPath();
			// Companion folders, the filelist.xml index and .mov files are skipped and never
			// copied or deleted.
			if(equ_path.endsWith(THM_PATH) || equ_path.endsWith(SCN_PATH))
				continue;			
			else if(equ_path.contains("filelist.xml"))
				continue;				
			else if(equ_path.endsWith(".mov") || equ_path.endsWith(".MOV"))
				continue;			
				
			// The source is read as spelled on disk; the new file names are lower-cased.
			String path = files[i].getPath();
			// Locale.ENGLISH keeps lower-casing independent of the device locale, which matters
			// for letters such as "I".
			String filename = AofPlaybackActivity.GetFileName_inFullPath(path).toLowerCase(Locale.ENGLISH);
			
			if(mIsSP360Series) {
				// SP360 companions live in sibling folders whose names match ".thm"/".scn" in any
				// letter case. NameOnDisk finds the real folder name first, then the real file
				// name inside it.
				String raw_dir = AofPlaybackActivity.GetDir_inFullPath(path);
				String thmFullPath =  AofPlaybackActivity.ReplaceExtName(filename, ".thm");
				old_thm_path = NameOnDisk(NameOnDisk(raw_dir, ".thm") + "/", thmFullPath);
				String scnFullPath =  AofPlaybackActivity.ReplaceExtName(filename, ".scn");
				old_scn_path = NameOnDisk(NameOnDisk(raw_dir, ".scn") + "/", scnFullPath);
			}
			
			mRawFile = mac + "@" + filename;
			mThmFile = mac + "@" + AofPlaybackActivity.ReplaceExtName(filename, ".thm");
			mScnFile = mac + "@" + AofPlaybackActivity.ReplaceExtName(filename, ".scn");

			if(mIsSP360Series) {
				// SP360 duration, unfold mode and rotation come from the EXIF data of the old .thm
				// file. The context-taking parse is used when getAndroidVersion() is true.
				if(ScopedStorageUtility.getAndroidVersion()){
					mAofExifParser.ExifParseAll(getApplicationContext(), old_thm_path);
				}
				else {
					mAofExifParser.ExifParseAll(old_thm_path);
				}
					
				mVideoDuration = mAofExifParser.GetVideoTime();
				mUnfoldMode = mAofExifParser.GetUnfoldMode();
				mOrientation = mAofExifParser.GetBitmapRotation(getApplicationContext());
			}
			else { //non SP360 product
				if(AofPlaybackActivity.IsVideoFile(path)) {
					// The duration comes back in milliseconds, and integer division truncates it.
					// For example, 2500 ms gives 2 s, and anything under 1000 ms gives 0, so such
					// a clip gets no prefix.
					mVideoDuration = GetVideoDuration(path);//ms
					mVideoDuration = mVideoDuration/1000;//second
				}		
				else
					mVideoDuration = 0;
				mUnfoldMode = 0;
				mOrientation = 0;	
			}
			
			mfullpath_local_thm_phone = mNewLocal_Media + New_Dir_OldImage + "/" + mac + New_Dir_Thmnail + New_Dir_Phone;
			mfullpath_local_scn_phone = mNewLocal_Media + New_Dir_OldImage + "/" + mac + New_Dir_Scnnail + New_Dir_Phone;
			mfullpath_local_raw = mNewLocal_Media + New_Dir_OldImage + "/" + mac;
			
			// Called for every file. Existing folders are left as they are.
			AofPlaybackActivity.CreateDirIfNotExists(mfullpath_local_thm_phone);
			AofPlaybackActivity.CreateDirIfNotExists(mfullpath_local_scn_phone);
			AofPlaybackActivity.CreateDirIfNotExists(mfullpath_local_raw);
			
			mfullpath_local_thm_phone = mfullpath_local_thm_phone +"/"+ mThmFile;
			mfullpath_local_scn_phone = mfullpath_local_scn_phone +"/"+ mScnFile;		
			mfullpath_local_raw = mfullpath_local_raw +"/"+filename;
			
			
			// prefix the thm/scn file names depending on whether this is a video
			boolean addPrefix = (mVideoDuration>0)? true:false;
			mfullpath_local_thm_phone = AofPlaybackActivity.AddPrefix2Filename(mfullpath_local_thm_phone, addPrefix);		
			mfullpath_local_scn_phone = AofPlaybackActivity.AddPrefix2Filename(mfullpath_local_scn_phone, addPrefix);			

			// A failed copy returns from the whole loop. The remaining files in this folder are
			// left unprocessed, and this source file is not deleted.
			try {
				AofPlaybackActivity.FileCopy(path, mfullpath_local_raw);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
					
			////// parse and insert database//////
			if(mIsSP360Series) {
				try {
					AofPlaybackActivity.FileCopy(old_thm_path, mfullpath_local_thm_phone);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// Rows are inserted only after the companion file exists at
				// mfullpath_local_thm_phone, because InsertData2DB stores that path.
				file_type = 1;
				InsertData2DB(files[i].getPath(), file_type, mac);	
			}			
			else {
				file_type = 1;
				GenerateThmScnFileFromLocalRaw(path, mfullpath_local_thm_phone, file_type);
				InsertData2DB(files[i].getPath(), file_type, mac);
			}
			
			if(mIsSP360Series) {
				try {
					AofPlaybackActivity.FileCopy(old_scn_path, mfullpath_local_scn_phone);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				file_type = 2;
				InsertData2DB(files[i].getPath(), file_type, mac);	
			}		
			else {
				file_type = 2;
				GenerateThmScnFileFromLocalRaw(path, mfullpath_local_scn_phone, file_type);
				InsertData2DB(files[i].getPath(), file_type, mac);
			}	
			
			if(mIsSP360Series) {
				// SP360 judges video by the EXIF duration. Other series judge it by the file name.
				file_type  = (mVideoDuration>0)? 4:3;
				InsertData2DB(files[i].getPath(), file_type, mac);	
			}
			else {
				file_type  = (AofPlaybackActivity.IsVideoFile(files[i].getPath()))? 4:3;
				InsertData2DB(files[i].getPath(), file_type, mac);
			}
			
			/////////////////delete raw old files/////////////
			if(mDataBase == null)
				return;
			Log.i(LOG_TAG, "delete old raw file:" + path);
			// Deletion comes last because InsertData2DB reads the source's timestamp and size.
			AofPlaybackActivity.DeleteFile(path);
		} //for
	}
	/** dir + name as the storage spells it (old folders are ".THM"/".SCN"; storage may be case-sensitive). */
	private static String NameOnDisk(String dir, String name) {
		String[] names = new File(dir).list();
		if (names != null) for (String n : names) if (n.equalsIgnoreCase(name)) return dir + n;
		return dir + name;
	}

	/**
	 * Decides the series from this call's path, then hands matching child folders to
	 * ParseAllFiles. Non-SP360 walks also recurse into SP1 children.
	 */
	public void ParseAllDirByRecursive(File fileOrDirectory) {

		Log.i(LOG_TAG, "isDirectory:" + fileOrDirectory.isDirectory());
		Log.i(LOG_TAG, "list:" + fileOrDirectory.listFiles());
		String mac = "";
		String path = "";
		//decide the product series
		if(fileOrDirectory.getPath().contains("PIXPRO_SP360"))
		{
			mIsSP360Series = true;
			InitExifParser();
		}else
		{
			mIsSP360Series = false;
		}

		if (fileOrDirectory.isDirectory()) {
			File[] listFile = fileOrDirectory.listFiles();
			for (File child : listFile) {
				path = child.getPath();
				Log.i(LOG_TAG, "11 path:" + path + " mIsSP360Series:"+mIsSP360Series);
				Log.i(LOG_TAG, "child dir:" + child.getPath());
				boolean equal = false;
				if(mIsSP360Series) {
					Log.i(LOG_TAG, "SP360 series ss");
					// Example: child ".../SP360_AB12" gives mac "ab12", the text after the last
					// underscore, lower-cased.
					equal = path.contains("SP360_");
					if(equal) {
						mac = path.substring(path.lastIndexOf("_")+1, path.length()).toLowerCase(Locale.ENGLISH);
						Log.i(LOG_TAG, "the mac:" + mac);
						ParseAllFiles(new File(path), mac);
					}
					else
					{
						Log.i(LOG_TAG, "SP360 series but NOT SP360");
					}
				}
				else {	
					Log.i(LOG_TAG, "NOT SP360 series");
					equal = path.contains(Old_Dir_Raw);
					if(equal) {
						Log.i(LOG_TAG, "path contains Contents");
						// The mac starts as the child's last path segment. Each subfolder then
						// replaces it with its own name, not lower-cased here. A plain file reuses
						// whichever mac was set last in listFiles order.
						mac = path.substring(path.lastIndexOf("/")+1, path.length()).toLowerCase(Locale.ENGLISH);
						Log.i(LOG_TAG, "the old mac:" + mac);
						
						File[] cam_folder = child.listFiles();
						int size_cam_folder = cam_folder.length;
						for(int i=0;i<size_cam_folder;i++) {
							if (cam_folder[i].isDirectory())
								mac = cam_folder[i].getName();
							Log.i(LOG_TAG, "old mac:" + mac);
							ParseAllFiles(cam_folder[i], mac);
						}
					}
					else {
						Log.i(LOG_TAG, "path NOT contains Contents");
					}
				}

				if(!mIsSP360Series)
				{
					Log.i(LOG_TAG, "22 path:" + path);
					boolean sp1 = path.endsWith(Old_Dir_SP1);
					if(sp1) {
						ParseAllDirByRecursive(child);
					}
					else
						Log.i(LOG_TAG, "22 No SP1 folder");
				}
			}
		}

		Log.i(LOG_TAG, "fileOrDirectory:" + fileOrDirectory.getPath());
		Log.i(LOG_TAG, "parent path:" + fileOrDirectory.getParent());
	}

	/**
	 * Builds one file-table row for the current file and returns its local path. It returns ""
	 * when the database is closed.
	 */
	private String InsertData2DB(String old_full_filename, int files_type, String mac) {
		String filename = AofPlaybackActivity.GetFileName_inFullPath(old_full_filename);
		File file = new File(old_full_filename);
		// Read from the old source, which must still exist at this point.
		long timecode = file.lastModified();
		String time = HttpFileInfo.ConvertMilliSecondTimeCodeToDate(timecode);
		long filesize = file.length();	
		String path = mfullpath_local_thm_phone;
		String path_scn = mfullpath_local_scn_phone;
		String path_raw = mfullpath_local_raw;
		int file_exist = 1;

		//return local_path of the inserted file
		
		DBSQLiteHelper db = mDataBase;
		if(db == null)
			return "";

		mac = mac.toLowerCase(Locale.ENGLISH);

		// mRawFile is lower-cased, so the ".mp4"/".mov" checks below match regardless of how the
		// file was spelled on disk.
		int video_time = (AofPlaybackActivity.IsVideoFile(mRawFile))? mVideoDuration:0;
		int orientation = 0;
		int unfold_mode = 0;
		if(mIsSP360Series) {
			unfold_mode = mUnfoldMode;
			orientation = mOrientation;
		}

		int loc_type = 0;
		String localMacPath = null;
		int isVideo = (AofPlaybackActivity.IsVideoFile(mRawFile))? 1:0;
		int videoType = 0;	//not a video
		// ".mp4" gives type 2, ".mov" gives 1, and any other video extension also gives 2.
		if(isVideo==1) {
			if(mRawFile.contains(".mp4")) {
				videoType = 2;
			}
			else if(mRawFile.contains(".mov")) {
				videoType = 1;
			}
			else {
				videoType = 2;//any mp4
			}
		}
		
		boolean addPrefix = (mVideoDuration>0)? true:false;
	
		// Type 1 uses the thm name, its path and loc_type 101. Type 2 uses the scn name and 105.
		// Types 3 and 4 use the raw name and 102. Any other value leaves loc_type 0 and
		// localMacPath null.
		switch(files_type) {
		case 1:
			filename = mThmFile;
			filename = AofPlaybackActivity.AddPrefix2Filename(filename, addPrefix);
			loc_type = 101;
			localMacPath = path;
			break;
		case 2:
			filename = mScnFile;
			filename = AofPlaybackActivity.AddPrefix2Filename(filename, addPrefix);
			loc_type = 105;
			localMacPath = path_scn;
			break;
		case 3:
		case 4:
			filename = mRawFile;			
			filename = AofPlaybackActivity.AddPrefix2Filename(filename, addPrefix);
			loc_type = 102;
			localMacPath = path_raw;
			break;		
		}

		String loc_file_name = (loc_type + "_" + mac + "_" + filename).toLowerCase(Locale.ENGLISH);

		FileTable fileTable = new FileTable();
		fileTable.loc_type = loc_type;
		fileTable.file_type = files_type;
		fileTable.file_name = filename;
		fileTable.is_video = isVideo;
		fileTable.date_time = time;

		fileTable.local_path = localMacPath;
		fileTable.server_path = "";
		fileTable.raw_local_path = path_raw;
		fileTable.raw_server_path = "";
		fileTable.server_path = "";
		fileTable.size = filesize;
		fileTable.dcf_index = 0;
		fileTable.video_time = video_time;
		fileTable.file_exist = file_exist;
		fileTable.unfold_mode = unfold_mode;
		fileTable.orientation = orientation;
		fileTable.time_code = timecode;
		fileTable.loc_mac_filename = loc_file_name;
		fileTable.product_name = "";
		fileTable.ssid = "";
		fileTable.mac = mac;
		fileTable.video_type = videoType;

		if(loc_type >= 200)
			fileTable.file_exist = 0;

		Log.i(LOG_TAG, "insert database");
		// DeInitDataBase clears mDataBase and closes the helper under this same lock. The recheck
		// therefore skips the insert if the helper was closed in the meantime.
		synchronized(db) {//data base race issue
			if(mDataBase != db)
				return "";
			//add to inside database
			db.AddFileTable(fileTable);
		}
		return localMacPath;
	}
	
	private int GetVideoDuration(String path) {		
		// MediaPlayer.create returns null when the file cannot be opened, which yields 0. The
		// player is released right after the duration in milliseconds is read.
		MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
		
		if(mp == null)
			return 0;

		int duration = mp.getDuration();
		
		mp.release();
		return duration;
	}

	/**
	 * For a video, the companion image is a MINI_KIND frame. For a photo, the full image is
	 * decoded, then scaled and center-cropped to 1024x1024. Either way the result is written to
	 * equivalent_path.
	 */
	public void GenerateThmScnFileFromLocalRaw(String local_raw_path, String equivalent_path, int file_type)
	{	
		Bitmap b = null;				
		boolean isVideo = AofPlaybackActivity.IsVideoFile(local_raw_path);
		
		if(isVideo)
			b = ThumbnailUtils.createVideoThumbnail(local_raw_path, MediaStore.Images.Thumbnails.MINI_KIND);
		else
		{
			Bitmap bitmap = BitmapFactory.decodeFile(local_raw_path);
			b = ThumbnailUtils.extractThumbnail(bitmap, 1024, 1024);
		}
		
		/////////////////////////////////////////////
		SaveBitmap2File(equivalent_path, b);	
	}

	/**
	 * Writes JPEG at quality 90 only when the path is recognized as a thm or scn file. Otherwise
	 * the file is created with no image data. Errors are logged, and the stream is closed in
	 * finally.
	 */
	public void SaveBitmap2File(String file_full_path, Bitmap bmp)
	{
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file_full_path);
			if(AofPlaybackActivity.IsThmFile(file_full_path)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			if(AofPlaybackActivity.IsScnFile(file_full_path)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Throwable ignore) {}
		}
	}

	/**
	 * Does nothing if a helper is already open, so repeated calls reuse it. The "" argument is
	 * used when getAndroidVersion() is true; otherwise the .Database folder is used.
	 */
	private void InitDataBase() {
		mLocal_Path_Database = mNewLocal_Media + New_Dir_Database;
		CreateDirIfNotExists(mLocal_Path_Database);

		if(mDataBase == null) {
			if(AoScopedStorage.getAndroidVersion()) {
				mDataBase = new DBSQLiteHelper(this, "");
			}
			else {
				mDataBase = new DBSQLiteHelper(this, mLocal_Path_Database + "/");
			}
			mDataBase.CreateFileTableIfNotExists();
		}
	}

	/**
	 * Returns false only when the folder is missing and mkdirs fails. A folder that already exists
	 * counts as success.
	 */
	public static boolean CreateDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e(LOG_TAG, "Problem creating folder:" + path);
				ret = false;
			}
		}
		return ret;
	}

	private void DeInitDataBase() {
		DBSQLiteHelper db = mDataBase;
		if(db != null) {
			synchronized(db) {
				mDataBase = null;
				db.CloseDB();
				db.close();
			}
		}
	}

	/**
	 * Runs on the AsyncTask's background thread. COPY_FINISH is sent even when the folder does not
	 * exist, so the screen always moves on to playback.
	 */
	private void CopyOldAppImageAction() {
		InitDataBase();
		final String oldImageDirName = GetOldImageDir();
		final File oldImageDir = new File(oldImageDirName);
		File oldMediaRoot = oldImageDir;

		if (oldMediaRoot.exists()) {
			ParseAllDirByRecursive(oldMediaRoot);
		}	
		Log.i(LOG_TAG, "send message COPY_FINISH");
		final Message msg = new Message();
		msg.what = COPY_FINISH;
		mHandler.sendMessage(msg);

	}

	private void initializeResources() {
		mbtnMove = (Button) findViewById(R.id.btn_move);
		mbtnMove.setOnClickListener(this);
		
		mbtnLater = (Button) findViewById(R.id.btn_later);
		mbtnLater.setOnClickListener(this);

		mCopyIcon = (ImageView) findViewById(R.id.copy_icon);
		mOldAppImageText = (TextView) findViewById(R.id.copy_oldapp_image_text); 
		mLayoutButons = (RelativeLayout) findViewById(R.id.layout_buttons);
		mLoadingUI = (RelativeLayout) findViewById(R.id.progressLayout_pb_copymain);
		mprogressBar1 = (ProgressBar) findViewById(R.id.progressBar1_pb_copymain);
		mprogressBar1.setVisibility(View.INVISIBLE);
		mLoadingUI.setVisibility(View.INVISIBLE);

		UI_Setting(UI_HIDE_SPINNER);
	}

	/**
	 * Move shows the spinner, which hides the buttons, then posts COPY_START to the Handler
	 * instead of starting the task directly.
	 */
	@Override
	public void onClick(View v) {
		Message message;
		switch (v.getId()) {
		case R.id.btn_move:
			UI_Setting(UI_SHOW_SPINNER);
			message = new Message();
			message.what = COPY_START;
			mHandler.sendMessage(message);
			break;
		case R.id.btn_later:
			GotoPlayback();
			break;
		}
	}

	private void UI_Setting(int display_action) {

		switch(display_action) {
		case UI_HIDE_SPINNER:
		default:
			mprogressBar1.setVisibility(View.INVISIBLE);
			mLoadingUI.setVisibility(View.INVISIBLE);
			mCopyIcon.setVisibility(View.VISIBLE);
			mOldAppImageText.setVisibility(View.VISIBLE);
			mLayoutButons.setVisibility(View.VISIBLE);
			break;
		case UI_SHOW_SPINNER:
			mprogressBar1.setVisibility(View.VISIBLE);
			mLoadingUI.setVisibility(View.VISIBLE);
			mCopyIcon.setVisibility(View.INVISIBLE);
			mOldAppImageText.setVisibility(View.INVISIBLE);
			mLayoutButons.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	private void CreateHandler() {
		if(mHandler != null)
			return;

		// The no-argument Handler binds to the looper of the thread that creates it. Created in
		// onCreate, that is the main thread, so the UI work in COPY_FINISH runs there.
		mHandler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case COPY_START:
					new AsyncTaskCopyOldAppImages().execute(mDataBase);
					break;
				case COPY_FINISH:
					//Show Finished message
					UI_Setting(UI_HIDE_SPINNER);
					GotoPlayback();
					break;
				}
			}
		};
	}

	/**
	 * The database is closed before playback opens, and finish() removes this screen from the back
	 * stack.
	 */
	private void GotoPlayback() {
		DeInitDataBase();
		Intent intent = new Intent(this, AofPlaybackActivity.class);
		startActivity(intent);
		finish();
	}

	private void InitExifParser()
	{

		if(mAofExifParser == null) {
			mAofExifParser = new AofExifParser();
		}

	}

	/**
	 * With no extras, mOldImageDir stays null.
	 */
	private void GetBundleData(Bundle bundle) {
		if (bundle != null) {
			mOldImageDir =  bundle.getString("OldImageDir", null);
		}
	}

	private String GetOldImageDir() {
		return mOldImageDir;
	}
}
