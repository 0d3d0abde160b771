/*
 * Runs one worker thread that takes file requests from three priority queues and carries them out
 * over an FTP connection, reporting each outcome to the playback activity. Callers connect with
 * DoConnect, start the worker with StartFtpDownloadTask and feed HttpFileInfo requests through
 * AddPriorityQueue. StopFtpDownloadTask ends the worker's loop and closes the client. Requests
 * with file types 5 to 8 are not transfers: they build an HTTP list URL, have the activity save
 * the XML and hand the parsed media list back. The worker reference and its flag are static, so a
 * second instance will not start a worker while one exists.
 */
package com.fenveno.playback;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.fenveno.playbackview.AofMediaFiles;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class FTPDownload {
	private static String LOG_TAG = "[CommonApp]" + "FTPDownload";

	
	public interface iAof_HFSDownload {	
		//event of get URL form host
		String IAof_onHttpGetURLPreFix();
		
		String IAof_onHttpGetURLPostFix();
		
		//event of get DSC media list
		void IAof_onHttpGetDSCFileList(ArrayList<AofMediaFiles> aZenFileArray);
		
		// event to save XML file which contains media file list
		boolean IAof_onHttpSaveXMLFileList(String url);		

		// event when download complete
		void IAof_onHttpDownloadComplete(HttpFileInfo Info, boolean NextDownload);

		// event when download fail
		void IAof_onHttpDownloadFail(HttpFileInfo Info);
		
		// event to regenerate thumbnail & screennail  //CAM
		void IAof_onHttpCameraRegenThmScnFile(int dcfindex, int File_title);
		
		// event to delete local file	//CAM
		void IAof_onHttpDeleteLocalFile(String file_name);
		
		// event to check if file dose exist at local  //CAM
		boolean IAof_onHttpCheckIfFileExistAtLocal(String file_name);

		String IAof_onFtpGetUserName();
		
		String IAof_onFtpGetPassword();
		
		String IAof_onFtpGetIP();
	}
	
	/**
	 * Holds the highest-priority requests; AddPriorityQueue inserts at the front with offerFirst,
	 * and the worker empties this queue before it looks at the others.
	 */
	public LifoBlockingDeque<HttpFileInfo> PriHighQ = new LifoBlockingDeque<HttpFileInfo>();
	
	/**
	 * LinkedList is not thread-safe, so the worker and AddPriorityQueue touch the mid and low
	 * queues only while synchronized on the queue itself.
	 */
	public Queue<HttpFileInfo> PriMidQ = new LinkedList<HttpFileInfo>();
	public Queue<HttpFileInfo> PriLowQ = new LinkedList<HttpFileInfo>();
	
	Context mContext;
	/**
	 * Static, so IsDownloadTaskRunning and StartFtpDownloadTask see the same worker from every
	 * FTPDownload instance; null means none has been started since the last stop.
	 */
	public static FTPDownloadTask mFtpDownloadTask = null;
	public static boolean mIsDownloadTaskRunning = false;
	private ArrayList<AofMediaFiles> mMediaFileList;
	private String mURL_PreFix;
	private String mURL_PostFix;
	private AofDSCMediaFiles mAofDSCMediaFiles = null;
	private AofPlaybackActivity mCallBack = null;
	private String mUserName;
	private String mPassword;
	private String mIP;
	private int mPort = 21;
	private boolean mIsFtpConnect = false;
	public FTPClient mFTPClient = null;
		
	/**
	 * Casts the activity to AofPlaybackActivity, so any other activity type throws
	 * ClassCastException; the FTP user, password and host are read once here and are not
	 * refreshed.
	 */
	public FTPDownload(Context context, Activity activity){
		mContext = context;
		mCallBack = (AofPlaybackActivity)activity;
		mUserName = mCallBack.IAof_onFtpGetUserName();
		mPassword = mCallBack.IAof_onFtpGetPassword();
		mIP = mCallBack.IAof_onFtpGetIP();
	}	
	
	public boolean IsDownloadTaskRunning(){
		if (mFtpDownloadTask!=null){
			return true;
		}
		else return false;
	}
	
	/**
	 * The URL prefix and postfix are read only when a new worker is created, so later changes on
	 * the activity are not seen until a stop and restart.
	 */
	public void StartFtpDownloadTask(){
		if (mFtpDownloadTask==null){
			mURL_PreFix = mCallBack.IAof_onHttpGetURLPreFix();
			mURL_PostFix = mCallBack.IAof_onHttpGetURLPostFix();
			mIsDownloadTaskRunning=true;
			mFtpDownloadTask = new FTPDownloadTask(mContext);
			mFtpDownloadTask.start();
		}
	}
	
	
	/**
	 * The worker thread is not interrupted or joined; it leaves its loop the next time it checks
	 * mIsDownloadTaskRunning.
	 */
	public void StopFtpDownloadTask(){
		if (mFtpDownloadTask!=null){
			mIsDownloadTaskRunning = false;
			mFtpDownloadTask = null;
		}
		
		if (mFTPClient != null){
			FtpDisconnect();
			mFTPClient = null;
			mIsFtpConnect = false;
		}		
	}
	
	public class FTPDownloadTask extends Thread{
		public FTPDownloadTask(Context context){			
			
		}
		
		public void run() {
			// Each pass handles at most one request: mid-priority items run only when the high
			// queue is empty, and low-priority items only when both others are empty. A request
			// with action 1 is downloaded; any other action goes to DoDelete.
			while(mIsDownloadTaskRunning){				
				HttpFileInfo Info = null;
				//1) Get download message from download queue (if nothing return)
				synchronized(PriHighQ){
					Info = PriHighQ.poll();
				}
				if(Info!=null){					
					//downlod or delete according to Info.action
					if(Info.action == 1)
						DoDownload(Info);
					else
						DoDelete(Info);
				}
				
				else {
					synchronized(PriMidQ){
						Info = PriMidQ.poll();
					}
					if(Info!=null){
						
						//downlod or delete according to Info.action
						if(Info.action == 1)
							DoDownload(Info);
						else
							DoDelete(Info);
					}
					else{
						synchronized(PriLowQ){
							Info = PriLowQ.poll();
						}
						if(Info!=null){
							
							//downlod or delete according to Info.action
							if(Info.action == 1)
								DoDownload(Info);
							else
								DoDelete(Info);
						}
					}
				}
				
			}
		}		
	}
	
	/**
	 * Picks the server and local paths from file_type4action: 1 is the thumbnail pair, 2 the
	 * screennail pair, and 3 and 4 both the raw file pair. Types 5 to 8 are file-list requests
	 * that return before any FTP work.
	 */
	private void DoDownload(HttpFileInfo Info){
		if(Info == null) return;		
		
		String l_url_full = null;
		String l_url_raw = null;
		String l_filepath = null;

		if(Info.file_type4action == 2){
			l_url_raw = Info.fullpath_server_scn;
			l_url_full = GetDownloadUrl(l_url_raw);
			l_filepath = Info.fullpath_local_scn_camera;
		}
		else if(Info.file_type4action == 1){
			l_url_raw = Info.fullpath_server_thm;
			l_url_full = GetDownloadUrl(l_url_raw);
			l_filepath = Info.fullpath_local_thm_camera;
		}
		else if(Info.file_type4action == 3){
			l_url_raw = Info.fullpath_server;
			l_url_full = GetDownloadUrl(l_url_raw);
			l_filepath = Info.fullpath_local_raw;
		}
		else if(Info.file_type4action == 4){
			l_url_raw = Info.fullpath_server;
			l_url_full = GetDownloadUrl(l_url_raw);
			l_filepath = Info.fullpath_local_raw;
		}
		else if(Info.file_type4action >= 5 && Info.file_type4action <= 8){            
			String l_xml_url = GetDownloadUrl_XML(Info.file_type4action);

			//download xml file list
			mCallBack.IAof_onHttpSaveXMLFileList(l_xml_url);
			
			//get file list from xml file
			mAofDSCMediaFiles = AofDSCMediaFiles.getInstance();
			// If mCamManager is null, the list field keeps its previous value, which stays null
			// until a list has been retrieved, and that is what the activity receives.
			if(AofPlaybackActivity.mCamManager!=null)
				mMediaFileList = mAofDSCMediaFiles.RetrieveMediaInfoList(l_xml_url, AofPlaybackActivity.mCamManager.Aof_GetWifiProtocolType());
			mCallBack.IAof_onHttpGetDSCFileList(mMediaFileList);
			
			//end here, the request was only for the xml file list
			return;
		}	
		
		//before download, check folder first
		String Folder1 = FtpGetCurrentDir();
		String Folder2 = GetDir(l_url_raw);
		if (Folder1!=Folder2){						
			FtpChangeDir(Folder2);
		}
				
    	boolean ret = false;
    	// When the activity reports the file is already present locally, completion is reported
    	// with NextDownload true and no transfer is made.
    	boolean bResultFileExists = mCallBack.IAof_CheckIfFileExistInLocal(Info);
    	
    	if(bResultFileExists == true){
    		ret = true;
    	}else{
    		ret = false;
    	}
    	
    	if(ret == true){
    		mCallBack.IAof_onHttpDownloadComplete(Info, true);
    		return;
    	}
    		
				
		//1) Download raw image 
		int ret2 = DownloadAction(l_url_raw, l_filepath, Info);
		switch(ret2)
		{
			case DOWNLOAD_FAIL:					
				//send download fail message
				mCallBack.IAof_onHttpDownloadFail(Info);                
				break;
			case DOWNLOAD_SUCCESS:
				//send download complete message			
				mCallBack.IAof_onHttpDownloadComplete(Info, false);
				break;
			case DOWNLOAD_STOP:
				ret2 = DownloadAction(l_url_full, l_filepath, Info);
				// download 성공
				if(ret2 == DOWNLOAD_SUCCESS){
					//send download complete message
					mCallBack.IAof_onHttpDownloadComplete(Info, false);
				}		
				// download 실패
				else{
					mCallBack.IAof_onHttpDownloadFail(Info);                
				}		
				break;
		}

	}
	
	
	private void DoDelete(HttpFileInfo Info){
	}
	
	// add file to Queue, let priority control				
	public void AddPriorityQueue(int Priority, HttpFileInfo newInfo){
		// Priority 1 goes to the front of the high queue, and 2 and 3 go to the tail of the mid
		// and low queues; any other value drops the request without notice.
		switch(Priority){    		
    		case 1:
    			synchronized(PriHighQ){	    				
    				PriHighQ.offerFirst(newInfo);    							
    			}
    			break;
    		case 2:
    			synchronized(PriMidQ){	    				
    				PriMidQ.add(newInfo);    				
    			}
    			break;    			
    		case 3:
    			synchronized(PriLowQ){
    				PriLowQ.add(newInfo);
    			}
    			break;
    	}		
	}	
	
	/**
	 * Builds the HTTP list query. For type 6 with prefix P and postfix Q the result is
	 * P/?custom=1&latest=20&Q; type 8 and any other value leave out the latest parameter and give
	 * P/?custom=1&Q.
	 */
	private String GetDownloadUrl_XML(int file_type){
		String url_tail = "";
		switch(file_type){
			case 5:
				url_tail = "latest=5&";
				break;
			case 6:
				url_tail = "latest=20&";
				break;
			case 7:
				url_tail = "latest=40&";
				break;
			default:
				break;
		}
		
		return  mURL_PreFix+"/"+"?custom=1&"+url_tail+mURL_PostFix;
	}
	
	/**
	 * Prefix P, path /A.JPG and postfix Q give P/A.JPG?Q.
	 */
	private String GetDownloadUrl(String url){
		return  mURL_PreFix+url+"?"+mURL_PostFix;
	}
	
	/**
	 * Returns only DOWNLOAD_FAIL or DOWNLOAD_SUCCESS; any exception from the client, including a
	 * null mFTPClient before connecting, is logged and reported as failure.
	 */
	protected int DownloadAction(String serverpath, String pcpath,HttpFileInfo Info){
		if(serverpath == null) {
			return DOWNLOAD_FAIL;
		}
		if(pcpath == null) {
			return DOWNLOAD_FAIL;
		}
		if(Info== null) {
			return DOWNLOAD_FAIL;
		}
				
		//1.Start download
		Log.i(LOG_TAG, "Ftp download:"+pcpath) ;
		
		try{
			File ftpFile = new File(pcpath);				
			mFTPClient.download(serverpath, ftpFile);
			return DOWNLOAD_SUCCESS;
		}catch (Exception e) {				
			Log.d(LOG_TAG, "download failed");
		}
		return DOWNLOAD_FAIL;
	}
	
	/**
	 * Creates a fresh FTPClient on every call and passes i_file_path to connect as the host; after
	 * connecting it logs in and switches to binary, passive transfers. If login throws, the method
	 * returns false, but mFTPClient still holds the newly created client.
	 */
	public boolean FtpConnect(String i_file_path, String i_username, String i_password, int port){
		boolean retval = false;
		try {
			mFTPClient = new FTPClient();
			if (mFTPClient.connect(i_file_path, port) != null) {
				// Login using username & password
				mFTPClient.login(i_username, i_password);
				mFTPClient.setType(FTPClient.TYPE_BINARY);
				mFTPClient.setPassive(true);
				retval = true;
			}						
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error: could not connect to host "+i_file_path+e.toString());
		}
		return retval;
	}
	
	
	/**
	 * Passing true makes ftp4j send QUIT before closing; a null client or an I/O error is logged
	 * and gives false.
	 */
	public boolean FtpDisconnect(){
	    boolean retval = false;
	    try {
	    	mFTPClient.disconnect(true);
	    	retval = true;
	    } catch (Exception e) {
	    	Log.d(LOG_TAG, "Error occurred while disconnecting from ftp server."+e.toString());
	    }
	
	    return retval;
	}
	
	 private String FtpGetCurrentDir() {
		 String retval = null;
		 try {
			 retval = mFTPClient.currentDirectory();
		 } catch (Exception e) {
			 Log.d(LOG_TAG, "Error: could not get current working directory.");
		 }
		 return retval;
	 }
	
	/***********************************************************************
	 * Change the current working directory 
	 **********************************************************************/
	 private boolean FtpChangeDir(String dir_path) {
		 try {
			 mFTPClient.changeDirectory(dir_path);
		 } catch (Exception e) {
			 Log.d(LOG_TAG, "Error: could not change directory to "+dir_path);
		 }
		 return false;		 
	 }
	 
	 /**
	  * Keeps everything up to and including the last separator, trying '/' first and then
	  * backslash. For example, /DCIM/100/A.JPG gives /DCIM/100/, while a path with no separator
	  * gives //.
	  */
	 private String GetDir(String dir_path){
		 String retval = null;
		 int pos = -1;
		 
		 int lastpos = dir_path.lastIndexOf("/");
		 if(lastpos < 0){
			 lastpos = dir_path.lastIndexOf("\\");
			 if(lastpos < 0){
				 retval = "//";
				 return retval;
			 }else{
				 pos = lastpos + 1;
			 }
		 }else{
			 pos = lastpos + 1;
		 }		 
		 
		 retval = dir_path.substring(0, pos);
		 
		 return retval;		 
	 }
	 
	 /**
	  * Starts the connection on a separate thread and returns at once, so the result is the
	  * connection state from before this call, which is false on the first call.
	  */
	 public boolean DoConnect() {
		 DoConnectThread doConnFtp = new DoConnectThread();
		 doConnFtp.start();
		 return mIsFtpConnect;
	 }
	
	 class DoConnectThread extends Thread{
		 @Override
		 public void run() {		 
			 // Looper.loop requires Looper.prepare first, and it blocks, so this thread stays
			 // alive after connecting.
			 Looper.prepare();
			 if(mIsFtpConnect == false) {
				 mIsFtpConnect = FtpConnect(mIP, mUserName, mPassword, mPort);
				 if(mIsFtpConnect) {			 
					 Log.i(LOG_TAG, "FTP connect Success !");
				 }
				 else {
					 Log.i(LOG_TAG, "FTP connect failed !");
				 }
			 }
			 
			 Looper.loop();
		 }
	 }

	 private static final int DOWNLOAD_FAIL = 0;
	 private static final int DOWNLOAD_SUCCESS = 1;
	 private static final int DOWNLOAD_STOP = 2;
}
