/*
 * Finds, reads, creates, publishes and deletes the app's media entries through MediaStore when
 * scoped storage applies, and otherwise reads by file path. An entry is matched by its display
 * name, and by its DCIM relative path when a sub-folder is given. Images and videos go to separate
 * collections, chosen by the file name. A download is created as a pending entry in a sub-folder
 * and later moved to the media folder root with pending cleared. The Exif and bitmap readers open
 * a content stream when the entry is found through MediaStore.
 */
package com.fenveno.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenveno.playback.AofCopyOldAppImages;
import com.fenveno.playback.AofPlaybackUtility;

import java.io.File;
import java.io.InputStream;

/**
 * Scoped-storage (MediaStore) access for the playback files. Media items live under
 * DCIM/<the app's media folder>/ and are written under its "/Temp" sub-folder while downloading.
 */
public class ScopedStorageUtility {

	/** true = the MediaStore path: Android 10+ without legacy external storage. */
	public static boolean getAndroidVersion() {
		// Short-circuiting means isExternalStorageLegacy, which needs Android 10, is only called
		// on 10 and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
	}

	static String relativePath(String relSubDir) {
		// "/Temp" gives DCIM, the media folder and "/Temp/"; null or "" gives the media folder
		// with a trailing slash, the form RELATIVE_PATH uses.
		return Environment.DIRECTORY_DCIM + AofCopyOldAppImages.New_Dir_Media + (relSubDir == null ? "" : relSubDir) + "/";
	}

	static Uri collection(String nameOrPath) {
		// Names that IsVideoFile accepts go to the video collection, and everything else is
		// treated as an image.
		return AofPlaybackUtility.IsVideoFile(nameOrPath) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	static Cursor query(Context ctx, Uri coll, String fileName, String relSubDir) {
		// Only the last path component is matched, so a full path and a bare name find the same
		// entry.
		String name = new File(fileName).getName();
		// With no sub-folder the name may match an entry in any folder of the collection.
		if (relSubDir == null || relSubDir.isEmpty())
			return ctx.getContentResolver().query(coll, new String[]{MediaStore.MediaColumns._ID},
					MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null);
		// With a sub-folder the relative path has to match exactly, trailing slash included.
		return ctx.getContentResolver().query(coll, new String[]{MediaStore.MediaColumns._ID},
				MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
				new String[]{name, relativePath(relSubDir)}, null);
	}

	/** Uri of the MediaStore item with that file name (under relSubDir when given), pending or not, or null. */
	public static Uri findUri(Context ctx, String path, String relSubDir) {
		Uri coll = collection(path);
		// Including pending rows finds entries that insert has created but assignFileRenameAndMove
		// has not published yet. The Uri is built on the plain collection from the first row's id.
		try (Cursor c = query(ctx, MediaStore.setIncludePending(coll), path, relSubDir)) {
			if (c != null && c.moveToFirst()) return Uri.withAppendedPath(coll, String.valueOf(c.getLong(0)));
		}
		return null;
	}

	public static ExifInterface getExifInterface(String path, Context ctx, String relSubDir) {
		try {
			// Before scoped storage the file is read straight from its path. Any failure, a
			// missing entry included, ends in null.
			if (!getAndroidVersion()) return new ExifInterface(path);
			Uri uri = findUri(ctx, path, relSubDir);
			if (uri == null) return null;
			// ExifInterface reads the tags when it is built, so the stream can be closed on
			// return.
			try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
				return new ExifInterface(in);
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Cursor quickLoadAssignPhotoFile(Context ctx, String fileName, String relSubDir) {
		return query(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileName, relSubDir);
	}

	public static Cursor quickLoadAssignVideoFile(Context ctx, String fileName, String relSubDir) {
		return query(ctx, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileName, relSubDir);
	}

	public static Cursor quickLoadPhotoFiles(Context ctx, String fileName) {
		// An empty sub-folder queries by name alone, as null does.
		return quickLoadAssignPhotoFile(ctx, fileName, "");
	}

	public static Cursor quickLoadVideoFiles(Context ctx, String fileName) {
		return quickLoadAssignVideoFile(ctx, fileName, "");
	}

	/** The picture, or a frame of a video file when isVideo, scaled to width x height; null on failure. */
	public static Bitmap createBitmap(String path, Context ctx, int width, int height, boolean isVideo, String relSubDir) {
		// The MediaStore Uri is used only under scoped storage and only when the path cannot be
		// seen as a file; otherwise every read goes through the path.
		Uri uri = getAndroidVersion() && !new File(path).exists() ? findUri(ctx, path, relSubDir) : null;
		Bitmap b = null;
		try {
			if (isVideo && AofPlaybackUtility.IsVideoFile(path)) {
				MediaMetadataRetriever r = new MediaMetadataRetriever();
				if (uri != null) r.setDataSource(ctx, uri); else r.setDataSource(path);
				// A negative time lets the retriever pick a representative frame instead of one at
				// a set position.
				b = r.getFrameAtTime(-1);
				r.release();
			} else {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass fills in outWidth and outHeight only.
				o.inJustDecodeBounds = true;
				decode(path, ctx, uri, o);
				o.inSampleSize = 1;
				// Doubles the sample size while one more halving still covers the target.
				// 4000x3000 for 400x300 stops at 8, which decodes to 500x375. If only one side is
				// zero or less, the other side decides.
				while ((width > 0 || height > 0) && o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height)
					o.inSampleSize *= 2;
				o.inJustDecodeBounds = false;
				b = decode(path, ctx, uri, o);
			}
		} catch (Exception e) {
			return null;
		}
		// The result is stretched to exactly width x height, so the aspect is not kept. It comes
		// back unscaled when either side is zero or less.
		return b == null || width <= 0 || height <= 0 ? b : Bitmap.createScaledBitmap(b, width, height, true);
	}

	private static Bitmap decode(String path, Context ctx, Uri uri, BitmapFactory.Options o) throws Exception {
		// decodeFile signals failure by returning null rather than throwing.
		if (uri == null) return BitmapFactory.decodeFile(path, o);
		try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, o);
		}
	}

	public static Uri insertImageIntoMediaStore(Context ctx, String nameOrPath, String relSubDir) {
		return insert(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, nameOrPath, relSubDir);
	}

	public static Uri insertVideoIntoMediaStore(Context ctx, String nameOrPath, String relSubDir) {
		return insert(ctx, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, nameOrPath, relSubDir);
	}

	private static Uri insert(Context ctx, Uri coll, String nameOrPath, String relSubDir) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(nameOrPath).getName());
		v.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(relSubDir));
		// Pending rows are hidden from other apps until assignFileRenameAndMove clears the flag.
		// insert may return null.
		v.put(MediaStore.MediaColumns.IS_PENDING, 1);
		return ctx.getContentResolver().insert(coll, v);
	}

	/**
	 * The lookup goes through ctx, the delete through cr. Only the first match is removed, and
	 * nothing happens when none is found.
	 */
	public static void deleteAssignFile(String path, Context ctx, String relSubDir, ContentResolver cr) {
		Uri uri = findUri(ctx, path, relSubDir);
		if (uri != null) cr.delete(uri, null, null);
	}

	/** Moves a finished download out of relSubDir into the media folder and publishes it. */
	public static void assignFileRenameAndMove(String path, Context ctx, String relSubDir) {
		Uri uri = findUri(ctx, path, relSubDir);
		if (uri == null) return;
		ContentValues v = new ContentValues();
		// One update moves the entry to the media folder root and publishes it; the display name
		// is kept.
		v.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(""));
		v.put(MediaStore.MediaColumns.IS_PENDING, 0);
		ctx.getContentResolver().update(uri, v, null, null);
	}
}
