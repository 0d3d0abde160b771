package com.fenveno.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.fenveno.mediamgr.AofMediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AofRegenFileTest {

    static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    /** ftyp, moov > udta > ufdm holding the unfold mode, free. */
    static byte[] mp4(int unfold) {
        ByteBuffer b = ByteBuffer.allocate(52);
        b.putInt(16).put("ftypisom".getBytes()).putInt(0);
        b.putInt(28).put("moov".getBytes()).putInt(20).put("udta".getBytes()).putInt(12).put("ufdm".getBytes()).putInt(unfold);
        return b.putInt(8).put("free".getBytes()).array();
    }

    @Test
    public void phoneVideoGetsThumbnailScreennailDurationAndOrientation() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        AofPlaybackActivity act = Robolectric.buildActivity(AofPlaybackActivity.class).setup().get();
        File dir = new File(AofPlaybackActivity.GetMediaRoot());
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        Files.write(clip.toPath(), mp4(3));
        String p = clip.getPath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        ShadowMediaMetadataRetriever.addFrame(p, -1, Bitmap.createBitmap(1920, 960, Bitmap.Config.ARGB_8888));
        AofMediaInfo ami = new AofMediaInfo();
        ami.setFilePath(p);
        ami.setMac("cam1");
        ami.setByRegen(true);

        assertEquals(1L, (long) new AofRegenFile(act).execute(ami).get(60, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        String base = dir + "/.PIXPRO SP360/.cam1/";
        int[] scn = size(base + ".scnnail/.Phone/aofvideoclip.scn");
        int[] thm = size(base + ".thmnail/.Phone/aofvideoclip.thm");
        assertEquals(1024, scn[0]);
        assertEquals(512, scn[1]);
        assertEquals(200, thm[0]);
        assertEquals(100, thm[1]);
        FileTable raw = act.IAof_GetLocalRawData(p);
        assertEquals(65, raw.video_time);
        assertEquals(90, raw.orientation);
        assertEquals(3, raw.unfold_mode);
    }
}
