package com.fenveno.pixproapp_common_liveview.frg_normalliveview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.Aof_FragmentTestHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The plain live view's own requests, in the fragments' test host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AofFrg_normalLiveViewUITest {
    /**
     * Set only in serveStream, so it is still null when the test fails before that.
     */
    private HttpServer server;
    private final CountDownLatch done = new CountDownLatch(1);

    @After
    public void stopServer() {
        // Released before stop, so the handler's await returns and it closes its response.
        done.countDown();
        if (server != null) server.stop(0);
    }

    /** A camera stream of 64x48 frames that stays open until the test ends. */
    private String serveStream() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 makes the response chunked with no fixed end, so the stream can stay
            // open.
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            for (int i = 0; i < 3; i++) {
                // Three parts with boundary f and no content type, then the connection is held
                // open for up to 20 s.
                out.write(("--f\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes());
                jpeg.writeTo(out);
                out.write("\r\n".getBytes());
            }
            out.flush();
            try {
                done.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time share one uptime; the point is the view's centre.
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tapFocusesOnTheFramePointAndZoomKeyZoomsWhileHeld() throws Exception {
        ActivityController<Aof_FragmentTestHost> controller = Robolectric.buildActivity(Aof_FragmentTestHost.class).setup();
        Aof_FragmentTestHost host = controller.get();
        // Turns touch focus on through the host's answer for that code.
        host.answers.get(-2147480591).putBoolean("aofFrg.touchfocus.enable.state", true);
        AofFrg_normalLiveViewUI.delInstance();
        AofFrg_normalLiveViewUI fragment = AofFrg_normalLiveViewUI.getInstance(0);
        host.show(fragment);
        MjpegView view = host.findViewById(R.id.pixproapp_lv_frgui_normal_mjpegview);
        Bundle start = new Bundle();
        start.putString("AofFrg.lvurl", serveStream());
        fragment.requestToDo(0, start, null);
        // Called directly, because no surface is created for the view in this test.
        view.surfaceCreated(view.getHolder());

        // Taps count only once a frame has come in; then the point goes out in frame pixels.
        for (int i = 0; i < 250 && !host.codes.contains(-2147483496); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            touch(view, MotionEvent.ACTION_DOWN);
            touch(view, MotionEvent.ACTION_UP);
            Thread.sleep(20);
        }
        Bundle focus = host.inputs.get(host.codes.indexOf(-2147483496));
        // The centre of the 64x48 frame, (32, 24), whatever the view's own size.
        assertEquals(32, focus.getInt("aofFrg.paravalue.focus.x"));
        assertEquals(24, focus.getInt("aofFrg.paravalue.focus.y"));

        host.codes.clear();
        host.inputs.clear();
        View tele = host.findViewById(R.id.pixproapp_lv_frgui_normal_zoom_tele);
        touch(tele, MotionEvent.ACTION_DOWN);
        touch(tele, MotionEvent.ACTION_UP);
        // Press and release each send two codes; inputs line up with codes, so entries 1 and 3
        // hold the zoom types, 5 on press and 0 on release.
        assertEquals(List.of(-2147481087, -2147483497, -2147481086, -2147483497), host.codes);
        assertEquals(5, host.inputs.get(1).getInt("aofFrg.setzoom.type"));
        assertEquals(0, host.inputs.get(3).getInt("aofFrg.setzoom.type"));

        controller.pause().stop().destroy();
    }
}
