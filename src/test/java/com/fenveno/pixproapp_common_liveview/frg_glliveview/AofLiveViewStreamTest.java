package com.fenveno.pixproapp_common_liveview.frg_glliveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/** The GL live view reads the MJPEG stream frame by frame (a frame becomes the thumbnail) and reports a lost stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AofLiveViewStreamTest {

    @Test
    public void framesReachTheRendererAndALostStreamIsReported() throws Exception {
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        byte[] img = jpeg.toByteArray();
        // Port 0 lets the system pick a free port; backlog 1 and the loopback address serve only
        // this one client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Sends 20 parts 30 ms apart, about 600 ms, then closes the socket; that end of stream is
        // what disconnect must count.
        Thread t = new Thread(() -> {
            try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=b\r\n\r\n".getBytes());
                for (int i = 0; i < 20; i++) {
                    out.write(("--b\r\nContent-Type: image/jpeg\r\nContent-Length: " + img.length + "\r\n\r\n").getBytes());
                    out.write(img);
                    out.write("\r\n".getBytes());
                    out.flush();
                    Thread.sleep(30);
                }
            } catch (Exception ignored) { }
        });
        t.start();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays, so the anonymous callback can write results the test reads.
        final Bitmap[] thumb = new Bitmap[1];
        final int[] lost = new int[1];
        AofLiveView view = new AofLiveView(act, 6, "http://127.0.0.1:" + server.getLocalPort(),
                new AofLiveView.LiveViewCallback() {
                    public void disconnect() { lost[0]++; }
                    public void setThumbnail(Bitmap img) { thumb[0] = img; }
                    public void Aof_SetRealViewPosition(float x, float y) { }
                });
        view.generateThumbnail();
        // Up to 200 rounds of 20 ms, about 4 s; stops once both a thumbnail and a loss have been
        // seen.
        for (int i = 0; i < 200 && (thumb[0] == null || lost[0] == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A width of 64 shows the thumbnail was decoded from the served 64x48 frame.
        assertEquals(64, thumb[0].getWidth());
        assertTrue(lost[0] > 0);
        view.stopStream();
        server.close();
    }
}
