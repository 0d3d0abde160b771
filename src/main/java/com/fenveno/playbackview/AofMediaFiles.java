package com.fenveno.playbackview;

/**
 * One file of the camera's XML file listing.
 */
public class AofMediaFiles {
	private String mFileName;
	private String mFilePath;
	private long mTimeCode;
	private long mFileSize;
	private int mMediaId;
	private int mFileCount;

	/**
	 * Fields start as null or 0, and the getters return those defaults for anything never set.
	 */
	public AofMediaFiles() {}

	public String getFileName() { return mFileName; }
	public void setFileName(String name) { mFileName = name; }
	/** Path on the camera. */
	public String getFilePath() { return mFilePath; }
	public void setFilePath(String path) { mFilePath = path; }
	/** Epoch milliseconds. */
	public long getTimeCode() { return mTimeCode; }
	public void setTimeCode(long millis) { mTimeCode = millis; }
	public long getFileSize() { return mFileSize; }
	public void setFileSize(long size) { mFileSize = size; }
	/** DCF index on the camera. */
	public int getMediaId() { return mMediaId; }
	/**
	 * The DCF index is stored as the media id.
	 */
	public void setMediaId(int dcfIndex) { mMediaId = dcfIndex; }
	public int getFileCount() { return mFileCount; }
	public void setFileCount(int count) { mFileCount = count; }
}
