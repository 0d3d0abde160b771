package com.fenveno.pixproapp_common_liveview.frg_cameraaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ao.sp360.R;
import com.fenveno.AofHost;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.pixproapp_common_liveview.AofRemoteLiveViewBase;
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Shooting and recording from the camera-action buttons, started from the launcher (plain live view model). */
@RunWith(RobolectricTestRunner.class)
public class AofFrg_CameraActionTest {
    private final AofHost host = new AofHost();
    private File card;
    private Activity lv;

    @Before
    public void startCameraAndApp() throws Exception {
        // Created only for a unique path, then removed so the card starts absent. cardFiles lists
        // it after the device has started.
        card = Files.createTempDirectory("aofcam-card").toFile();
        card.delete();
        System.setProperty("aofcam.model", "DV122");
        System.setProperty("aofcam.card.dir", card.getPath());
        System.setProperty("aofcam.http.port", "0");
        System.setProperty("aofcam.media.port", "0");
        AofCamDevice.start();
        host.launch();
        lv = host.runUntil(AofRemoteLiveViewBase.class, Duration.ofSeconds(20));
        assertTrue(lv instanceof AofRemoteLiveViewBase);
        host.run(Duration.ofSeconds(2));
    }

    @After
    public void stopAll() {
        host.closeAll();
        AofCamDevice.stop();
        // Cleared so later test classes get the default model, card and ports.
        for (String k : new String[]{"aofcam.model", "aofcam.card.dir", "aofcam.http.port", "aofcam.media.port"})
            System.clearProperty(k);
    }

    /** Photos and movies on the camera's card (a movie's .THM picture left out). */
    private int cardFiles() {
        // matches needs the whole name to match. The extension test ignores case.
        return card.list((dir, name) -> name.matches("(?i).*\\.(jpg|mp4|mov)")).length;
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Touches the centre. A view that was never laid out gets (0, 0).
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void shutterTakesAPhoto() {
        int before = cardFiles();
        View shutter = lv.findViewById(R.id.pixproapp_lv_frgui_dscation_capture);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        // The shutter reacts to the touch pair, not to a click.
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        host.run(Duration.ofSeconds(3));
        assertEquals(before + 1, cardFiles());
    }

    @Test
    public void recordingShowsItsRunningTimeAndStops() {
        // The request below, -2147483644, is 0x80000004, the op-mode switch; 64 is movie mode.
        Bundle movie = new Bundle();
        movie.putInt("aofFrg.paravalue.opmode", 64);
        ((IRequest_ActivityToDo) lv).request_ActivityToDo(-2147483644, movie, null);
        host.run(Duration.ofSeconds(2));
        View start = lv.findViewById(R.id.pixproapp_lv_frgui_dscation_start_record);
        assertEquals(View.VISIBLE, start.getVisibility());
        int before = cardFiles();

        start.performClick();
        TextView time = lv.findViewById(R.id.pixproapp_lv_frgui_dscaction_cur_recording_time);
        // the recording timer ticks in real time
        for (int i = 0; i < 40 && time.getText().toString().equals("00:00:00"); i++) {
            host.run(Duration.ofMillis(100));
            sleep(100);
        }
        assertEquals(View.VISIBLE, lv.findViewById(R.id.pixproapp_lv_frgui_dscaction_recording_osd).getVisibility());
        assertNotEquals("00:00:00", time.getText().toString());

        lv.findViewById(R.id.pixproapp_lv_frgui_dscation_stop_record).performClick();
        host.run(Duration.ofSeconds(3));
        // Stopping resets the timer text and shows the action buttons again.
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(View.VISIBLE, lv.findViewById(R.id.pixproapp_lv_frgui_dscaction_actiongp).getVisibility());
        assertEquals(before + 1, cardFiles());
    }
}
