package com.fenveno.playback.frg_imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.playback.AofPlaybackActivity;
import com.fenveno.playbackview.ExpansionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The video player job through the playback activity on a phone file (GL drawing does not run here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest {
    private AofPlaybackActivity mActivity;

    @Before
    public void setUp() {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        new File(AofPlaybackActivity.GetMediaRoot()).mkdirs();
    }

    private File file(String name, long time) throws Exception {
        File f = new File(AofPlaybackActivity.GetMediaRoot(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        f.setLastModified(time);
        return f;
    }

    private Fragment idleAndCurrent() {
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.playback_container);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneVideoPlaysInTheExpansionViewWithPlayPause() throws Exception {
        File clip = file("C.MP4", 1_000_000_000_000L);
        mActivity = Robolectric.buildActivity(AofPlaybackActivity.class).setup().get();
        mActivity.IAo_SetPbEnterPhoneMode(true);
        mActivity.IAof_SetFileTable(mActivity.IAof_GetLocalRawData(clip.getPath()));
        mActivity.IAof_SwitchFragment(32L);
        Fragment player = idleAndCurrent();
        assertTrue(player instanceof AofFrg_VideoPlayer);
        ViewGroup surface = mActivity.findViewById(R.id.video_surface);
        assertTrue(surface.getChildAt(0) instanceof ExpansionView);
        click(R.id.pause);
        assertEquals(android.view.View.VISIBLE, mActivity.findViewById(R.id.play).getVisibility());
    }
}
