package com.fenveno.pixproapp_common_liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MjpegInputStreamTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Serves one multipart stream of the given parts, then ends it. */
    static String serve(HttpServer server, byte[]... jpegs) {
        // A length of 0 means chunked, with no length known ahead. The stream ends only when the
        // body is closed.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                for (byte[] jpeg : jpegs) {
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes());
                    out.write(jpeg);
                    out.write("\r\n".getBytes());
                }
            }
        });
        server.start();
        // Port 0 was bound at create, so the real port is read back here.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 8-bit ARGB bitmap. Real JPEG encoding and decoding need the native graphics
        // mode.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    @Test
    public void readsFramesSkipsABrokenOneAndThrowsWhenTheStreamEnds() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Has the JPEG start (FF D8) and end (FF D9) markers, but no image between them, so
        // decoding fails.
        byte[] broken = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        MjpegInputStream in = MjpegInputStream.create(serve(server, jpeg(8, 6), broken, jpeg(4, 4)), 400000);
        assertNotNull(in);

        assertEquals(8, in.readMjpegFrame().getWidth());
        // The broken part gives null without ending the stream; the next part is still read.
        assertNull(in.readMjpegFrame());
        assertEquals(4, in.readMjpegFrame().getWidth());
        try {
            in.readMjpegFrame();
            fail("the end of the stream must be reported");
        } catch (IOException expected) {
        }
        in.stop();
    }
}
