/*
 * Declares the operations playback fragments can ask of their host: switching screens, connection
 * and Wi-Fi checks, starting, pausing, cancelling and counting downloads, querying the file
 * database, choosing files to share, delete or download, view settings held as getter and setter
 * pairs, and a bitmap memory cache. Several methods share their names and arguments with the
 * confirmation dialogs' callbacks, such as the download pause and cancel flags and the yes and no
 * answers.
 */
package com.fenveno.playback;

import android.graphics.Bitmap;

import com.fenveno.mediamgr.AofMediaInfo;
import com.fenveno.playbackview.DateHolder;

import java.util.ArrayList;
import java.util.TreeMap;

public interface iAof_Playback {
	public void IAof_EnterLiveView();
	public boolean IAof_GetVRShareFromBackground();
	public void IAof_SetVRShareFromBackground(boolean flag);
	public boolean IAo_IsOurWiFiName();
	public void IAof_SwitchFragment(long tag);
	/**
	 * Takes a file name and the width and height of the view the bitmap is meant for.
	 */
	public Bitmap IAof_DecodeBitmap(String name, int viewWidth,int viewHeight);
	
	/**
	 * Get and set a single FileTable value held by the host.
	 */
	FileTable IAof_GetFileTable();
	void IAof_SetFileTable(FileTable mFileTable);
	
	public int IAof_GetDeviceCount();
	public long IAof_GetSupportList();
	public float IAof_GetAspectRatio();
    public String IAof_GetFileName_inFullPath(String fullPath);
    public String IAof_onHttpGetURL(String url);
    public void IAof_HideLoadingUI();
	public void IAof_ShowLoadingUI();
    public void IAof_onCancelDownload_NoClick();
	public void IAof_onCancelDownload_YesClick();
	public void IAof_SetWaitForFetchUpdatedIndex(boolean flag);
	public boolean IAof_GetWaitForFetchUpdatedIndex();
	public void IAof_ShowDisconnected();
	public void IAof_OptionShare();
	/**
	 * Named like the cancel-download dialog's callbacks, which set pause to true when the dialog
	 * opens and to false on No, and set cancel to true on Yes.
	 */
	public void IAof_SetDownloadPause(boolean flag);
	public void IAof_ResumeShareNotice();
	public void IAof_SendStartDownloadMessage();
	public void IAof_SendResumeDownloadMessage();
	public int IAof_GetTotalCameraFileCount();
	public void IAof_SetDownloadCancel(boolean flag);
	public void IAof_CancelHFS();
	/**
	 * Download counts come from separate getters for total, success, finish and fail, plus
	 * IAof_GetTotalDownloadCount further down.
	 */
	public int IAof_GetDownloadCountTotal();
	public boolean IAof_GetDownloadingFlag();
	/**
	 * Takes the same fromCamera flag as IAof_AssignSelectedFilesToDelete.
	 */
	public void IAof_OptionCancel(boolean fromCamera);
	public int IAof_GetDownloadCountSuccess();
	public void IAof_InvokingBkgndKeepAliveNotificaion(boolean enableFlag);
	public void IAof_OptionSetting();
	public boolean IAo_IsTCPConnect();
	public boolean IAof_IsCameraSelected();
	public void IAof_SetCameraSelected(boolean flag);
    public int IAof_QueryMediaInfo (AofMediaInfo aofobj, boolean print);
	public void IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected mActionItemSelected);
	public boolean IAof_IsPermissionOK();
	public int IAof_GetUnfoldMode();
	public void IAof_SetUnfoldMode(int mode);
	public Bitmap IAof_GetThumbBitmap(AofMediaInfo aofobj);
	/**
	 * Database lookups by a field code and a value: a list of matches, their count, or one
	 * FileTable chosen with an extra int argument.
	 */
	public ArrayList<FileTable> IAof_GetDBDataList(int field,String value);
	public int IAof_GetDBDataCount(int field,String value);
	public FileTable IAof_GetDBData(int argument,int field,
			 String value);
	public void IAof_ClearDatabaseTable();
	public void IAof_SetViewMode(boolean default_mode);
	public boolean IAof_GetViewMode();

	public String IAof_ConvertTimeToHHMMSS(long millionSeconds);
    public int IAof_GetCurrentVideoDuration();
	public void IAof_SetCurrentVideoDuration(int value);
	public int IAof_GetDownloadCountFinish();
	public int IAof_GetDownloadCountFail();
	/**
	 * Phone and camera each have their own current-image getter and setter.
	 */
	public int IAof_GetCurrentImage_Phone();
	public void IAof_SetCurrentImage_Phone(int image);
	
	public int IAof_GetCurrentImage_Camera();
	public void IAof_SetCurrentImage_Camera(int image);
	public void IAof_InitNoticeView();
	public boolean IAof_UpdateInternetStatus(boolean flag);
	public void IAof_DLScnFromCamera(int totalNum);
	/**
	 * Takes media grouped under DateHolder keys in a TreeMap, so the groups are visited in the key
	 * order of DateHolder.
	 */
	public void IAof_RegenIfLocalThmScnAbsent(TreeMap<DateHolder,ArrayList
			<AofMediaInfo>> data);
	public void cancelRegen();
	public void SetShareFiles(ArrayList<AofMediaInfo> szShareFiles);
	public float IAof_GetScaleFactor();
	public void IAof_SetScaleFactor(float factor);
	public int IAof_GetTotalDownloadCount();
	public boolean IAof_IsPbEnterPhoneMode();
	public void IAo_SetPbEnterPhoneMode(boolean pb_mode);
	/**
	 * The three Assign methods take the selected AofMediaInfo list for sharing, deleting or
	 * downloading; only the delete variant also takes fromCamera.
	 */
	public void IAof_AssignSelectedFilesToShare(ArrayList<AofMediaInfo> szShareFiles); 
	public void IAof_AssignSelectedFilesToDelete(boolean fromCamera,ArrayList<AofMediaInfo> szShareFiles);
	public void IAof_AssignSelectedFilesToDownload(ArrayList<AofMediaInfo> szShareFiles);
	public void IAof_GoBackPreviousFragment();
	public void IAof_Call3rdParty(String value);
	
    public void IAo_Jump2SysSetting();
    public boolean IAo_IsGetConnectState();
    public void IAo_Reconnect();
    public boolean IAof_IsPlaybackModeSet();
    /**
     * Takes FileTable rows, not AofMediaInfo objects like the Assign methods above.
     */
    public void IAof_AssignedToDelete(ArrayList<FileTable> aofobj);
    public void IAo_CheckFABShownStatus();
    
    public void IAof_SetAppRestartFlag(boolean flag);
    public int IAof_GetVRShare_Type();
    public void IAof_SetVRShare_Type(int type);
    public boolean IAof_GetAppRestartFlag();
    public void IAof_PrintDBData();
    public FileTable IAof_GetLocalRawData(String szPath);
    public int FilterUnfoldmode(int unfoldmode);
    public String IAof_GetMacName();


    public void IAof_Remove_AofFrg_VidoPlayer();

    /**
     * Two int EIS values and the GensorOn flag, each with a getter and a setter.
     */
    public int IAof_GetEISMargin();
    public void IAof_SetEISMargin(int value);
    public int IAof_GetEISDepression();
    public void IAof_SetEISDepression(int value);
    public boolean IAof_GetGensorOn(); 
    public void IAof_SetGensorOn(boolean value); 
    public void IAof_SetDownloadingFlag(boolean value);
    public int IAof_GetCameraModelSeries();
    public void IAof_Delete_YesClick();
    public void IAof_SetAspectRatio(float value);
    /**
     * bLocalFile and szPath together select which FileTable is returned.
     */
    public FileTable IAof_GetScnData(boolean bLocalFile, String szPath);
    
    
    /**
     * A string-keyed memory cache for bitmaps: store under a key, read back by the same key.
     */
    void IAof_addBitmapToMemoryCache(String key, Bitmap bitmap);
    Bitmap IAof_getBitmapFromMemCache(String key);
	
}
