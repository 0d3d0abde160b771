package com.fenveno.pixproapp_common_liveview.frg_glliveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ao.sp360.R;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.pixproapp_common_liveview.AofRemoteLiveViewBase;
import com.obletix.IAofExpander;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * The DV136 live view shows the GL fragment; its unfold-mode list switches the camera's mode and the
 * expander follows (through the GL thread's queue, which runs here though nothing draws); a drag moves
 * the view within the mode's limits; in in-dome mode a tilt of the phone starts the auto-move.
 */
@RunWith(RobolectricTestRunner.class)
public class AofFrg_glLiveViewUITest {

    /**
     * Kept in a field so cameraOff can pause, stop and destroy the activity after the test, before
     * the camera device stops.
     */
    private ActivityController<AofRemoteLiveViewBase> mLv;

    @After
    public void cameraOff() {
        mLv.pause().stop().destroy();
        AofCamDevice.stop();
    }

    /**
     * Advances the main looper in 50 ms steps and sleeps 5 ms of real time per step, so threads
     * outside the main looper can make progress. ms rounds up to a whole step: run(300) is 6 steps
     * and 30 ms real, run(75) is 2 steps.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Finds the list entry whose tag is the Integer mode; returns null when no child has that tag.
     */
    private static View item(ViewGroup list, int mode) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (Integer.valueOf(mode).equals(list.getChildAt(i).getTag())) return list.getChildAt(i);
        return null;
    }

    @Test
    public void unfoldModeListSwitchesTheView() throws Exception {
        System.setProperty("aofcam.http.port", "0");
        System.setProperty("aofcam.media.port", "0");
        AofCamDevice.start();
        Aof_Application app = (Aof_Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        AofCamManager cam = new AofCamManager(app);
        cam.Aof_Connect();
        // Runs what the connect posted to the main looper before the manager is handed to the
        // application.
        shadowOf(Looper.getMainLooper()).idle();
        app.Aof_SetCamManager(cam);

        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Added before the activity is built; the in-dome tilt below is sent through this sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        mLv = Robolectric.buildActivity(AofRemoteLiveViewBase.class).setup();
        AofRemoteLiveViewBase lv = mLv.get();
        run(3000);
        AofFrg_glLiveViewUI frg = (AofFrg_glLiveViewUI) lv.getSupportFragmentManager().findFragmentByTag("aof.AofFrg_glLiveViewUI");
        assertNotNull(frg);
        View root = frg.requireView();
        ViewGroup lvArea = root.findViewById(R.id.pixproapp_lv_frgui_glliveview_lvarea);
        // The area's first child must be the GL view, since its renderer is read below.
        assertEquals(AofLiveView.class, lvArea.getChildAt(0).getClass());
        View viewMode = root.findViewById(R.id.pixproapp_lv_frgui_gl_viewmode);
        View group = root.findViewById(R.id.pixproapp_lv_frgui_gl_unfoldmodelist_group);

        AofLiveViewRenderer renderer = ((AofLiveView) lvArea.getChildAt(0)).mRenderer;
        IAofExpander.LimitPos lx = new IAofExpander.LimitPos(), ly = new IAofExpander.LimitPos();
        // ring, in-dome, front: the tilt limit each expander mode gives
        int[] modes = {1, 5, 6};
        // Indexed together with modes and viewModeShown; all three arrays must stay the same
        // length.
        float[] tiltMax = {60, 85, 0};
        int[] viewModeShown = {View.VISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < modes.length; i++) {
            root.findViewById(R.id.pixproapp_lv_frgui_gl_unfoldmode).performClick();
            run(300);
            assertEquals(View.VISIBLE, group.getVisibility());
            ViewGroup list = root.findViewById(R.id.pixproapp_lv_frgui_gl_unfoldmodelist_portrait_container);
            assertEquals(6, list.getChildCount());
            item(list, modes[i]).performClick();
            // Looper time for the mode switch to reach the camera and the expander; the list group
            // hides again after it.
            run(1500);
            assertEquals(View.INVISIBLE, group.getVisibility());
            // ring has the up/down button, front has none
            assertEquals(viewModeShown[i], viewMode.getVisibility());
            renderer.getLimitedPos(lx, ly);
            // front waits for the camera's first 4:3 frame, on real time
            for (int t = 0; t < 100 && ly.max != tiltMax[i]; t++) {
                run(50);
                Thread.sleep(50);
                renderer.getLimitedPos(lx, ly);
            }
            assertEquals(tiltMax[i], ly.max, 0);
            if (modes[i] == 1) { // a drag 100 px right, 900 px down turns the ring 10 degrees and tilts it to its limit
                lvArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
                lvArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 1000, 0));
                run(300);
                assertEquals(10f, renderer.pos_X, 1e-4);
                // The 900 px downward part is held at the ring's tilt limit found above.
                assertEquals(60f, renderer.pos_Y, 0);
            } else if (modes[i] == 5) { // the phone tilted left keeps turning the in-dome view left
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {4f, 0f, 9f}).build());
                run(300);
                // 3.14f - 10 is -6.86, so pos_X must be below that after 300 ms of looper time.
                assertTrue(renderer.pos_X < 3.14f - 10);
            }
        }
    }
}
