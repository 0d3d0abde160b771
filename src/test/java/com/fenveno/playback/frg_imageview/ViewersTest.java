/*
 * Tests for the playback activity's image viewer and video player, covering phone files written
 * under the media root and a camera device started locally with files on a temporary card. Each
 * test builds the activity, drives it with clicks and direct calls, and idles the main looper by
 * hand so posted work runs before each assertion. The camera tests go through cameraWith and then
 * playFirst, which leave the first camera movie's play dialog open. tearDown stops the activity,
 * stops the device and clears the static camera manager, so no test sees the previous one's
 * camera.
 */
package com.fenveno.playback.frg_imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.playback.AofPlaybackActivity;
import com.fenveno.playbackview.ExpansionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The image viewer and video player jobs through the playback activity on phone files and the camera stand-in (GL drawing does not run here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest {
    private AofPlaybackActivity mActivity;
    private ActivityController<AofPlaybackActivity> mController;

    @Before
    public void setUp() {
        // Storage mode and media read permissions are set before any activity is built, because
        // every test makes the activity list files under the media root, which is created here.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        new File(AofPlaybackActivity.GetMediaRoot()).mkdirs();
    }

    @After
    public void tearDown() {
        // Only tests that build through mController are paused, stopped and destroyed here; tests
        // that keep only the activity leave mController null.
        if (mController != null) mController.pause().stop().destroy();
        // The device and the static manager are reset after the activity is gone, so cameraWith
        // can start the device again in the next test.
        AofCamDevice.stop();
        AofPlaybackActivity.mCamManager = null;
    }

    /** The camera stand-in on 127.0.0.1 with these movies (and their .THM pictures) on its card; the camera list open. */
    private void cameraWith(String... movies) throws Exception {
        // Each movie and its picture are written under the media root by file and then moved onto
        // the card, so the phone list stays empty. For "AOF_0001.MP4", a second JPEG becomes
        // "AOF_0001.THM".
        File card = Files.createTempDirectory("card").toFile();
        for (String m : movies) {
            Files.move(file(m, 0).toPath(), new File(card, m).toPath());
            Files.move(file("T.JPG", 0).toPath(), new File(card, m.substring(0, m.indexOf('.')) + ".THM").toPath());
        }
        System.setProperty("aofcam.card.dir", card.getPath());
        System.setProperty("aofcam.http.port", "0");
        System.setProperty("aofcam.media.port", "0");
        // The device reads the card directory and both port properties set above when it starts,
        // so they must be set first.
        AofCamDevice.start();
        AofCamManager cam = new AofCamManager(RuntimeEnvironment.getApplication());
        cam.Aof_Connect();
        // Bootup must finish before the manager is given to the application, since the activity
        // built next takes its camera from there.
        waitFor(cam::Aof_CameraIsBootupFinish);
        ((Aof_Application) RuntimeEnvironment.getApplication()).Aof_SetCamManager(cam);
        mController = Robolectric.buildActivity(AofPlaybackActivity.class).setup();
        mActivity = mController.get();
        // The activity must count every movie before the camera tab is clicked; otherwise the grid
        // could open empty.
        waitFor(() -> mActivity.IAof_GetTotalCameraFileCount() == movies.length);
        click(R.id.wifiCamera);
        waitFor(() -> find(mActivity.findViewById(R.id.thumbnailList), GridView.class) != null);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each
        // time so background results reach the UI. If the condition still fails, the assert below
        // ends the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the first camera file in the image viewer and presses its play symbol once the screennail is there. */
    private void playFirst() throws Exception {
        // Clicking position 0 opens the first camera file. The play symbol only appears once the
        // screennail is loaded, so the click waits for both.
        GridView g = find(mActivity.findViewById(R.id.thumbnailList), GridView.class);
        g.performItemClick(g.getChildAt(0), 0, 0);
        waitFor(() -> idleAndCurrent() instanceof AofFrg_ImageViewer
                && mActivity.findViewById(R.id.video_play_symbol).getVisibility() == View.VISIBLE);
        click(R.id.video_play_symbol);
    }

    private File file(String name, long time) throws Exception {
        File f = new File(AofPlaybackActivity.GetMediaRoot(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            // A 64 by 32 JPEG gives the lists a decodable image. The modified time set below
            // decides the file's place in the phone index.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        f.setLastModified(time);
        return f;
    }

    private Fragment idleAndCurrent() {
        // Idling first lets pending fragment transactions commit before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.playback_container);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneVideoPlaysInTheExpansionViewWithPlayPause() throws Exception {
        // The clip is set as the current file table, then the fragment switch is asked for with
        // the code 32. Pressing pause must show the play button.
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

    @Test
    public void phoneFilesOpenAtOnceWhileTheCameraListingHangs() throws Exception {
        File clip = file("C.MP4", 1_000_000_000_000L);
        file("A.JPG", 2_000_000_000_000L);
        // The card directory is empty, so the camera has no movies. Only the overridden list URL
        // below affects the listing.
        System.setProperty("aofcam.card.dir", Files.createTempDirectory("card").toString());
        System.setProperty("aofcam.http.port", "0");
        System.setProperty("aofcam.media.port", "0");
        AofCamDevice.start();
        // With a backlog of 5, this loopback socket completes connections but never accepts or
        // answers them, so the camera list request hangs.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            AofCamManager cam = new AofCamManager(RuntimeEnvironment.getApplication()) {
                @Override
                public String GetDownloadUrl_XML(int latestCount) { // a camera that takes the list request and never answers
                    return "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/?custom=1";
                }
            };
            cam.Aof_Connect();
            waitFor(cam::Aof_CameraIsBootupFinish);
            ((Aof_Application) RuntimeEnvironment.getApplication()).Aof_SetCamManager(cam);
            // The photo viewer and the video player must both open within 5,000,000,000 ns, 5
            // seconds, of building the activity while the camera listing is still blocked.
            long start = System.nanoTime();
            mController = Robolectric.buildActivity(AofPlaybackActivity.class).setup();
            mActivity = mController.get();
            GridView g = find(mActivity.findViewById(R.id.thumbnailList), GridView.class);
            g.performItemClick(g.getChildAt(0), 0, 0);
            assertTrue(idleAndCurrent() instanceof AofFrg_ImageViewer);
            mActivity.IAof_SetFileTable(mActivity.IAof_GetLocalRawData(clip.getPath()));
            mActivity.IAof_SwitchFragment(32L);
            assertTrue(idleAndCurrent() instanceof AofFrg_VideoPlayer);
            assertTrue(System.nanoTime() - start < 5_000_000_000L);
        }
    }

    /** The first view of the type in v's tree (v included), or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first in pre-order and returns the first match found. A view that is not
        // a ViewGroup ends its branch.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void phonePhotoOpensFromTheIndexThenNextAndDelete() throws Exception {
        // A.JPG has the later time. Position 0 opens it, next moves to B.JPG, and delete removes
        // it only after the dialog's positive button, so the newer file must survive.
        File newer = file("A.JPG", 2_000_000_000_000L), older = file("B.JPG", 1_000_000_000_000L);
        mActivity = Robolectric.buildActivity(AofPlaybackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView g = find(mActivity.findViewById(R.id.thumbnailList), GridView.class);
        g.performItemClick(g.getChildAt(0), 0, 0);
        assertTrue(idleAndCurrent() instanceof AofFrg_ImageViewer);

        click(R.id.next_image);
        click(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }

    @Test
    public void cameraVideoPlaysFromItsUrlAfterTheSlowDialogAndTheSeekBarMovesTheTime() throws Exception {
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the player the fragment makes. The media info gives every
        // source 60,000 ms, which shows as "00:01:00".
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        cameraWith("AOF_0001.MP4");
        playFirst();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        // The check box is ticked before confirming, so the activity stores true under
        // "video_play_slow_box_show".
        find(dlg.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleAndCurrent() instanceof AofFrg_VideoPlayer);
        assertTrue(mActivity.getSharedPreferences("MyPrefs", 0).getBoolean("video_play_slow_box_show", false));

        // the GL thread hands the expander's texture over (no GL here)
        ExpansionView view = (ExpansionView) ((ViewGroup) mActivity.findViewById(R.id.video_surface)).getChildAt(0);
        // The captured player gets a texture named 0, as the GL thread would hand it over; only
        // after this does the player take its data source.
        view.onSurfaceCreated(player[0], new SurfaceTexture(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected source is the HTTP URL the activity builds from the current file's raw
        // server path.
        String url = mActivity.IAof_onHttpGetURL(mActivity.IAof_GetFileTable().raw_server_path);
        assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
        assertEquals("00:01:00", ((TextView) mActivity.findViewById(R.id.FileDurView)).getText().toString());

        SeekBar bar = mActivity.findViewById(R.id.seekbar);
        // Half of the bar's maximum on a 60 s clip is 30 s. Moving the bar alone does not seek, so
        // the stop-tracking callback is called by hand. The clock then advances 500 ms before the
        // label is read.
        bar.setProgress(bar.getMax() / 2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:00:30", ((TextView) mActivity.findViewById(R.id.CurTimeView)).getText().toString());
    }

    @Test
    public void cameraMovGoesToAnOutsidePlayer() throws Exception {
        cameraWith("AOF_0001.MOV");
        playFirst();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(mActivity.IAof_onHttpGetURL(mActivity.IAof_GetFileTable().raw_server_path), view.getDataString());
    }
}
