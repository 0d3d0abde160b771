/*
 * Runs one background worker thread that takes file jobs from three priority queues and, for each
 * job, either downloads a file from the camera over HTTP or asks the camera to delete a file's
 * server copies. Jobs come in through AddPriorityQueue. The worker always serves the high queue
 * first, then the middle, then the low. Each outcome is reported back through callbacks on the
 * playback activity, and that activity's pause, cancel, restart and downloading flags are polled
 * during a transfer. Downloads go to a timestamped .tmp file or a media store entry under "/Temp"
 * and are moved into place only in DownloadAction's finally block. The size counters and pause
 * flag are shared between DoDownload and DownloadAction.
 */
package com.fenveno.playback;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import com.fenveno.playbackview.AofMediaFiles;
import com.fenveno.utility.ScopedStorageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class HFSDownload {
    private String LOG_TAG = "[CommonApp]" + "HFSDownload";
    private long mTimeStart                  = -1, mTimeEnd = -1, mTimeDiff = -1;
    private String MEASURETIME_TAG           = "WWWW";
    private String MEASURETIME_IDENTIFY      = "playback ";

    /**
     * Static, so every instance shares one worker. The worker loop keeps running only while
     * mIsDownloadTaskRunning is true and this reference still points to that thread, so setting
     * either one stops it after its current job.
     */
    public static HttpDownloadTask mHttpDownloadTask = null;
    public static boolean mIsDownloadTaskRunning     = false;
    /**
     * High-priority jobs are inserted at the front with offerFirst. Every access from the worker
     * and from AddPriorityQueue locks the queue object itself.
     */
    public LifoBlockingDeque<HttpFileInfo> PriHighQ  = new LifoBlockingDeque<> ();
    /**
     * The middle and low queues are plain LinkedLists served in insertion order. AddPriorityQueue
     * and the worker's poll both lock on the list instance.
     */
    public Queue<HttpFileInfo> PriMidQ               = new LinkedList<> ();
    public Queue<HttpFileInfo> PriLowQ               = new LinkedList<> ();
    /**
     * Read from the activity once, each time a new worker is started.
     */
    private String mURL_PreFix                       = null;
    private String mURL_PostFix                      = null;

    private AofDSCMediaFiles mAofDSCMediaFiles 	 = null;

    private ArrayList<AofMediaFiles> mMediaFileList = null;
    /**
     * The activity passed to the constructor, cast to AofPlaybackActivity. Every progress report,
     * result and pause, cancel or restart query goes through it.
     */
    private AofPlaybackActivity mCallBack            = null;

    /**
     * These four flags copy the activity's state, and the check* methods refresh them on each
     * call.
     */
    private boolean mIsDownloadCancelled             = false;
    private boolean mIsDownloadPause                 = false;
    private boolean mIsDeleteCancelled               = false;
    private boolean mIsDeletePause                   = false;

    /**
     * Set by syncCameraModel. Series 5 keeps the scn server path unchanged. Under small-size mode,
     * series 1 takes the length from Content-Length. Series 6 turns a response of 128 bytes or
     * less into a plain failure rather than a regeneration or small-file result.
     */
    private int mCameraModelSeries                   = 6;

    /**
     * Refreshed on every chunk of the copy loop. A download starts over only when this flag and
     * mIsDownloading are both true.
     */
    private boolean mAppRestart                      = false;
    /**
     * Byte counters kept as doubles, reset at the start of each DoDownload and updated per chunk.
     * DoDownload compares the downloaded count with the total count to judge a download that was
     * restarted.
     */
    private double mFileTotalSize                    = 0.0;
    private double mFileRemainSize                   = 0.0;
    private double mFileDownloadedSize               = 0.0;
    private double mFileOffSet                       = 0.0;
    private boolean mIsDownloading                   = false;

    /**
     * Used for the content resolver when raw files are written through the media store.
     */
    Context mContext                              ;

    /**
     * Callbacks the worker needs from the playback activity: list paths and saving, pause and
     * cancel state, local file checks, and start, progress, complete and fail notifications.
     */
    public interface iAof_HFSDownload {
        String IAof_GetFileListPath();
        String IAof_onHttpGetURLPreFix();
        String IAof_onHttpGetURLPostFix();


        String IAof_GetFileFullPathWithNewSequence(String fileName);
        void IAof_GetRawFileSeq(HttpFileInfo httpFileInfo);

        boolean IAof_GetDeleteCancel();
        boolean IAof_GetDeletePause();
        boolean IAof_GetDownloadCancel();
        boolean IAof_GetDownloadPause();

        void IAof_SetDownloadCancel(boolean b);

        boolean IAof_onHttpSaveXMLFileList(String s);
        void IAof_onHttpGetDSCFileList(ArrayList<AofMediaFiles> OutFileInfo);

        void IAof_onHttpDownloadStart(HttpFileInfo httpFileInfo);
        /**
         * isNeedUpdateUI is true when a local non-raw file is skipped. Otherwise it says whether a
         * raw file was already on disk before the download.
         */
        void IAof_onHttpDownloadComplete(HttpFileInfo httpFileInfo, boolean isNeedUpdateUI);
        /**
         * DoDownload passes status 1 when storage is short, 2 when the camera does not respond,
         * and 3 for any other failure.
         */
        void IAof_onHttpDownloadFail(HttpFileInfo httpFileInfo, int status);

        void IAof_onHttpDeleteStart(HttpFileInfo HttpFileInfo);
        void IAof_onHttpDeleteLocalFile(String FileName);
        void IAof_onHttpDeleteComplete(HttpFileInfo HttpFileInfo);
        void IAof_onHttpDeleteFail(HttpFileInfo HttpFileInfo);
        boolean IAof_onHttpCheckIfFileExistAtLocal(String FileName);
        boolean IAof_CheckIfFileExistInLocal(HttpFileInfo httpFileInfo);

        void IAof_onHttpSetProgress(double value);

        HttpFileInfo IAof_onHttpGetNewFileSeqOfHttpFile(HttpFileInfo httpFileInfo);

        void IAof_SetDownloadingFlag(boolean flag);
        boolean IAof_GetDownloadingFlag();

        //asks the camera to regenerate a thm/scn file that could not be downloaded
        void IAof_onHttpCameraRegenThmScnFile(int seq, int action);

        /**
         * When true, DownloadAction may take the length from Content-Length, and DoDownload may
         * retry a type-4 raw file from the dcim path.
         */
        boolean IAof_IsSmallDLSizeApplied();
    }

    /**
     * The activity must be an AofPlaybackActivity, or the cast throws ClassCastException.
     */
    public HFSDownload(Context context,Activity activity){

        mContext                    = context;
        mCallBack                  = (AofPlaybackActivity) activity;
    }

    /**
     * Does nothing if a worker already exists. The running flag is set before start() so the new
     * thread's loop condition holds from its first check.
     */
    public void StartHttpDownloadTask() {

        if (mHttpDownloadTask == null) {
            mURL_PreFix = mCallBack.IAof_onHttpGetURLPreFix();
            mURL_PostFix = mCallBack.IAof_onHttpGetURLPostFix();
            mIsDownloadTaskRunning = true;
            Log.d(LOG_TAG, "Start download task...\n");
            mHttpDownloadTask = new HttpDownloadTask(mContext);
            mHttpDownloadTask.start();
        }
    }

    /**
     * Does not join the thread. The worker finishes any job in progress and then leaves its loop,
     * and all queued jobs are dropped.
     */
    public void StopHttpDownloadTask() {

        if (mHttpDownloadTask != null) {
            mIsDownloadTaskRunning = false;
            Log.d(LOG_TAG, "Stop download task...\n");
            mHttpDownloadTask = null;
            PriHighQ.clear();
            PriMidQ.clear();
            PriLowQ.clear();
        }
    }

    /**
     * Differs from StopHttpDownloadTask by setting the activity's cancel flag. A transfer in
     * progress sees it through checkDownloadCancel on its next 4096-byte chunk and aborts,
     * deleting its partial output.
     */
    public void CancelHttpDownloadTask() {

        if (mHttpDownloadTask != null) {
            mIsDownloadTaskRunning = false;
            Log.d(LOG_TAG, "Cancel download task...\n");
            mCallBack.IAof_SetDownloadCancel(true);
            mIsDownloadCancelled = true;

            mHttpDownloadTask = null;
            PriHighQ.clear();
            PriMidQ.clear();
            PriLowQ.clear();
        }
    }

    /**
     * Resolves the source URL and destination from file_type4action: 1 is thm, 2 is scn, 3 and 4
     * are raw, and 5 to 9 are XML lists. It then waits out any pause, announces the start, runs
     * DownloadAction with one retry and maps the result to a complete or fail callback. The raw
     * downloading flag is set around the transfer so DownloadAction can detect an app restart.
     */
    private void DoDownload(HttpFileInfo info) {

        String sURL = null;
        String sDst = null;
        int nPullHttpFileResult                             = 0;
        final int HTTP_DOWNLOAD_SUCCESS                     = 1;
        final int HTTP_DOWNLOAD_THM_SCN_REGENERATED         = 2;
        final int HTTP_DOWNLOAD_FILE_READY_WRITE_METADATA   = 4;
        final int HTTP_DOWNLOAD_SMALL_FILE_READY_DOWNLOAD   = 5;
        final int HTTP_DOWNLOAD_CHECK_WRITE				    = 7;
        final int HTTP_DOWNLOAD_DV_NO_RESPONSE              = 9;
        final int HTTP_DOWNLOAD_FAIL                        = 0;

        if (info == null) {
            return;
        }

        int dl_type = info.file_type4action;
        Log.d(LOG_TAG,"DoDownload file_type4action: " + dl_type);
        switch (dl_type) {
            case 1:
                sURL = GetDownloadUrl(info.fullpath_server_thm);

                sDst = info.fullpath_local_thm_camera;
                break;

            case 2:
                String fixedSCN = info.fullpath_server_scn;
                // For any series other than 5, every "dcim" in the server path becomes "scn". For
                // example, "/x/dcim/f.scn" becomes "/x/scn/f.scn".
                if(mCameraModelSeries != 5){
                    fixedSCN = info.fullpath_server_scn.replace("dcim", "scn");
                }

                Log.d(LOG_TAG,"srcfile HFS="+fixedSCN);
                sDst = info.fullpath_local_scn_camera;
                sURL = GetDownloadUrl(fixedSCN);
                break;

            case 3:
            case 4:
                sURL = GetDownloadUrl(info.fullpath_server);
                sDst = info.fullpath_local_raw;
                break;

            // List types never reach the download path. The list is saved with one retry and
            // parsed with one retry, and it reaches the activity only if the parse returns a
            // non-null list. GetDownloadUrl_XML maps type 8 to 0.
            case 5:
            case 6:
            case 7:
            case 8:
                sURL = GetDownloadUrl_XML(dl_type);
                if(!mCallBack.IAof_onHttpSaveXMLFileList(sURL)) {
                    Log.i(LOG_TAG, "save xml fail,save again");
                    mCallBack.IAof_onHttpSaveXMLFileList(sURL);
                }
                mAofDSCMediaFiles = AofDSCMediaFiles.getInstance();
                MeasureTimeStart("1111 DoDownload()" + "Parsing XML");
                if(null==(mMediaFileList = mAofDSCMediaFiles.RetrieveMediaInfoList(sURL, AofPlaybackActivity.mCamManager.Aof_GetWifiProtocolType()))) {
                    mMediaFileList = mAofDSCMediaFiles.RetrieveMediaInfoList(sURL, AofPlaybackActivity.mCamManager.Aof_GetWifiProtocolType());//2nd attempt
                }
                MeasureTimeEnd("1111 DoDownload()" + "Parsing XML");
                if(mMediaFileList==null){
                    Log.e(LOG_TAG, "ArrayList<AofMediaFiles> mMediaFileList == null" );
                }else{
                    mCallBack.IAof_onHttpGetDSCFileList(mMediaFileList);
                }
                return;

            case 9:
                // Type 9 saves the list and then continues into the common path below with sDst
                // still unset.
                sURL = GetDownloadUrl_XML(dl_type);
                mCallBack.IAof_onHttpSaveXMLFileList(sURL);
                break;

            default:
                break;
        }

        // Passed to onHttpDownloadComplete as isNeedUpdateUI, so the UI refresh depends on whether
        // the raw file was already on disk.
        boolean RawFileExist = false;

        //If local file exists, only raw files are downloaded again
        if (mCallBack.IAof_CheckIfFileExistInLocal(info)) {
            if ((info.file_type4action == 3)||(info.file_type4action == 4)) {
                File file = new File(info.fullpath_local_raw);
                if (file.exists()){
                    mCallBack.IAof_onHttpGetNewFileSeqOfHttpFile(info);
                    RawFileExist = true;
                }
                sDst  = info.fullpath_local_raw;
            } else {
                mCallBack.IAof_onHttpDownloadComplete(info, true);
                return;
            }
        }

        // Raw types only. DownloadAction reads this flag back through the activity to decide
        // whether an app restart should restart the transfer.
        SetDownloadingFlagForRawFile(info,true);
        CheckPauseAndWait();

        mCallBack.IAof_onHttpDownloadStart(info);

        // Checked again because the start callback may have paused the queue.
        CheckPauseAndWait();

        // Cleared so the metadata check below sees only this file's bytes.
        mFileTotalSize           = 0.0;
        mFileRemainSize          = 0.0;
        mFileOffSet              = 0.0;
        mFileDownloadedSize      = 0.0;

        //Download data from server
        nPullHttpFileResult = DownloadAction(sURL, sDst, info);

        // A plain failure gets exactly one more attempt, and the retry's result is not checked for
        // the small-file case.
        if (nPullHttpFileResult == HTTP_DOWNLOAD_FAIL ) {
            //Try again
            nPullHttpFileResult = DownloadAction(sURL, sDst, info);

        } else if (nPullHttpFileResult == HTTP_DOWNLOAD_SMALL_FILE_READY_DOWNLOAD) {
            // The fallback applies only in small-size mode for type 4. It rewrites
            // info.fullpath_server in place, so "/a/scn/b.jpg" becomes "/a/dcim/b.jpg" for this
            // and any later use of the same info. A second small result, or any other type,
            // becomes a failure.
            if (mCallBack.IAof_IsSmallDLSizeApplied() && (info.file_type4action == 4)) {
                /*Retry from the dcim folder instead of the reduced scn copy*/
                info.fullpath_server = info.fullpath_server.replaceAll("scn", "dcim");

                sURL = GetDownloadUrl(info.fullpath_server);
                nPullHttpFileResult = DownloadAction(sURL, sDst, info);

                if(nPullHttpFileResult == HTTP_DOWNLOAD_SMALL_FILE_READY_DOWNLOAD){
                    nPullHttpFileResult = HTTP_DOWNLOAD_FAIL;
                }
            }else {
                nPullHttpFileResult = HTTP_DOWNLOAD_FAIL;
            }
        }

        // A restarted download returns 4. It counts as success only if the counters from the
        // restarted run match and are non-zero: 5000 of 5000 bytes succeeds, while 3000 of 5000 or
        // 0 of 0 fails.
        if(nPullHttpFileResult==HTTP_DOWNLOAD_FILE_READY_WRITE_METADATA) {
            if (mFileDownloadedSize==mFileTotalSize&&mFileTotalSize>0) {
                nPullHttpFileResult = HTTP_DOWNLOAD_SUCCESS;
            } else {
                nPullHttpFileResult = HTTP_DOWNLOAD_FAIL;
            }
        }
        switch (nPullHttpFileResult) {
            case HTTP_DOWNLOAD_FAIL:
                CheckPauseAndWait();
                mCallBack.IAof_onHttpDownloadFail(info, 3);
                break;

            case HTTP_DOWNLOAD_SUCCESS:
                CheckPauseAndWait();
                mCallBack.IAof_onHttpDownloadComplete(info, RawFileExist);
                break;

            //the camera was asked to regenerate the thm/scn file, download it again
            case HTTP_DOWNLOAD_THM_SCN_REGENERATED:
            {
                // After the camera was asked to regenerate the file, one more download is tried.
                // If the response is still too small, a thm or scn destination gets the activity's
                // placeholder image written and is reported complete, while a raw type fails.
                int nPullResult = DownloadAction(sURL, sDst, info);

                if (HTTP_DOWNLOAD_SUCCESS == nPullResult) {
                    mCallBack.IAof_onHttpDownloadComplete(info, RawFileExist);
                } else if (HTTP_DOWNLOAD_THM_SCN_REGENERATED == nPullResult) {
                    if (info.file_type4action != 1 && info.file_type4action != 2) {
                        mCallBack.IAof_onHttpDownloadFail(info, 3);
                    } else {
                        AofPlaybackActivity.writeBitmapToFile(sDst, mCallBack.IAo_GetBadImage());
                        mCallBack.IAof_onHttpDownloadComplete(info, RawFileExist);
                    }
                } else {
                    mCallBack.IAof_onHttpDownloadFail(info, 3);
                }
                break;
            }

            // DownloadAction has already emptied all queues here. The pause state is refreshed
            // from the activity before the failure is reported with status 1.
            case HTTP_DOWNLOAD_CHECK_WRITE:
                Log.i(LOG_TAG,"HTTP_DOWNLOAD_STORAGE_FULL");
                checkDownloadPause();
                SetDownloadingFlagForRawFile(info,false);
                mFileDownloadedSize  = 0.0;
                mCallBack.IAof_onHttpDownloadFail(info, 1);
                break;

            // DownloadAction set mIsDownloadPause on the timeout. Every pending job is dropped,
            // since the camera stopped answering.
            case HTTP_DOWNLOAD_DV_NO_RESPONSE:
                mFileDownloadedSize  = 0.0;
                RemoveAllPriorityQueue();
                SetDownloadingFlagForRawFile(info,false);
                mCallBack.IAof_onHttpDownloadFail(info, 2);
                break;

            default:
                break;
        }

        // Every path that reaches the transfer ends here, so the raw downloading flag is always
        // cleared afterwards.
        SetDownloadingFlagForRawFile(info,false);
        return;
    }

    /**
     * Sends deletes for the thm, scn and raw server copies in that order, giving each one retry.
     * Only the raw file's result chooses between the complete and fail callbacks, so failures on
     * thm or scn are not reported.
     */
    private void DoDelete(HttpFileInfo info) {

        String sURL                 = null;
        int nHttpDeleteFileResult   = 0;

        final int HTTP_DELETE_SUCCESS               = 1;
        final int HTTP_DELETE_FAIL                  = 0;

        if (info == null) {
            return;
        }

        mCallBack.IAof_onHttpDeleteStart(info);

        //delete thumbnail(screenNail) file
        sURL                    = GetDeleteUrl(info.fullpath_server_thm);
        nHttpDeleteFileResult   = DeleteAction(sURL, info);

        if (nHttpDeleteFileResult != HTTP_DELETE_SUCCESS) {
            DeleteAction(sURL, info);
        }

        //delete screen file
        sURL                    = GetDeleteUrl(info.fullpath_server_scn);
        nHttpDeleteFileResult   = DeleteAction(sURL, info);

        if (nHttpDeleteFileResult != HTTP_DELETE_SUCCESS) {
            DeleteAction(sURL, info);
        }

        //delete raw file
        sURL                    = GetDeleteUrl(info.fullpath_server);
        nHttpDeleteFileResult   = DeleteAction(sURL, info);

        if (nHttpDeleteFileResult == HTTP_DELETE_FAIL) {
            nHttpDeleteFileResult = DeleteAction(sURL, info);
        }

        switch (nHttpDeleteFileResult) {
            case HTTP_DELETE_FAIL:
                mCallBack.IAof_onHttpDeleteFail(info);
                break;

            case HTTP_DELETE_SUCCESS:
                mCallBack.IAof_onHttpDeleteComplete(info);
                break;
        }
    }

    /**
     * Priority 1 goes to the front of the high queue, 2 and 3 go to the tail of the middle and low
     * queues, and any other value is dropped without notice.
     */
    public void AddPriorityQueue(int Priority, HttpFileInfo info) {

        switch(Priority) {
            case 1:
                synchronized (PriHighQ) {
                    PriHighQ.offerFirst(info);
                }
                break;

            case 2:
                synchronized (PriMidQ) {
                    PriMidQ.add(info);
                }
                break;

            case 3:
                synchronized (PriLowQ) {
                    PriLowQ.add(info);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called by the worker itself after storage-full and no-response outcomes, and by DoDownload,
     * so the jobs still waiting are abandoned.
     */
    public void RemoveAllPriorityQueue() {

        PriHighQ.clear();
        PriMidQ.clear();
        PriLowQ.clear();
    }

    public void RemoveHighPriorityQueue() {

        PriHighQ.clear();
    }

    public void RemoveMidPriorityQueue() {

        PriMidQ.clear();
    }

    public void RemoveLowPriorityQueue() {

        PriLowQ.clear();
    }

    /**
     * The constructor ignores its Context. All work uses the outer instance's fields.
     */
    class HttpDownloadTask extends Thread {

        public HttpDownloadTask (Context context) {
        }

        public void run() {

            // Takes one job per pass. The high queue is checked again before every job, so a newly
            // added high-priority job runs next, but it never interrupts the job in progress. When
            // all three queues are empty the loop polls again at once.
            while (mIsDownloadTaskRunning && mHttpDownloadTask == this) {

                HttpFileInfo FileInfo;

                //first checks high priority
                synchronized (PriHighQ) {
                    FileInfo = PriHighQ.poll();
                }

                if (FileInfo != null) {
                    // Action 1 means download. Any other action value is treated as a delete.
                    if (FileInfo.action == 1)
                        DoDownload(FileInfo);
                    else
                        DoDelete(FileInfo);

                } else {
                    //then checks middle priority
                    synchronized (PriMidQ) {
                        FileInfo = PriMidQ.poll();
                    }

                    if (FileInfo != null) {
                        if (FileInfo.action == 1)
                            DoDownload(FileInfo);
                        else
                            DoDelete(FileInfo);

                    } else {
                        //then checks low priority
                        synchronized (PriLowQ) {
                            FileInfo = PriLowQ.poll();
                        }

                        if (FileInfo != null) {
                            if (FileInfo.action == 1)
                                DoDownload(FileInfo);
                            else
                                DoDelete(FileInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps list type 5 to 5, 6 to 20 and 7 to 40. Every other type, including 8 and 9, passes 0 to
     * the camera manager.
     */
    private String GetDownloadUrl_XML(int dlType ) {

        String URL_XML = null;
        int typeDL = 0;
        switch(dlType) {
            case 5:
                typeDL = 5;
                break;

            case 6:
                typeDL = 20;
                break;

            case 7:
                typeDL = 40;
                break;
        }

        URL_XML = AofPlaybackActivity.mCamManager.GetDownloadUrl_XML(typeDL);
        return URL_XML;
    }


    /**
     * Both URL builders use the activity's static camera manager, which must be set before the
     * worker runs.
     */
    private String GetDownloadUrl(String strFileName) {
        return AofPlaybackActivity.mCamManager.GetDownloadUrl(strFileName);
    }

    private String GetDeleteUrl(String strFileName) {
        return AofPlaybackActivity.mCamManager.GetDeleteUrl(strFileName);
    }

    //renames the file to a unique name before deleting it
    private boolean safeDelete(File source){
        // The source is first renamed to its own path plus the current milliseconds and ".tmp",
        // and the renamed file is deleted. If the rename fails, the new path does not exist,
        // delete returns false, and the source stays where it was.
        File dest = new File(source.getAbsolutePath() + System.currentTimeMillis()+".tmp");
        if (source.renameTo(dest)) {
                Log.d(LOG_TAG,"renameTo:"+dest.getAbsolutePath());
        }
        return dest.delete();
    }

    //return 0:fail 1:success 2:thm/scn regenerated by camera 3:cancelled 4:restarted
    //       5:raw file too small 7:storage full 9:no response from camera
    protected int DownloadAction(String sURL, String sdst,HttpFileInfo info) {

        // Codes 0 to 9 are returned as documented above. A body of 128 bytes or less is treated as
        // not found. Output is only moved to its final place in the finally block, and only when
        // it was not paused, cancelled or already cleaned up.
        final int HTTP_DOWNLOAD_FAIL                        = 0;
        final int HTTP_DOWNLOAD_SUCCESS                     = 1;
        final int HTTP_DOWNLOAD_THM_SCN_REGENERATED         = 2;
        final int HTTP_DOWNLOAD_CANCELLED                   = 3;
        final int HTTP_DOWNLOAD_FILE_READY_WRITE_METADATA   = 4;
        final int HTTP_DOWNLOAD_SMALL_FILE_READY_DOWNLOAD   = 5;
        final int HTTP_DOWNLOAD_CHECK_WRITE				    = 7;
        final int HTTP_DOWNLOAD_DV_NO_RESPONSE              = 9;

        // Returns before any connection is opened.
        if (sURL == null || sdst == null || info == null)
            return HTTP_DOWNLOAD_FAIL;

        HttpURLConnection connection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        ParcelFileDescriptor.AutoCloseOutputStream contentOutputStream = null;
        File tmpFile =null;

        double percent=0.0;
        double Total=0.0;
        boolean isMP4 = false;
        double TotalLen=0.0;

        Log.i(LOG_TAG, "Http download :" + sdst);

        try {
            Log.i(LOG_TAG,"sUrl:" + sURL);
            // Opened with NO_PROXY so the request goes straight to the camera and skips any system
            // proxy.
            connection = (HttpURLConnection) new URL(sURL).openConnection(Proxy.NO_PROXY);

            connection.setDoInput(true);
            connection.connect();

            // Detected by substring in the URL, so only these four spellings count as video.
            // Videos take the expected length from info.size instead of Content-Length, which
            // getContentLength reports as -1 when unknown.
            isMP4 = sURL.contains(".mp4");
            if (!isMP4) {
                if (sURL.contains(".MP4") || sURL.contains(".MOV") || sURL.contains(".mov")) {
                    isMP4 = true;
                }
            }
            if (!isMP4) {
                TotalLen = connection.getContentLength();

            }else{
                TotalLen = info.size;
            }
            // In small-size mode, series 1 takes the length from Content-Length. Other series keep
            // the value chosen above.
            boolean Smallsize = mCallBack.IAof_IsSmallDLSizeApplied();
            if (Smallsize) {
                if (mCameraModelSeries == 1) {
                    Log.d(LOG_TAG, "fileLength = connection.getContentLength() =" + connection.getContentLength());
                    TotalLen = connection.getContentLength();
                } else {
                    Log.d(LOG_TAG, "mCameraModelSeries="+mCameraModelSeries+", fileLength = httpfile.size ="+info.size);
                }
            }
            // Any status other than 200 fails before a stream is opened, so the finally block only
            // disconnects.
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                boolean isRawFile = false;
                // For raw types the file name part of the destination is upper-cased, e.g.
                // ".../img_1.jpg" becomes ".../IMG_1.JPG". replaceAll reads the name as a regex.
                // Raw types are also the only ones that report progress.
                if(info.file_type4action == 3 || info.file_type4action == 4) {
                    String photodst=AofPlaybackActivity.GetFileName_inFullPath(sdst);
                    sdst =  sdst.replaceAll(photodst, photodst.toUpperCase(Locale.ENGLISH));
                    isRawFile = true;
                }

                inputStream = connection.getInputStream();

                // Thm and scn always go to a sibling .tmp file. Raw files go to a media store
                // entry under "/Temp" when ScopedStorageUtility.getAndroidVersion() is true, and
                // to a sibling .tmp file otherwise.
                if (!sdst.contains(".thm") && !sdst.contains(".scn")) {
                    if (ScopedStorageUtility.getAndroidVersion()) {
                        //write the raw file through the media store
                        tmpFile = new File(sdst);
                        Uri uri;
                        if (AofPlaybackUtility.IsVideoFile(info.fullpath_local_raw)) {
                            uri = ScopedStorageUtility.insertVideoIntoMediaStore(mContext, sdst, "/Temp");
                        } else {
                            uri = ScopedStorageUtility.insertImageIntoMediaStore(mContext, sdst, "/Temp");
                        }
                        Log.e(LOG_TAG, "DownloadAction!! Raw, file name = " + uri);
                        ParcelFileDescriptor out1 = mContext.getContentResolver().openFileDescriptor(uri, "rw");
                        contentOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(out1);
                    } else {
                        //write data to .tmp file, it is renamed to the target file after download
                        tmpFile = new File(sdst + System.currentTimeMillis() + ".tmp");
                        Log.e(LOG_TAG, "DownloadAction!!: Raw File Name = " + tmpFile.getName());
                        tmpFile.createNewFile();
                        fileOutput = new FileOutputStream(tmpFile);
                    }
                } else {
                    tmpFile = new File(sdst + System.currentTimeMillis() + ".tmp");
                    Log.e(LOG_TAG, "DownloadAction!! is thm scn ,file name = " + tmpFile.getAbsolutePath());

                    tmpFile.createNewFile();
                    fileOutput = new FileOutputStream(tmpFile);
                }

                // A true result is treated as not enough space. The output is removed, all queues
                // are emptied, and 7 is returned before any byte is read.
                boolean CheckStorage = AoScopedStorage.checkStorageRemainingSize(TotalLen, tmpFile);
                if (CheckStorage) {
                    if (!sdst.contains(".thm") && !sdst.contains(".scn")) {
                        if (AoScopedStorage.getAndroidVersion()) {
                            AoScopedStorage.useFileGetUriForDelete(mContext, info.fullpath_local_raw, "/Temp");
                            Log.e(LOG_TAG, "over storage remaining delete raw file");
                        } else {
                            Log.d(LOG_TAG, "over storage remaining delete raw file");
                            tmpFile.delete();
                        }
                    } else {
                        tmpFile.delete();
                        Log.e(LOG_TAG, "over storage remaining delete thm, scn file");
                    }
                    RemoveAllPriorityQueue();
                    return HTTP_DOWNLOAD_CHECK_WRITE;
                }

                mFileTotalSize = TotalLen;
                byte[] buffer = new byte[4096];
                int read;
                // Copies in 4096-byte chunks until end of stream. Cancel, pause and restart are
                // all checked between chunks.
                while ((read = inputStream.read(buffer)) != -1) {
                    // Cancel cleanup deletes the partial output and sets the streams to null, so
                    // the finally block finds nothing to move into place.
                    if (checkDownloadCancel()) {
                        try {
                            if (fileOutput != null) {
                                fileOutput.close();
                                Log.d(LOG_TAG, "closes file...1");
                                if (tmpFile.exists())
                                    tmpFile.delete();
                                fileOutput = null;
                            }
                            if (contentOutputStream != null) {
                                contentOutputStream.close();
                                Log.d(LOG_TAG, "closes file...checkDownloadCancel");
                                if (!sdst.endsWith("thm") && !sdst.endsWith("scn")) {
                                    AoScopedStorage.useFileGetUriForDelete(mContext, info.fullpath_local_raw, "/Temp");
                                } else if (tmpFile.exists()) {
                                    tmpFile.delete();
                                }
                                contentOutputStream = null;
                            }
                            if (inputStream != null)
                                inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (connection != null) {
                            connection.disconnect();
                            connection = null;
                        }
                        return HTTP_DOWNLOAD_CANCELLED;
                    }

                    Total += read;
                    if (fileOutput != null)
                        fileOutput.write(buffer, 0, read);
                    if (contentOutputStream != null)
                        contentOutputStream.write(buffer, 0, read);

                    // Progress is a percentage of the expected length. For example, 2048 of 8192
                    // bytes reports 25.0.
                    if (isRawFile) {
                        percent = Total * 100.0 / TotalLen;
                        mCallBack.IAof_onHttpSetProgress(percent);
                    }

                    // DoDownload reads these shared counters after a restart to decide success.
                    mFileDownloadedSize = Total;
                    mFileOffSet = Total;
                    mFileRemainSize = mFileTotalSize - Total;
                    // Blocks here while paused, with the connection still open.
                    CheckPauseAndWait();
                    mIsDownloading = mCallBack.IAof_GetDownloadingFlag();
                    mAppRestart = mCallBack.IAof_GetAppRestartFlag();
                    if (!mAppRestart || !mIsDownloading) {
                        continue;
                    }

                    //app was restarted while downloading, start this download over
                    mCallBack.IAof_SetAppRestartFlag(false);
                    // To restart, the partial output is closed and deleted and the connection is
                    // dropped. The download then runs again from byte 0 with a new connection and
                    // temp file. The recursive result is discarded and 4 is returned, so
                    // DoDownload judges the outcome by the counters the new run leaves behind.
                    try {
                        if (fileOutput != null) {
                            fileOutput.close();
                            Log.d(LOG_TAG, "closes file...2");
                            if (tmpFile.exists())
                                tmpFile.delete();
                            fileOutput = null;
                        }
                        if (contentOutputStream != null) {
                            contentOutputStream.close();
                            Log.d(LOG_TAG, "closes file...total < 128");
                            if (tmpFile.exists())
                                tmpFile.delete();
                            contentOutputStream = null;
                        }
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                    // On scoped storage, the temp media store entry for this destination is also
                    // removed before starting over.
                    if (ScopedStorageUtility.getAndroidVersion()) {
                        ScopedStorageUtility.deleteAssignFile(sdst, mContext, "/Temp", mContext.getContentResolver());
                        Log.i(LOG_TAG, "delete temp file");
                    }
                    Log.i(LOG_TAG, "resume call DownloadAction() recursive");
                    Log.i(LOG_TAG, "resume download success mFileDownloadedSize:" + mFileDownloadedSize);
                    Log.i(LOG_TAG, "mFileTotalSize:" + mFileTotalSize);
                    DownloadAction(sURL, sdst, info);
                    return HTTP_DOWNLOAD_FILE_READY_WRITE_METADATA;
                }

                //no more than 128 bytes means the file was not found on the camera
                if (Total <= 128.0) {
                    int dcf_index = info.dcf_index;
                    try {
                        if (fileOutput != null) {
                            fileOutput.close();
                            Log.d(LOG_TAG, "closes file...3");
                            if (tmpFile.exists())
                                tmpFile.delete();
                            fileOutput = null;
                        }
                        if (contentOutputStream != null) {
                            contentOutputStream.close();
                            Log.d(LOG_TAG, "closes file...total < 128");
                            if (tmpFile.exists())
                                tmpFile.delete();
                            contentOutputStream = null;
                        }
                        if (inputStream != null) {
                            inputStream.close();
                            inputStream = null;
                        }
                    } catch (IOException e) {
                    }
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }

                    // Series 6 just fails. For other series a raw file returns 5. A thm or scn
                    // file makes the camera regenerate it using the file's dcf_index (type 1 for
                    // thm, 2 for scn), then waits one second and returns 2.
                    if (mCameraModelSeries != 6) {
                        if (!sdst.contains(".thm") && !sdst.contains(".scn")) {
                            Log.e(LOG_TAG, "Http download NOT FOUND ! total =" + Total);
                            return HTTP_DOWNLOAD_SMALL_FILE_READY_DOWNLOAD;
                        }
                        int regenType = sdst.contains(".thm") ? 1 : sdst.contains(".scn") ? 2 : 0;
                        mCallBack.IAof_onHttpCameraRegenThmScnFile(dcf_index, regenType);
                        SystemClock.sleep(1000L);
                        return HTTP_DOWNLOAD_THM_SCN_REGENERATED;
                    }
                    Log.e(LOG_TAG, "Http download Fail 1!");
                    return HTTP_DOWNLOAD_FAIL;
                }

                // Success needs only the end of stream after more than 128 bytes. The byte count
                // is not compared with the expected length here.
                Log.i(LOG_TAG, "Http download success !");
                return HTTP_DOWNLOAD_SUCCESS;
            } else {
                Log.d(LOG_TAG, "return HTTP_DOWNLOAD_FAIL!");
                return HTTP_DOWNLOAD_FAIL;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Setting the pause flag keeps the finally block from renaming the partial output into
            // place.
            mIsDownloadPause = true;
            Log.i(LOG_TAG, "Http download DV no response !");
            return HTTP_DOWNLOAD_DV_NO_RESPONSE;
        } catch (IOException eIO) {
            Log.d(LOG_TAG, "DownloadAction IOE : " + eIO);
            // tmpFile is still null if the failure came before an output was chosen, for example
            // while connecting, so the storage check is skipped.
            if (tmpFile != null && AoScopedStorage.checkStorageRemainingSize(TotalLen, tmpFile)) {
                if (!sdst.contains(".thm") && !sdst.contains(".scn")) {
                    if (AoScopedStorage.getAndroidVersion()) {
                        AoScopedStorage.useFileGetUriForDelete(mContext, info.fullpath_local_raw, "/Temp");
                        Log.e(LOG_TAG, "over storage remaining delete raw file");
                    } else {
                        Log.d(LOG_TAG, "over storage remaining delete raw file");
                        tmpFile.delete();
                    }
                } else {
                    tmpFile.delete();
                    Log.e(LOG_TAG, "over storage remaining delete thm/scn file");
                }
                RemoveAllPriorityQueue();
                return HTTP_DOWNLOAD_CHECK_WRITE;
            }
            // An IOException with enough storage left is reported as a failure. The partial
            // output is closed and removed here, so the finally block does not move it into place.
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                    if (tmpFile.exists())
                        tmpFile.delete();
                    fileOutput = null;
                }
                if (contentOutputStream != null) {
                    contentOutputStream.close();
                    AoScopedStorage.useFileGetUriForDelete(mContext, info.fullpath_local_raw, "/Temp");
                    contentOutputStream = null;
                }
            } catch (IOException e1) {
            }
            return HTTP_DOWNLOAD_FAIL;
        } catch (Exception e) {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                    Log.d(LOG_TAG, "closes file...4");
                    if (tmpFile.exists())
                        tmpFile.delete();
                    fileOutput = null;
                }
                if (contentOutputStream != null) {
                    contentOutputStream.close();
                    Log.d(LOG_TAG, "closes file...total < 128");
                    if (tmpFile.exists())
                        tmpFile.delete();
                    contentOutputStream = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e1) {
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            e.printStackTrace();
            Log.e(LOG_TAG, "Http download Fail 2!");
            return HTTP_DOWNLOAD_FAIL;
        } finally {
            try{
                Log.d(LOG_TAG, "closes file...finally");
                // This runs only when an output stream is still open, which happens after a normal
                // finish or the storage-full return. A return value from the try or catch blocks
                // stays unchanged, since this block does not return.
                if(fileOutput!=null || contentOutputStream!=null) {
                    if(fileOutput!=null){
                        fileOutput.close();
                    }
                    if(contentOutputStream!=null){
                        contentOutputStream.close();
                    }
                    Log.d(LOG_TAG, "closes file...finally,"+percent);
                    // A finished raw file on scoped storage is moved out of "/Temp". Otherwise the
                    // .tmp file replaces the target, and any existing target is removed first
                    // through safeDelete.
                    if (AoScopedStorage.getAndroidVersion() && !mIsDownloadPause && !sdst.contains(".thm")
                            && !sdst.contains(".scn")) {
                        ScopedStorageUtility.assignFileRenameAndMove(sdst, mContext, "/Temp");
                        Log.d(LOG_TAG, "DownloadAction: rename and move success");
                    }else if (tmpFile.exists() && !mIsDownloadPause) {
                        Log.d(LOG_TAG, "NOT download pause then delete & rename, mIsDownloadPause=" + mIsDownloadPause);
                        File picFile = new File(sdst);
                        if (picFile.exists())
                            safeDelete(picFile);
                        tmpFile.renameTo(picFile);
                    }

                    //an unfinished raw file stays paused
                    if (!sdst.contains(".thm") && !sdst.contains(".scn")) {
                        // Only an exact 100.0 clears the pause flag. For example, 8192 of 8192
                        // bytes clears it, while 8191 of 8192 leaves the raw file paused.
                        if (percent == 100.0) {
                            mIsDownloadPause = false;
                        } else {
                            mIsDownloadPause = true;
                        }
                    }
                }
                if(inputStream != null)
                    inputStream.close();
            } catch (IOException e2) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Issues a plain request to the camera's delete URL. Status 200 gives 1, and any other status
     * or any exception gives 0. Null arguments return 0 without any network access.
     */
    protected int DeleteAction(String sURL, HttpFileInfo info) {

        if (sURL == null || info == null)
            return 0;

        int nReturn          = 0;
        HttpURLConnection connection = null;

        final int HTTP_DELETE_SUCCESS   = 1;
        final int HTTP_DELETE_FAIL      = 0;

        try {

            connection  = (HttpURLConnection)new URL(sURL).openConnection(java.net.Proxy.NO_PROXY);

            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                nReturn = HTTP_DELETE_SUCCESS;
                Log.i(LOG_TAG, "Http delete success !");
            } else {
                nReturn = HTTP_DELETE_FAIL;
                Log.d(LOG_TAG, "return HTTP_DELETE_FAIL!");
            }

        } catch (Exception ex) {

            nReturn = HTTP_DELETE_FAIL;
            Log.d(LOG_TAG, "return HTTP_DELETE_FAIL!");

        } finally {

            if (connection != null) {
                connection.disconnect();
            }
        }

        return nReturn;
    }

    /**
     * Refreshes the local flag from the activity and returns it.
     */
    private boolean checkDownloadCancel() {
        mIsDownloadCancelled = mCallBack.IAof_GetDownloadCancel();
        return mIsDownloadCancelled;
    }

    private boolean checkDownloadPause() {

        // Stored as well as returned, because CheckPauseAndWait loops on this field.
        mIsDownloadPause = mCallBack.IAof_GetDownloadPause();
        return mIsDownloadPause;
    }

    private boolean checkDeleteCancel() {

        // Same pattern for delete cancellation.
        mIsDeleteCancelled = mCallBack.IAof_GetDeleteCancel();
        return mIsDeleteCancelled;
    }

    private boolean checkDeletePause() {

        // Same pattern for delete pause.
        mIsDeletePause = mCallBack.IAof_GetDeletePause();
        return mIsDeletePause;
    }

    public boolean IsDownloadTaskRunning () {

        // Reports whether a worker reference is held, not whether the thread is still alive.
        return (mHttpDownloadTask != null);
    }

    /**
     * blocks while the download is paused
     */
    private void CheckPauseAndWait(){
        // Polls the activity every 10 ms until the pause flag clears. The whole worker thread is
        // blocked meanwhile, so no queue is served. An interrupt is only logged and the loop goes
        // on.
        checkDownloadPause();
        if(mIsDownloadPause){
            Log.i(LOG_TAG,"HFS download pause 2");
            while(mIsDownloadPause){
                checkDownloadPause();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void SetDownloadingFlagForRawFile(HttpFileInfo info,boolean flag){
        // Only raw types, 3 and 4, touch the flag, both the local copy and the activity's copy.
        if(info.file_type4action == 3 || info.file_type4action == 4){
            Log.i(LOG_TAG,"SetDownloadingFlagForRawFile() mIsDownloading:" + mIsDownloading);
            mIsDownloading = flag;
            mCallBack.IAof_SetDownloadingFlag(flag);
        }
    }

    /**
     * for synchronize camera model to download
     * @param cameraModel
     */
    public void syncCameraModel(int cameraModel){
        // Read by DoDownload's scn path rewrite and by DownloadAction's length choice and
        // short-body handling.
        mCameraModelSeries = cameraModel;
    }

    /**
     * Both bodies are empty, so the timing calls around XML parsing cost only the string
     * concatenation.
     */
    private void MeasureTimeStart(String stub){
    }
    private void MeasureTimeEnd(String stub){
    }
}
