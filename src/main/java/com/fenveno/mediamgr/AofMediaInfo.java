package com.fenveno.mediamgr;

/**
 * One media item shown in the playback index, from the phone or from the camera. Items are equal
 * when their file paths are equal: the index keeps its selection across reloads of the lists.
 */
public class AofMediaInfo {
	public static final int MEDIA_TYPE_PHOTO = 1;
	public static final int MEDIA_TYPE_VIDEO = 3;

	private String mFilePath;
	private String mThumbPath;
	private String mMac;
	private boolean mByRegen;
	/**
	 * Items are photos until setMediaType says otherwise.
	 */
	private int mMediaType = MEDIA_TYPE_PHOTO;
	/**
	 * This is an empty string, never null, until it is set.
	 */
	private String mVideoDuration = "";
	private long mTimeCode;
	private boolean mFromCamera;

	public AofMediaInfo() {}

	public String getFilePath() { return mFilePath; }
	public void setFilePath(String path) { mFilePath = path; }
	/** Local thumbnail (.thm) of the item. */
	public String getThumbPath() { return mThumbPath; }
	public void setThumbPath(String path) { mThumbPath = path; }
	public String getMac() { return mMac; }
	public void setMac(String mac) { mMac = mac; }
	public boolean getByRegen() { return mByRegen; }
	public void setByRegen(boolean byRegen) { mByRegen = byRegen; }
	public int getMediaType() { return mMediaType; }
	public void setMediaType(int type) { mMediaType = type; }
	public String getVideoDuration() { return mVideoDuration; }
	public void setVideoDuration(String text) { mVideoDuration = text; }
	public long getTimeCode() { return mTimeCode; }
	public void setTimeCode(long millis) { mTimeCode = millis; }
	public boolean isFromCamera() { return mFromCamera; }
	public void setFromCamera(boolean fromCamera) { mFromCamera = fromCamera; }

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null; a subclass with the same path counts as equal.
		if (!(o instanceof AofMediaInfo)) return false;
		String other = ((AofMediaInfo) o).mFilePath;
		// Two items without a path are equal to each other.
		return mFilePath == null ? other == null : mFilePath.equals(other);
	}

	@Override
	public int hashCode() { return mFilePath == null ? 0 : mFilePath.hashCode(); }

	/** The path: the index's thumbnail loader uses it as the task key. */
	@Override
	public String toString() { return mFilePath; }
}
