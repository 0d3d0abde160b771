package com.fenveno.playback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One job for the download thread (HFSDownload / FTPDownload): a thumbnail, screennail, raw file
 * or file listing to fetch, or a camera file to delete.
 */
public class HttpFileInfo {
	/** 1 = download, anything else = delete. */
	public int action = 1;
	/** 1 thm, 2 scn, 3 raw, 4 raw that may come from the small "scn" copy, 5-8 listing of the latest 5/20/40/all, 9 save the listing only. */
	public int file_type4action;
	public String fullpath_server_thm;
	public String fullpath_server_scn;
	public String fullpath_server;
	public String fullpath_local_thm_camera;
	public String fullpath_local_scn_camera;
	public String fullpath_local_raw;
	public long size;
	public int dcf_index;
	/** Index of the item in the camera list (the DB row order). */
	public int list_index = -1;

	/** FileTable.date_time text ("yyyyMMddHHmmss", local time zone) for a time in ms. */
	public static String ConvertMilliSecondTimeCodeToDate(long millis) {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// the digits ASCII. Example: 0 ms with a UTC zone gives "19700101000000".
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
	}
}
