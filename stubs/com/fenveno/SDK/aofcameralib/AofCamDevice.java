package com.fenveno.SDK.aofcameralib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for the Wi-Fi camera itself (the device cannot be had here): it holds the camera's
 * parameters, status and private profile in memory, does the work behind each command on a
 * folder of media files (the camera's card), runs the camera's HTTP servers on this machine
 * (AofCamHttpServer) and reports each step to the connected AofCamManager, which posts the
 * Messages on the main looper.
 *
 * Start and stop in-process: AofCamDevice.start() / AofCamDevice.stop(). Settings come from the
 * properties file stubs/aofcamera.properties (another file: system property aofcam.config), each
 * key overridable by a Java system property of the same name, read at start():
 *   aofcam.address (127.0.0.1), aofcam.http.port (80: the app's port-less URLs),
 *   aofcam.media.port (live stream), 0 as a port = any free port,
 *   aofcam.card.dir (the card folder; created and filled from aofcam.samples.dir when missing),
 *   aofcam.card.capacity (bytes), aofcam.model (DV136), aofcam.ssid, aofcam.password, aofcam.mac, aofcam.fw.version.
 */
public final class AofCamDevice {
    private static final String TAG = "AofCamDevice";

    /** The camera's HTTP account; the app writes it into its URLs as plain text. */
    static final String HTTP_USER = "dscuser";
    static final String HTTP_PWD = "12345678";

    /** Milliseconds per live-view frame; the stream cycles through the card's photos. */
    static final long FRAME_MS = 200;
    /** Estimated movie bytes per second, for the remaining record time. */
    private static final long MOVIE_BYTES_PER_SECOND = 250000;
    private static final int ZOOM_MAX_STEP = 4;
    /** Photos a capture writes with burst (parameter 25) on, one per live frame. */
    private static final int BURST_SHOTS = 3;
    private static final Pattern MEDIA = Pattern.compile("(?i).*\\.(jpg|jpeg|mp4|mov)$");
    private static final Pattern DCF = Pattern.compile("(\\d+)\\.[^.]*$");
    private static final String STOPPER_KEY = "aofcam.running.stopper";

    private static AofCamDevice sDevice;

    // settings
    final String mAddress;
    final String mModel;
    final String mSsid;
    final String mMac;
    final String mFwVersion;
    private final String mDefaultPassword;
    private final File mCardDir;
    private final File mSamplesDir;
    private final long mCapacity;

    private AofCamHttpServer mServer;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Object mCaptureToken = new Object();
    private final Object mZoomToken = new Object();
    private final Object mAutoOffToken = new Object();

    // state
    private final Map<Integer, Param> mParams = new HashMap<>();
    private String mPassword;
    private int mPowerOff;
    private int mWifiOff;
    private long mLastCaptureMode;
    private boolean mCapturing;
    private boolean mContinuous;
    private int mShots;
    private int mBurstShots;
    private boolean mRecording;
    private long mRecordStart;
    private int mZoomStep;
    private int mFocusResult;
    private int mFocusX;
    private int mFocusY;
    private long mFrameTick;
    private AofCamManager mSession;
    private String mSessionKey;

    private static final class Param {
        long value;
        final long defValue;
        final long[] list;

        Param(long defValue, long[] list) {
            this.value = defValue;
            this.defValue = defValue;
            this.list = list;
        }
    }

    private AofCamDevice(Properties s) {
        mAddress = s.getProperty("aofcam.address", "127.0.0.1");
        mModel = s.getProperty("aofcam.model", "DV136");
        mSsid = s.getProperty("aofcam.ssid", "CAM360_0001");
        mMac = s.getProperty("aofcam.mac", "00:1a:2b:3c:4d:5e");
        mFwVersion = s.getProperty("aofcam.fw.version", "1.0.0");
        mDefaultPassword = s.getProperty("aofcam.password", "12345678");
        mCardDir = new File(s.getProperty("aofcam.card.dir", "target/aofcam-card"));
        mSamplesDir = new File(s.getProperty("aofcam.samples.dir", "stubs/aofcamera-card"));
        mCapacity = Long.parseLong(s.getProperty("aofcam.card.capacity", "67108864"));
        setDefaults();
    }

    /**
     * Turns the camera on: reads the settings, fills a missing card folder from the samples and
     * starts the HTTP servers (daemon threads). A camera already running is stopped first, also
     * one started by another class loader of this JVM (each Robolectric sandbox loads its own).
     */
    public static synchronized void start() throws IOException {
        stop();
        Object other = System.getProperties().get(STOPPER_KEY);
        if (other instanceof Runnable)
            ((Runnable) other).run();
        Properties s = loadSettings();
        AofCamDevice dev = new AofCamDevice(s);
        dev.prepareCard();
        dev.mServer = new AofCamHttpServer(dev, dev.mAddress,
                Integer.parseInt(s.getProperty("aofcam.http.port", "80")),
                Integer.parseInt(s.getProperty("aofcam.media.port", "8080")));
        sDevice = dev;
        System.getProperties().put(STOPPER_KEY, (Runnable) AofCamDevice::stop);
        Log.i(TAG, "camera on: http " + dev.mServer.httpPort() + ", stream " + dev.mServer.mediaPort()
                + ", card " + dev.mCardDir.getAbsolutePath());
    }

    /** Turns the camera off: the servers stop and a connected app loses its session. */
    public static synchronized void stop() {
        AofCamDevice dev = sDevice;
        if (dev == null)
            return;
        sDevice = null;
        dev.mServer.close();
        dev.mMain.removeCallbacksAndMessages(null);
        if (dev.mSession != null)
            dev.dropSession();
        if (System.getProperties().get(STOPPER_KEY) instanceof Runnable)
            System.getProperties().remove(STOPPER_KEY);
    }

    /** The running camera, or null when it is off. */
    static synchronized AofCamDevice get() {
        return sDevice;
    }

    private static Properties loadSettings() throws IOException {
        Properties s = new Properties();
        File file = new File(System.getProperty("aofcam.config", "stubs/aofcamera.properties"));
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                s.load(in);
            }
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("aofcam."))
                s.setProperty(key, System.getProperty(key));
        }
        return s;
    }

    int httpPort() {
        return mServer.httpPort();
    }

    int mediaPort() {
        return mServer.mediaPort();
    }

    // ---------------------------------------------------------------- defaults

    private static long[] range(int from, int to) {
        long[] l = new long[to - from + 1];
        for (int i = 0; i < l.length; i++)
            l[i] = from + i;
        return l;
    }

    private void def(int id, long value, long... list) {
        mParams.put(id, new Param(value, list));
    }

    private synchronized void setDefaults() {
        def(1, 9, range(0, 18));                                   // EV index, 9 = 0 EV
        def(2, 0, range(0, 6));                                    // ISO index, 0 = auto
        def(3, 14, 0, 4, 8, 12, 14, 16, 20, 24, 28);               // shutter index, fastest first
        def(4, 28, 28, 40, 56, 80);                                // aperture, F x 10
        def(5, 0);                                                 // zoom (see zoomInfo)
        def(7, 1000, 1000, 2000, 5000, 10000, 30000, 60000);       // time-lapse interval, ms
        def(8, 1, 1, 2, 4, 8, 16, 128, 8192);                      // white balance
        def(9, 1, 1, 2, 4);                                        // flash off / auto / on
        def(10, 1024, 1024, 64, 4);                                // capture size 10M, 6M, 2M
        def(11, 2147483648L, 2147483648L, 4294967296L, 8589934592L, 17179869184L, 34359738368L);
        def(12, 1);                                                // image quality
        def(13, 1, 1, 2, 4, 8);                                    // field of view
        def(14, 1, 1, 2, 4, 8);                                    // colour effect
        def(15, 0);                                                // scene
        def(17, 0, 0, 1, 2);                                       // self-timer off / 2 s / 10 s
        // operating mode; the DV122 takes its still modes through the plain capture switch
        // and its burst from parameter 25, so it lists single capture alone
        def(18, 1, "DV122".equals(mModel) ? new long[] {1, 64, 8192} : new long[] {1, 4096, 64, 8192});
        def(20, 0);                                                // ASCN
        def(21, 4);                                                // aspect ratio 1:1
        def(23, 0);                                                // save RAW
        def(25, 0, 0, 1);                                          // burst
        def(26, 2, 2, 4);                                          // loop record 5 / 10 min
        def(28, 4, range(1, 6));                                   // unfold mode (camera index)
        def(29, 0, 0, 1);                                          // level sensor notify
        def(30, 1, 1, 2);                                          // EIS off / on
        mLastCaptureMode = 1;
        mPassword = mDefaultPassword;
        mPowerOff = 300;
        mWifiOff = 0;
        mZoomStep = 0;
        mFocusResult = 0;
        mFocusX = 0;
        mFocusY = 0;
    }

    // ---------------------------------------------------------------- session

    private void send(int what, int arg) {
        AofCamManager session = mSession;
        if (session != null)
            session.post(what, arg);
    }

    private void send(int what) {
        send(what, 0);
    }

    /** A manager joins: it becomes the camera's one session, with a fresh key. */
    synchronized String attach(AofCamManager session) {
        mSession = session;
        byte[] key = new byte[8];
        new SecureRandom().nextBytes(key);
        mSessionKey = hex(key);
        touch();
        return mSessionKey;
    }

    synchronized boolean isSession(AofCamManager session) {
        return mSession == session;
    }

    private void dropSession() {
        AofCamManager session = mSession;
        mSession = null;
        mSessionKey = null;
        mMain.removeCallbacksAndMessages(mAutoOffToken);
        session.dropped();
    }

    /** The encrypted account tail of the camera's HTTP URLs for the current session key. */
    static String accountToken(String sessionKey) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((HTTP_USER + ":" + HTTP_PWD + ":" + sessionKey).getBytes(StandardCharsets.UTF_8));
            return hex(Arrays.copyOf(d, 8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The HTTP server's check of the account query that a request carries: the encrypted account
     * of the current session, and the plain account where the URL carries one.
     */
    synchronized boolean isAccountOk(String usr, String pwd, String key) {
        return mSessionKey != null && accountToken(mSessionKey).equals(key)
                && (usr == null || HTTP_USER.equals(usr)) && (pwd == null || HTTP_PWD.equals(pwd));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format(Locale.US, "%02x", x));
        return sb.toString();
    }

    /**
     * Any command or app notification restarts the auto power-off: the camera turns its Wi-Fi or
     * itself off after the shorter non-zero timeout without one, except while recording.
     */
    private synchronized void touch() {
        mMain.removeCallbacksAndMessages(mAutoOffToken);
        int t = mPowerOff > 0 && mWifiOff > 0 ? Math.min(mPowerOff, mWifiOff) : Math.max(mPowerOff, mWifiOff);
        if (t > 0 && mSession != null && !mRecording)
            mMain.postDelayed(this::autoOff, mAutoOffToken, t * 1000L);
    }

    private synchronized void autoOff() {
        Log.i(TAG, "no app notification for the auto power-off time: session closed");
        if (mSession != null)
            dropSession();
    }

    synchronized void appNotify(int code) {
        Log.d(TAG, "app notify " + Integer.toHexString(code));
        touch();
    }

    // ---------------------------------------------------------------- parameters

    synchronized long value(int id) {
        Param p = mParams.get(id);
        return p == null ? 0 : p.value;
    }

    synchronized Aof_ParaInfo paraInfo(int id) {
        Aof_ParaInfo info = new Aof_ParaInfo();
        Param p = mParams.get(id);
        long[] list = p == null ? new long[0] : p.list.clone();
        info.Current_Value = p == null ? 0 : p.value;
        info.Para_Value_List = list;
        info.item_count = list.length;
        info.Para_Support_List = list.clone();
        info.support_item_count = list.length;
        info.para_state = p != null && (list.length > 1 || id == 5);
        if (id == 5) {
            info.zoomInfo = new Aof_ParaInfo.ZoomInfo();
            info.zoomInfo.type = 2;
            info.zoomInfo.opt_step = 0;
            info.zoomInfo.dig_step = ZOOM_MAX_STEP;
            info.zoomInfo.opt_cur_value = 0;
            info.zoomInfo.dig_cur_value = mZoomStep;
            info.Current_Value = mZoomStep;
        }
        return info;
    }

    private static boolean isMovie(long mode) {
        return mode == 64 || mode == 8192;
    }

    private static boolean contains(long[] list, long v) {
        for (long x : list)
            if (x == v)
                return true;
        return false;
    }

    synchronized void setPara(int id, long v) {
        touch();
        Param p = mParams.get(id);
        if (p == null || p.list.length == 0 || !contains(p.list, v)) {
            send(AofCamManager.MSG_CMD_ERROR);
            return;
        }
        if (mCapturing || (mRecording && (id == 11 || id == 18 || id == 26))) {
            send(AofCamManager.MSG_SYSTEM_BUSY);
            return;
        }
        p.value = v;
        if (id == 18 && !isMovie(v))
            mLastCaptureMode = v;
        send(AofCamManager.MSG_GET_DEVICE_PARA_OK, id);
    }

    /** Capture (0), movie (64) or loop-record (8192) mode; capture mode returns to the last one. */
    synchronized void setMode(long mode) {
        touch();
        long target = mode == 0 ? mLastCaptureMode : mode;
        if (mCapturing || (mRecording && value(18) != target)) {
            send(AofCamManager.MSG_SYSTEM_BUSY);
            return;
        }
        mParams.get(18).value = target;
        send(AofCamManager.MSG_SET_MODE_OK);
    }

    // ---------------------------------------------------------------- status and profile

    synchronized Aof_DeviceStatus status() {
        Aof_DeviceStatus s = new Aof_DeviceStatus();
        long free = freeBytes();
        s.ProtocolVersion = "3.8";
        s.OperatingMode = (int) value(18);
        s.BatteryUsage = 100;
        s.BatteryStatus = 3;
        s.RemainingRecordTime = free / MOVIE_BYTES_PER_SECOND;
        s.CaptureNumber = free / Math.max(1, currentFrame().length);
        s.FlashStatus = value(9);
        s.StorageType = 1;
        s.Orientation = 0;
        s.RecordingTime = mRecording ? (SystemClock.uptimeMillis() - mRecordStart) / 1000 : -1;
        s.SensorAccX = 0;
        s.SensorAccY = 0;
        s.HorizontalAngle = 0;
        s.VerticalAngle = 90000000L;
        s.HeightAngle = 0;
        s.Eis_Depression = 0f;
        s.Eis_Margin = 0f;
        return s;
    }

    synchronized String password() {
        return mPassword;
    }

    synchronized int powerOff() {
        return mPowerOff;
    }

    synchronized int wifiOff() {
        return mWifiOff;
    }

    /** Power-off and Wi-Fi power-off: seconds, 0 = off. */
    synchronized Aof_ParaInfo powerSavingInfo(boolean wifi) {
        Aof_ParaInfo info = new Aof_ParaInfo();
        long[] list = {0, 180, 300, 600};
        info.Current_Value = wifi ? mWifiOff : mPowerOff;
        info.Para_Value_List = list;
        info.item_count = list.length;
        info.Para_Support_List = list.clone();
        info.support_item_count = list.length;
        info.para_state = true;
        return info;
    }

    synchronized void getProfile() {
        touch();
        send(AofCamManager.MSG_GET_PRIVATE_PROFILE_OK);
    }

    synchronized void setPowerOff(int seconds, boolean wifi) {
        if (!contains(powerSavingInfo(wifi).Para_Value_List, seconds)) {
            send(AofCamManager.MSG_CMD_ERROR);
            return;
        }
        if (wifi)
            mWifiOff = seconds;
        else
            mPowerOff = seconds;
        touch();
        send(AofCamManager.MSG_SET_POWEROFF_OK);
    }

    /** A Wi-Fi password takes 8 to 63 characters. */
    synchronized void setPassword(String pwd) {
        touch();
        if (pwd == null || pwd.length() < 8 || pwd.length() > 63) {
            send(AofCamManager.MSG_CMD_ERROR);
            return;
        }
        mPassword = pwd;
        send(AofCamManager.MSG_SET_PRIVATE_PROFILE_OK);
    }

    // ---------------------------------------------------------------- capture and record

    private static long selfTimerMs(long code) {
        return code == 1 ? 2000 : code == 2 || code == 4 ? 10000 : 0;
    }

    synchronized void capture() {
        touch();
        long mode = value(18);
        if (mCapturing) {
            send(AofCamManager.MSG_SYSTEM_BUSY);
            return;
        }
        if (isMovie(mode) && !mRecording) {
            send(AofCamManager.MSG_CMD_ERROR);
            return;
        }
        if (freeBytes() < currentFrame().length) {
            send(AofCamManager.MSG_SYSTEM_DIS_FULL);
            return;
        }
        mCapturing = true;
        mContinuous = !mRecording && (mode == 2048 || mode == 4096);
        mShots = 0;
        mBurstShots = !mRecording && !mContinuous && value(25) == 1 ? BURST_SHOTS : 1;
        long selfTimer = mRecording ? 0 : selfTimerMs(value(17));
        // the ready message starts the app's self-timer countdown
        if (selfTimer > 0)
            send(AofCamManager.MSG_CAPTURE_ACK_READY);
        mMain.postDelayed(this::shot, mCaptureToken, selfTimer);
    }

    private synchronized void shot() {
        if (!mCapturing)
            return;
        byte[] frame = currentFrame();
        if (freeBytes() < frame.length) {
            mCapturing = false;
            send(AofCamManager.MSG_SYSTEM_DIS_FULL);
            return;
        }
        try {
            Files.write(newFile(".JPG").toPath(), frame);
        } catch (IOException e) {
            Log.e(TAG, "capture", e);
            mCapturing = false;
            send(AofCamManager.MSG_SYSTEM_MSG, 0x90000001);
            return;
        }
        mShots++;
        send(AofCamManager.MSG_CAPTURE_ACK_ACTION);
        send(AofCamManager.MSG_UPDATE_DEVICE_STATUS, 11);
        if (mContinuous || mShots < mBurstShots) {
            mMain.postDelayed(this::shot, mCaptureToken, mContinuous ? 1000 : FRAME_MS);
        } else {
            mCapturing = false;
            send(AofCamManager.MSG_CAM_CAP_ACTION_FINAL);
            send(AofCamManager.MSG_CAPTURE_ACK_FINAL);
        }
    }

    /** Ends continuous capture, or cancels a self-timer countdown. */
    synchronized void stopCapture() {
        touch();
        mMain.removeCallbacksAndMessages(mCaptureToken);
        boolean shotsTaken = mCapturing && mShots > 0;
        mCapturing = false;
        if (shotsTaken)
            send(AofCamManager.MSG_CAM_CAP_ACTION_FINAL);
        send(AofCamManager.MSG_CAPTURE_ACK_FINAL);
    }

    synchronized void startRecord() {
        touch();
        if (!isMovie(value(18))) {
            send(AofCamManager.MSG_CMD_ERROR);
            return;
        }
        if (mRecording || mCapturing) {
            send(AofCamManager.MSG_SYSTEM_BUSY);
            return;
        }
        File sample = sampleVideo();
        if (sample == null || freeBytes() < sample.length()) {
            send(AofCamManager.MSG_SYSTEM_DIS_FULL);
            return;
        }
        mRecording = true;
        mRecordStart = SystemClock.uptimeMillis();
        touch();
        send(AofCamManager.MSG_RECORD_ACK_READY);
        send(AofCamManager.MSG_RECORD_ACK_FINAL);
        send(AofCamManager.MSG_SYSTEM_MSG, 0x90000014);
    }

    /** The recording becomes a movie file on the card (with its .THM picture) when it stops. */
    synchronized void stopRecord() {
        if (!mRecording) {
            send(AofCamManager.MSG_CMD_ERROR);
            return;
        }
        mRecording = false;
        touch();
        send(AofCamManager.MSG_RECORD_ACK_ACTION);
        File sample = sampleVideo();
        try {
            File movie = newFile(sample.getName().substring(sample.getName().lastIndexOf('.')));
            Files.copy(sample.toPath(), movie.toPath(), StandardCopyOption.REPLACE_EXISTING);
            File thm = sidecar(sample);
            if (thm.isFile())
                Files.copy(thm.toPath(), sidecar(movie).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e(TAG, "record", e);
            send(AofCamManager.MSG_SYSTEM_MSG, 0x90000001);
        }
        send(AofCamManager.MSG_RECORD_ACK_FINAL);
        send(AofCamManager.MSG_CAM_REC_ACTION_FINAL);
        send(AofCamManager.MSG_UPDATE_DEVICE_STATUS, 10);
    }

    synchronized void formatCard() {
        touch();
        if (mRecording || mCapturing) {
            send(AofCamManager.MSG_SYSTEM_BUSY);
            return;
        }
        File[] files = mCardDir.listFiles();
        if (files != null)
            for (File f : files)
                if (f.isFile() && !f.delete())
                    Log.e(TAG, "format: cannot delete " + f);
        send(AofCamManager.MSG_SYSTEM_MSG, 0x90000019);
    }

    /** Factory reset: default parameters and private profile (password included). */
    synchronized void reset() {
        if (mRecording || mCapturing) {
            send(AofCamManager.MSG_SYSTEM_BUSY);
            return;
        }
        mMain.removeCallbacksAndMessages(mZoomToken);
        mParams.clear();
        setDefaults();
        touch();
        // the camera reports each parameter it put back, as it does for any change
        for (int id : mParams.keySet())
            send(AofCamManager.MSG_UPDATE_DEVICE_PARA, id);
        send(AofCamManager.MSG_RESET_DEVICE_OK);
    }

    // ---------------------------------------------------------------- lens and focus

    /** 1 one step tele, 2 one step wide, 5 / 6 continuous tele / wide, anything else stops. */
    synchronized void zoom(int type) {
        touch();
        mMain.removeCallbacksAndMessages(mZoomToken);
        if (type == 1 || type == 2) {
            zoomStep(type == 1 ? 1 : -1, false);
            send(AofCamManager.MSG_SET_LENS_OK);
        } else if (type == 5 || type == 6) {
            zoomStep(type == 5 ? 1 : -1, true);
        } else {
            send(AofCamManager.MSG_SET_LENS_OK);
        }
    }

    private synchronized void zoomStep(int dir, boolean repeat) {
        int next = Math.max(0, Math.min(ZOOM_MAX_STEP, mZoomStep + dir));
        if (next != mZoomStep) {
            mZoomStep = next;
            send(AofCamManager.MSG_UPDATE_DEVICE_PARA, 5);
            if (repeat)
                mMain.postDelayed(() -> zoomStep(dir, true), mZoomToken, 300);
        }
    }

    /** The point must lie on the live-view frame; the result comes as system message 0x9000001F. */
    synchronized void focus(int x, int y) {
        touch();
        int[] size = frameSize(currentFrame());
        mFocusX = x;
        mFocusY = y;
        mFocusResult = x >= 0 && y >= 0 && x < size[0] && y < size[1] ? 1 : 0;
        send(AofCamManager.MSG_SET_FOCUS_OK);
        send(AofCamManager.MSG_SET_FOCUS_ACTION);
        send(AofCamManager.MSG_SYSTEM_MSG, 0x9000001F);
    }

    synchronized int focusResult() {
        return mFocusResult;
    }

    synchronized int focusX() {
        return mFocusX;
    }

    synchronized int focusY() {
        return mFocusY;
    }

    // ---------------------------------------------------------------- the card

    private void prepareCard() throws IOException {
        if (mCardDir.isDirectory())
            return;
        Files.createDirectories(mCardDir.toPath());
        File[] samples = mSamplesDir.listFiles();
        if (samples != null)
            for (File f : samples)
                if (f.isFile())
                    Files.copy(f.toPath(), new File(mCardDir, f.getName()).toPath());
    }

    static int dcfIndex(File f) {
        Matcher m = DCF.matcher(f.getName());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** The card's photos and movies, newest first. */
    synchronized List<File> media() {
        List<File> list = new ArrayList<>();
        File[] files = mCardDir.listFiles();
        if (files != null)
            for (File f : files)
                if (f.isFile() && MEDIA.matcher(f.getName()).matches())
                    list.add(f);
        list.sort((a, b) -> Integer.compare(dcfIndex(b), dcfIndex(a)));
        return list;
    }

    /** The media file whose name without extension is base, or null. */
    synchronized File findMedia(String base) {
        for (File f : media()) {
            String n = f.getName();
            if (n.substring(0, n.lastIndexOf('.')).equalsIgnoreCase(base))
                return f;
        }
        return null;
    }

    static File sidecar(File media) {
        String n = media.getName();
        return new File(media.getParentFile(), n.substring(0, n.lastIndexOf('.')) + ".THM");
    }

    /** Deletes a media file and its .THM picture. */
    synchronized boolean delete(File media) {
        File thm = sidecar(media);
        if (thm.isFile() && !thm.delete())
            return false;
        return media.delete();
    }

    private File newFile(String ext) {
        int next = 1;
        File[] files = mCardDir.listFiles();
        if (files != null)
            for (File f : files)
                next = Math.max(next, dcfIndex(f) + 1);
        return new File(mCardDir, String.format(Locale.US, "AOF_%04d%s", next, ext));
    }

    private long freeBytes() {
        long used = 0;
        File[] files = mCardDir.listFiles();
        if (files != null)
            for (File f : files)
                used += f.length();
        return Math.max(0, mCapacity - used);
    }

    private File sampleVideo() {
        File[] files = mSamplesDir.listFiles((d, n) -> n.toLowerCase(Locale.US).matches(".*\\.(mp4|mov)"));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** The photos the lens "sees": the card's photos, or the samples when the card has none. */
    private List<File> scene() {
        List<File> photos = new ArrayList<>();
        for (File f : media())
            if (f.getName().toLowerCase(Locale.US).matches(".*\\.jpe?g"))
                photos.add(f);
        if (photos.isEmpty()) {
            File[] files = mSamplesDir.listFiles((d, n) -> n.toLowerCase(Locale.US).matches(".*\\.jpe?g"));
            if (files != null)
                photos.addAll(Arrays.asList(files));
            photos.sort(null);
        }
        return photos;
    }

    /** The JPEG of the live-view frame now, empty if none; the stream moves on with nextFrame. */
    synchronized byte[] currentFrame() {
        List<File> scene = scene();
        if (scene.isEmpty())
            return new byte[0];
        File f = scene.get((int) (mFrameTick % scene.size()));
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    synchronized byte[] nextFrame() {
        mFrameTick++;
        return currentFrame();
    }

    static int[] frameSize(byte[] jpeg) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(jpeg))) {
            java.util.Iterator<ImageReader> it = in == null ? null : ImageIO.getImageReaders(in);
            if (it != null && it.hasNext()) {
                ImageReader r = it.next();
                r.setInput(in);
                int[] size = {r.getWidth(0), r.getHeight(0)};
                r.dispose();
                return size;
            }
        } catch (IOException e) {
            Log.e(TAG, "frame size", e);
        }
        return new int[] {0, 0};
    }
}
