/*
 * Drives AofCopyOldAppImages through its two buttons and checks what follows each one.
 * clickAndWaitForPlayback starts the activity with the old folder as the OldImageDir extra and
 * clicks the button. It then waits until the activity has started the next one, and requires that
 * it is finishing. The test plants one JPEG in the old folder tree before both runs, so the
 * "later" run and then the "move" run act on the same file.
 */
package com.fenveno.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ao.sp360.R;
import com.fenveno.mediamgr.AofMediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Copy old app images: "later" leaves the old folder; "move" walks it into the app's folder, then playback opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AofCopyOldAppImagesTest {

    private static Intent clickAndWaitForPlayback(int button, String oldDir) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AofCopyOldAppImages.class).putExtra("OldImageDir", oldDir);
        AofCopyOldAppImages act = Robolectric.buildActivity(AofCopyOldAppImages.class, i).setup().get();
        act.findViewById(button).performClick();
        Intent next = null;
        // Tries up to 400 times with 25 ms pauses, about 10 s in all. The sleep gives background
        // work time to run, and idle() runs what was posted to the main thread. If nothing starts
        // in time, next stays null and the caller's getComponent() fails.
        for (int n = 0; n < 400 && (next = shadowOf(act).getNextStartedActivity()) == null; n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(act.isFinishing());
        return next;
    }

    @Test
    public void laterSkipsTheCopyAndMoveTakesTheOldPhotosIntoPlayback() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // The old folder is built from the class's two static fields, so the test plants the file
        // where the activity itself looks.
        File old = new File(AofCopyOldAppImages.mOldLocal_Media_Root + AofCopyOldAppImages.Old_Dir_Media);
        File photo = new File(old, "Contents/AB12/IMG_0001.JPG");
        photo.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }

        Intent next = clickAndWaitForPlayback(R.id.btn_later, old.getPath());
        assertEquals(AofPlaybackActivity.class.getName(), next.getComponent().getClassName());
        // "later" opens playback but leaves the old file in place.
        assertTrue(photo.exists());

        next = clickAndWaitForPlayback(R.id.btn_move, old.getPath());
        assertEquals(AofPlaybackActivity.class.getName(), next.getComponent().getClassName());
        // After "move", the file is gone from the old folder.
        assertFalse(photo.exists());
        AofMediaInfo moved = Robolectric.buildActivity(AofPlaybackActivity.class).setup().get()
                .IAof_getMediaFilesLocal("").firstEntry().getValue().get(0);
        // "Contents/AB12/IMG_0001.JPG" becomes "/Old/AB12/img_0001.jpg" under the media root: the
        // Contents level is dropped, the AB12 folder is kept and the name is lower-cased.
        assertEquals(AofPlaybackActivity.GetMediaRoot() + "/Old/AB12/img_0001.jpg", moved.getFilePath());
        assertTrue(new File(moved.getFilePath()).exists() && new File(moved.getThumbPath()).exists());
    }
}
