package com.fenveno.playback;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import com.fenveno.utility.ScopedStorageUtility;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the camera's EXIF MakerNote (display/unfold mode 0x030C, video duration 0x0504) and the
 * EXIF orientation of a camera JPEG/THM file. The MakerNote holds its tag count 8 bytes in and
 * 12-byte entries from 12 bytes in; offsets count from the TIFF header.
 */
public class AofExifParser {
	private static final int TAG_EXIF_IFD = 0x8769;
	private static final int TAG_MAKER_NOTE = 0x927C;
	private static final int TAG_DISPLAY_MODE = 0x030C;
	private static final int TAG_VIDEO_DURATION = 0x0504;
	/**
	 * EXIF data and MakerNote entries past the first 200 KiB are not seen.
	 */
	private static final int MAX_READ = 200 * 1024;

	private int mVideoTime;
	/**
	 * Stays -1 until a display-mode tag is read.
	 */
	private int mUnfoldMode = -1;
	private int mOrientation = ExifInterface.ORIENTATION_NORMAL;
	private byte[] mBuf;
	private boolean mLittle;

	public AofExifParser() {}

	public void ExifParseAll(String path) {
		try (InputStream in = new FileInputStream(path)) {
			parse(in);
		} catch (Exception e) {
			// Any failure, including an index running past the buffer on a malformed file, resets
			// all three results, so no half-parsed value remains.
			reset();
		}
	}

	public void ExifParseAll(Context ctx, String path) {
		// Before scoped storage, and when no MediaStore uri is found, the file is read by its
		// plain path.
		if (!ScopedStorageUtility.getAndroidVersion()) { ExifParseAll(path); return; }
		try {
			Uri uri = ScopedStorageUtility.findUri(ctx, path, "");
			if (uri == null) { ExifParseAll(path); return; }
			try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
				parse(in);
			}
		} catch (Exception e) {
			reset();
		}
	}

	/** Video duration in seconds; 0 for a photo. */
	public int GetVideoTime() { return mVideoTime; }

	public int GetUnfoldMode() { return mUnfoldMode; }

	public int GetBitmapRotation(Context ctx) {
		switch (mOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			default: return 0;
		}
	}

	private void reset() {
		mVideoTime = 0;
		mUnfoldMode = -1;
		mOrientation = ExifInterface.ORIENTATION_NORMAL;
	}

	private void parse(InputStream in) throws Exception {
		reset();
		byte[] buf = new byte[MAX_READ];
		// Reads until the buffer is full or the stream ends. n counts the valid bytes.
		int n = 0, r;
		while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) n += r;
		mBuf = buf;
		mOrientation = new ExifInterface(new java.io.ByteArrayInputStream(buf, 0, n))
				.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int tiff = -1;
		// Looks for the "Exif\0\0" identifier. The TIFF header starts right after it, and every
		// offset below counts from there.
		for (int i = 0; i + 6 < n; i++) {
			if (buf[i] == 'E' && buf[i + 1] == 'x' && buf[i + 2] == 'i' && buf[i + 3] == 'f' && buf[i + 4] == 0 && buf[i + 5] == 0) {
				tiff = i + 6;
				break;
			}
		}
		if (tiff < 0) return;
		// "II" marks little-endian data. Anything else is read as big-endian.
		mLittle = buf[tiff] == 'I';
		// tiff + 4 holds IFD0's offset. The Exif IFD pointer found there is again relative to the
		// TIFF header.
		int exifIfd = findTag(tiff + u32(tiff + 4), TAG_EXIF_IFD);
		if (exifIfd < 0) return;
		int makerNote = findTag(tiff + exifIfd, TAG_MAKER_NOTE);
		if (makerNote < 0) return;
		int mn = tiff + makerNote;
		int count = u16(mn + 8);
		for (int i = 0, e = mn + 12; i < count && e + 12 <= n; i++, e += 12) {
			int tag = u16(e);
			if (tag == TAG_DISPLAY_MODE) mUnfoldMode = value(e);
			else if (tag == TAG_VIDEO_DURATION) mVideoTime = value(e);
		}
	}

	/** The value/offset field of tag in the IFD at ifd, or -1. */
	private int findTag(int ifd, int tag) {
		// Each entry is 12 bytes: tag (2), type (2), count (4), then the value or offset field (4)
		// that is returned here.
		int count = u16(ifd);
		for (int i = 0, e = ifd + 2; i < count && e + 12 <= mBuf.length; i++, e += 12) {
			if (u16(e) == tag) return u32(e + 8);
		}
		return -1;
	}

	/** A SHORT value sits in the field's first two bytes, a LONG in all four. */
	private int value(int entry) {
		return u16(entry + 2) == 3 ? u16(entry + 8) : u32(entry + 8);
	}

	private int u16(int i) {
		// The bytes are masked because Java bytes are signed. Little-endian 0x34 0x12 gives
		// 0x1234.
		int a = mBuf[i] & 0xFF, b = mBuf[i + 1] & 0xFF;
		return mLittle ? a | (b << 8) : (a << 8) | b;
	}

	private int u32(int i) {
		return mLittle ? u16(i) | (u16(i + 2) << 16) : (u16(i) << 16) | u16(i + 2);
	}
}
