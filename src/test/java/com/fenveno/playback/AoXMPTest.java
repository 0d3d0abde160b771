/*
 * Checks that GenerateNewJPG4VR writes a copy of the rendered expand JPEG with an XMP APP1 segment
 * inserted before its first quantisation table (DQT). The panorama sizes in that segment come from
 * the original camera JPEG. The output is read as ISO-8859-1, which maps each byte to one char, so
 * string indexes equal byte offsets when the markers are searched. The test checks the segment's
 * header, its length, its GPano fields, the unchanged prefix and the decoded picture size.
 */
package com.fenveno.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AoXMPTest {
    /**
     * Writes a blank w×h bitmap as a quality-80 JPEG and returns the same file, so a call can
     * create and name the input in one step.
     */
    static File jpeg(File f, int w, int h) throws Exception {
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        return f;
    }

    @Test
    public void vrShareJpegCarriesPhotoSphereXmpSizedFromTheOriginal() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        AofPlaybackActivity act = Robolectric.buildActivity(AofPlaybackActivity.class).setup().get();
        File mDir = act.getCacheDir();
        File raw = jpeg(new File(mDir, "SP_0001.JPG"), 640, 480);
        File expand = jpeg(new File(mDir, "expand_1.jpg"), 320, 160);
        String out = mDir + "/.VRShare/final_1.jpg";

        act.GenerateNewJPG4VR(raw.getPath(), expand.getPath(), out);

        byte[] b = Files.readAllBytes(new File(out).toPath());
        String text = new String(b, StandardCharsets.ISO_8859_1);
        int app1 = text.indexOf("\u00ff\u00e1");
        int dqt = text.indexOf("\u00ff\u00db");
        assertTrue(app1 > 0 && app1 < dqt);
        // app1+4 skips the 2-byte marker and the 2-byte length. The namespace text plus its NUL is
        // 29 bytes, so the XMP packet starts at app1+33.
        assertEquals("http://ns.adobe.com/xap/1.0/\0", text.substring(app1 + 4, app1 + 33));
        // The big-endian segment length counts its own two bytes but not the marker. So app1+2+len
        // is where the next segment starts, and equality with dqt means nothing lies between.
        int len = ((b[app1 + 2] & 0xff) << 8) | (b[app1 + 3] & 0xff);
        assertEquals(dqt, app1 + 2 + len);
        String xmp = text.substring(app1 + 33, dqt);
        assertTrue(xmp.contains("GPano:ProjectionType=\"equirectangular\""));
        assertTrue(xmp.contains("GPano:FullPanoWidthPixels=\"640\""));
        // 320 is half of the original's 640 width, not its 480 height, so the full panorama is
        // recorded as 640×320 (2:1).
        assertTrue(xmp.contains("GPano:FullPanoHeightPixels=\"320\""));
        assertTrue(xmp.contains("GPano:LargestValidInteriorRectWidth=\"640\""));
        // the render's bytes before its quantisation table stand unchanged before the XMP
        byte[] e = Files.readAllBytes(expand.toPath());
        // The first app1 bytes of the output must match the render byte for byte, so the segment
        // is only inserted and the earlier header is not rewritten.
        assertArrayEquals(Arrays.copyOf(e, app1), Arrays.copyOf(b, app1));
        assertTrue(xmp.endsWith("<?xpacket end=\"w\"?>"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out, o);
        // inJustDecodeBounds reads only the header. The output keeps the render's 320×160 pixels,
        // while the XMP describes the 640-wide original.
        assertEquals(320, o.outWidth);
        assertEquals(160, o.outHeight);
    }
}
