package com.fenveno.SDK.aofcameralib;

import android.util.Log;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the camera's HTTP servers (the device cannot be had here), on this machine only:
 * - the web port (aofcam.http.port, 80 for the app's port-less URLs): the XML file listing
 *   "/?custom=1[&latest=N]&usr=..&pwd=..&key=..", newest first, in the format AofSAXXMLHandler
 *   parses; each card file as "/dcim/100media/NAME?usr=..", its thumbnail with the extension .thm
 *   or under "/thm/", its screennail with the extension .scn or under "/scn/"; "?del=1&usr=.."
 *   deletes. The query must carry the session's encrypted account
 *   (AofCamManager.Aof_CameraGetHttp_EncryptAccountPwd) and a right plain one if any, else 401.
 * - the media port (aofcam.media.port): the live view as an MJPEG stream
 *   (multipart/x-mixed-replace, one JPEG part with Content-Length per frame) made of the card's
 *   photos, in front mode (unfold index 1) their middle band at 4:3 as the camera unfolds it.
 * All threads are daemons; close() ends them.
 */
final class AofCamHttpServer {
    private static final String TAG = "AofCamHttpServer";
    private static final String BOUNDARY = "aofcamframe";
    static final String DIR = "/dcim/100media/";
    private static final int THM_SIZE = 160;
    private static final int SCN_SIZE = 1024;

    private final AofCamDevice mDevice;
    private final ServerSocket mWeb;
    private final ServerSocket mMedia;
    private final Set<Socket> mClients = ConcurrentHashMap.newKeySet();
    private volatile boolean mOpen = true;

    AofCamHttpServer(AofCamDevice device, String address, int httpPort, int mediaPort) throws IOException {
        mDevice = device;
        mWeb = listen(address, httpPort);
        try {
            mMedia = listen(address, mediaPort);
        } catch (IOException e) {
            mWeb.close();
            throw e;
        }
        daemon("aofcam-web", () -> acceptLoop(mWeb, false));
        daemon("aofcam-media", () -> acceptLoop(mMedia, true));
    }

    private static ServerSocket listen(String address, int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        return s;
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    int httpPort() {
        return mWeb.getLocalPort();
    }

    int mediaPort() {
        return mMedia.getLocalPort();
    }

    void close() {
        mOpen = false;
        closeQuietly(mWeb);
        closeQuietly(mMedia);
        for (Socket c : mClients)
            closeQuietly(c);
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void acceptLoop(ServerSocket server, boolean media) {
        while (mOpen) {
            try {
                Socket c = server.accept();
                mClients.add(c);
                daemon("aofcam-client", () -> {
                    try {
                        serve(c, media);
                    } catch (IOException e) {
                        Log.d(TAG, "client gone: " + e.getMessage());
                    } finally {
                        mClients.remove(c);
                        closeQuietly(c);
                    }
                });
            } catch (IOException e) {
                if (mOpen)
                    Log.e(TAG, "accept", e);
            }
        }
    }

    private void serve(Socket c, boolean media) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
        String request = in.readLine();
        if (request == null)
            return;
        String line;
        do {
            line = in.readLine();
        } while (line != null && !line.isEmpty());
        String[] parts = request.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        OutputStream out = c.getOutputStream();
        if (media)
            stream(out);
        else
            web(out, target);
    }

    private void stream(OutputStream out) throws IOException {
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY
                + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        while (mOpen) {
            byte[] jpeg = mDevice.nextFrame();
            if (mDevice.value(28) == 1)
                jpeg = front(jpeg);
            if (jpeg.length > 0) {
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                        + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            try {
                Thread.sleep(AofCamDevice.FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
        String reason = code == 200 ? "OK" : code == 401 ? "Unauthorized" : "Not Found";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static void text(OutputStream out, int code, String body) throws IOException {
        reply(out, code, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private void web(OutputStream out, String target) throws IOException {
        int q = target.indexOf('?');
        String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
        Map<String, String> query = new HashMap<>();
        if (q >= 0)
            for (String kv : target.substring(q + 1).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0)
                    query.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        if (!mDevice.isAccountOk(query.get("usr"), query.get("pwd"), query.get("key"))) {
            text(out, 401, "account");
            return;
        }
        if (path.equals("/") && "1".equals(query.get("custom"))) {
            int latest = query.containsKey("latest") ? Integer.parseInt(query.get("latest")) : 0;
            reply(out, 200, "text/xml", listing(latest).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = path.toLowerCase(Locale.US);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        boolean thmDir = lower.startsWith("/thm/");
        boolean scnDir = lower.startsWith("/scn/");
        File media = dot > 0 && (lower.startsWith("/dcim/") || thmDir || scnDir)
                ? mDevice.findMedia(name.substring(0, dot)) : null;
        if (media == null) {
            text(out, 404, "no such file");
            return;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        boolean video = !media.getName().toLowerCase(Locale.US).matches(".*\\.jpe?g");
        if ("1".equals(query.get("del"))) {
            boolean raw = !ext.equals("thm") && !ext.equals("scn") && lower.startsWith("/dcim/");
            if (raw && !mDevice.delete(media))
                text(out, 404, "not deleted");
            else
                text(out, 200, "OK");
            return;
        }
        if (ext.equals("thm") || ext.equals("scn") || thmDir || scnDir) {
            File picture = video ? AofCamDevice.sidecar(media) : media;
            byte[] jpeg = scaled(picture, ext.equals("thm") || thmDir ? THM_SIZE : SCN_SIZE);
            if (jpeg == null)
                text(out, 404, "no such picture");
            else
                reply(out, 200, "image/jpeg", jpeg);
            return;
        }
        if (!media.getName().toLowerCase(Locale.US).endsWith("." + ext)) {
            text(out, 404, "no such file");
            return;
        }
        reply(out, 200, video ? "video/mp4" : "image/jpeg", Files.readAllBytes(media.toPath()));
    }

    /** Front mode (unfold index 1) streams the unfolded front view, not the round picture: its middle band at 4:3. */
    private static byte[] front(byte[] jpeg) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(jpeg));
        int h = src == null ? 0 : src.getWidth() * 3 / 4;
        if (h <= 0 || h >= src.getHeight())
            return jpeg;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(src.getSubimage(0, (src.getHeight() - h) / 2, src.getWidth(), h), "jpg", out);
        return out.toByteArray();
    }

    /** The picture as a JPEG no larger than max pixels a side; null when it cannot be read. */
    private static byte[] scaled(File picture, int max) throws IOException {
        if (!picture.isFile())
            return null;
        byte[] bytes = Files.readAllBytes(picture.toPath());
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
        if (src == null)
            return null;
        int w = src.getWidth();
        int h = src.getHeight();
        if (w <= max && h <= max)
            return bytes;
        double k = (double) max / Math.max(w, h);
        BufferedImage dst = new BufferedImage(Math.max(1, (int) (w * k)), Math.max(1, (int) (h * k)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, dst.getWidth(), dst.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(dst, "jpg", out);
        return out.toByteArray();
    }

    /** The card listing: filecount = all files on the card, then the latest ones (0 = all). */
    private String listing(int latest) {
        List<File> files = mDevice.media();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LIST>\n");
        sb.append("<FILECOUNT>").append(files.size()).append("</FILECOUNT>\n");
        int n = latest > 0 ? Math.min(latest, files.size()) : files.size();
        for (File f : files.subList(0, n)) {
            String name = f.getName();
            sb.append("<FILE><NAME>").append(name).append("</NAME><FPATH>").append(DIR).append(name)
                    .append("</FPATH><SIZE>").append(f.length()).append("</SIZE><TIMECODE>")
                    .append(timecode(f.lastModified())).append("</TIMECODE><DCFINDEX>")
                    .append(AofCamDevice.dcfIndex(f)).append("</DCFINDEX></FILE>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    /** FAT-packed local time: year-1980, month, day | hour, minute, seconds/2. */
    private static long timecode(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        long hi = ((long) (c.get(Calendar.YEAR) - 1980) << 9) | ((c.get(Calendar.MONTH) + 1) << 5) | c.get(Calendar.DAY_OF_MONTH);
        long lo = (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) / 2);
        return (hi << 16) | lo;
    }
}
