package com.fenveno.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.fenveno.utility.ScopedStorageUtility;

import java.io.File;
import java.io.InputStream;

/**
 * Storage helpers of the playback screens; the storage rule is ScopedStorageUtility's.
 */
public class AoScopedStorage {

	/**
	 * Callers take true as the scoped storage case, in which a file may have to be reached through
	 * a MediaStore uri.
	 */
	public static boolean getAndroidVersion() {
		return ScopedStorageUtility.getAndroidVersion();
	}

	/** true = NOT enough free space for neededBytes on target's volume. */
	public static boolean checkStorageRemainingSize(double neededBytes, File target) {
		// File.getUsableSpace gives 0 for a path that does not exist, so the nearest existing
		// parent is measured instead. An unwritten target would otherwise always look full.
		File dir = target;
		while (dir != null && !dir.exists()) dir = dir.getParentFile();
		// With no existing ancestor (or a null target), the external storage root is measured.
		if (dir == null) dir = Environment.getExternalStorageDirectory();
		return dir.getUsableSpace() < neededBytes;
	}

	public static void useFileGetUriForDelete(Context ctx, String path, String relSubDir) {
		ScopedStorageUtility.deleteAssignFile(path, ctx, relSubDir, ctx.getContentResolver());
	}

	/** The raw picture decoded so its longer side is at most maxSize. null on failure. */
	public static Bitmap createBitmapFromRaw(String path, int maxSize, Context ctx) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			decode(path, ctx, o);
			// The sample size doubles until the longer side fits. For example, 4000x3000 with
			// maxSize 1000 stops at 4, since 1000 is not above 1000. A failed bounds decode leaves
			// outWidth at -1, which ends the loop at once.
			o.inSampleSize = 1;
			while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > maxSize) o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			return decode(path, ctx, o);
		} catch (Exception e) {
			return null;
		}
	}

	static Bitmap decode(String path, Context ctx, BitmapFactory.Options o) throws Exception {
		// Before scoped storage, or while the path is still readable as a file, the file is
		// decoded directly.
		if (!getAndroidVersion() || new File(path).exists()) return BitmapFactory.decodeFile(path, o);
		Uri uri = ScopedStorageUtility.findUri(ctx, path, "");
		if (uri == null) return null;
		try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, o);
		}
	}
}
