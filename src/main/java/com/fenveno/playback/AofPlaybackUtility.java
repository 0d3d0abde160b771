package com.fenveno.playback;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.Locale;

/**
 * File-name and bitmap helpers shared by the playback classes.
 */
public class AofPlaybackUtility {
	/** The directory part with its trailing separator, "//" when there is none. */
	public static String GetDir_inFullPath(String path) {
		int i = path.lastIndexOf('/');
		// Backslash is searched only when the path has no '/', so "a\b/c.jpg" gives "a\b/".
		if (i < 0) i = path.lastIndexOf('\\');
		return i < 0 ? "//" : path.substring(0, i + 1);
	}

	public static boolean IsVideoFile(String path) {
		String p = path.toLowerCase(Locale.ENGLISH);
		// Matches anywhere in the lower-cased name, so "clip.MOV" and "x.mp4.tmp" both count as
		// video.
		return p.contains(".mp4") || p.contains(".mov");
	}

	public static Bitmap SetBitMapRotation(Bitmap b, int degree) {
		// Any multiple of 360, negative too, returns the same Bitmap object, not a copy.
		if (b == null || degree % 360 == 0) return b;
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}
}
