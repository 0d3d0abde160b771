/*
 * Checks that the playback activity generates the missing images for a phone video and a phone
 * photo it finds under the media root. For each file it makes a 1024×512 .scn and a 200×100 .thm
 * and loads a bitmap into its memory cache. For the video it also records a row with the duration,
 * rotation and unfold mode. The video's size, rotation, duration and frame come from Robolectric's
 * MediaMetadataRetriever shadow, and the unfold mode comes from a small MP4 built in the test. The
 * photo is a real JPEG. The test polls until both cache entries exist before it checks any sizes.
 */
package com.fenveno.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AofRegenFileTest {

    /**
     * Decodes only the header and returns {width, height} of the image at path.
     */
    static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    /** ftyp, moov > udta > ufdm holding the unfold mode, free. */
    static byte[] mp4(int unfold) {
        // 52 bytes = 16 (ftyp) + 28 (moov) + 8 (free). moov's 28 is its 8-byte header plus udta's
        // 20, which is 8 plus ufdm's 12: an 8-byte header and the 4-byte unfold value.
        ByteBuffer b = ByteBuffer.allocate(52);
        // The ftyp box is 16 bytes: the size, the type, the brand "isom" and a minor version of 0.
        b.putInt(16).put("ftypisom".getBytes()).putInt(0);
        b.putInt(28).put("moov".getBytes()).putInt(20).put("udta".getBytes()).putInt(12).put("ufdm".getBytes()).putInt(unfold);
        // The free box is a bare 8-byte header that fills the buffer to exactly 52 bytes, so
        // array() returns no trailing zeros.
        return b.putInt(8).put("free".getBytes()).array();
    }

    @Test
    public void phoneVideoAndPhotoWithoutThumbnailsGetThemAndTheIndexShowsThem() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // The grants are made before the activity is built, so they are already in place when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        File dir = new File(AofPlaybackActivity.GetMediaRoot());
        dir.mkdirs();
        String clip = new File(dir, "clip.mp4").getPath(), photo = new File(dir, "P.JPG").getPath();
        Files.write(new File(clip).toPath(), mp4(3));
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        ShadowMediaMetadataRetriever.addFrame(clip, -1, Bitmap.createBitmap(1920, 960, Bitmap.Config.ARGB_8888));
        try (FileOutputStream o = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }

        // The index lists both files, which have no thumbnails yet: it starts their regeneration.
        AofPlaybackActivity act = Robolectric.buildActivity(AofPlaybackActivity.class).setup().get();
        // Tries up to 400 times with 25 ms pauses, running posted main-thread work each time,
        // until both thumbnails are in the memory cache.
        for (int i = 0; i < 400 && (act.IAof_getBitmapFromMemCache(clip) == null
                || act.IAof_getBitmapFromMemCache(photo) == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the refreshed index loaded both thumbnails", act.IAof_getBitmapFromMemCache(clip) != null
                && act.IAof_getBitmapFromMemCache(photo) != null);
        for (String raw : new String[]{clip, photo}) {
            // RegenPath with an empty second argument and an extension gives the path of the
            // generated file for each raw file.
            assertArrayEquals(new int[]{1024, 512}, size(act.RegenPath(raw, "", ".scn")));
            assertArrayEquals(new int[]{200, 100}, size(act.RegenPath(raw, "", ".thm")));
        }
        FileTable row = act.IAof_GetLocalRawData(clip);
        // The 65400 ms duration is stored as 65, in whole seconds with the fraction dropped.
        assertEquals(65, row.video_time);
        assertEquals(90, row.orientation);
        assertEquals(3, row.unfold_mode);
    }
}
