package com.fenveno.SDK.aofcameralib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the camera SDK's manager (the real SDK cannot be had): the app's link to the
 * stand-in camera AofCamDevice on this machine. Commands go to the camera, and the camera's
 * events come back as android.os.Message objects (codes MSG_* below, int payload in arg1) to every
 * Handler registered with MsgHandler_Register, posted on the main looper.
 *
 * Connecting (the launcher's part):
 *   AofCamManager cam = new AofCamManager(context);
 *   AofCamManager.MsgHandler_Register(handler);
 *   cam.Aof_Connect();
 * Aof_Connect runs the boot flow, one Message a step: MSG_DEVICE_CONNECT (AofCams and
 * Aof_GetDeviceCount() are set), MSG_START_SESSION_OK (Aof_CameraIsActived() is true),
 * MSG_GET_DEVICE_KEY_OK, MSG_GET_DEVICE_PARA_OK (arg1 0), MSG_GET_DEVICE_STATE_OK,
 * MSG_GET_PRIVATE_PROFILE_OK, MSG_SEND_DATETIME_OK (Aof_CameraIsBootupFinish() is true).
 * When the camera is not on (AofCamDevice.start() not called) it gives MSG_DEVICE_DISCONNECT
 * instead; so does a session the camera ends (AofCamDevice.stop(), auto power-off). Connecting
 * again replaces the session. The phone counts as joined to the camera's Wi-Fi whenever the camera
 * is on (Aof_getConnectedSSID()).
 */
public class AofCamManager {
    private static final String TAG = "AofCamManager";

    public static final int MSG_DEVICE_CONNECT = 0x1001;
    public static final int MSG_DEVICE_DISCONNECT = 0x1002;
    public static final int MSG_START_SESSION_OK = 0x1003;
    public static final int MSG_GET_DEVICE_KEY_OK = 0x1004;
    public static final int MSG_GET_DEVICE_PARA_OK = 0x1005;
    public static final int MSG_GET_DEVICE_STATE_OK = 0x1006;
    public static final int MSG_GET_PRIVATE_PROFILE_OK = 0x1007;
    public static final int MSG_SEND_DATETIME_OK = 0x1008;
    public static final int MSG_SET_MODE_OK = 0x1010;
    public static final int MSG_SET_LENS_OK = 0x1011;
    public static final int MSG_SET_FOCUS_OK = 0x1012;
    public static final int MSG_SET_FOCUS_ACTION = 0x1013;
    public static final int MSG_CAPTURE_ACK_READY = 0x1020;
    public static final int MSG_CAPTURE_ACK_ACTION = 0x1021;
    public static final int MSG_CAPTURE_ACK_FINAL = 0x1022;
    public static final int MSG_CAM_CAP_ACTION_FINAL = 0x1023;
    public static final int MSG_RECORD_ACK_READY = 0x1030;
    public static final int MSG_RECORD_ACK_ACTION = 0x1031;
    public static final int MSG_RECORD_ACK_FINAL = 0x1032;
    public static final int MSG_CAM_REC_ACTION_FINAL = 0x1033;
    public static final int MSG_UPDATE_DEVICE_STATUS = 0x1040;
    public static final int MSG_UPDATE_DEVICE_PARA = 0x1041;
    public static final int MSG_SET_PRIVATE_PROFILE_OK = 0x1050;
    public static final int MSG_SET_POWEROFF_OK = 0x1051;
    public static final int MSG_RESET_DEVICE_OK = 0x1060;
    public static final int MSG_SYSTEM_MSG = 0x1070;
    public static final int MSG_SYSTEM_DIS_FULL = 0x1071;
    public static final int MSG_CMD_ERROR = 0x1072;
    public static final int MSG_SYSTEM_BUSY = 0x1073;

    /** Address record of the connected camera. */
    public static class AofCams {
        public String mServerAddr;
        public int mMediaPort;
    }

    /** The connected camera's address; null when no camera is connected. */
    public static AofCams AofCams = null;

    private static final CopyOnWriteArrayList<Handler> sHandlers = new CopyOnWriteArrayList<>();
    private static int sDeviceCount = 0;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mBroadcasting;
    private boolean mActive;
    private boolean mBootFinished;
    private String mSessionKey;
    private int mHttpPort = 80;

    /** The real SDK reaches the phone's Wi-Fi through the context; the stand-in needs none. */
    public AofCamManager(Context context) {
    }

    public static void MsgHandler_Register(Handler h) {
        if (!sHandlers.contains(h))
            sHandlers.add(h);
    }

    public static void MsgHandler_UnRegister(Handler h) {
        sHandlers.remove(h);
    }

    public static int Aof_GetDeviceCount() {
        return sDeviceCount;
    }

    /** Looks for the camera on the Wi-Fi and runs the boot flow (see the top comment). */
    public void Aof_Connect() {
        mBroadcasting = true;
        mMain.post(() -> {
            AofCamDevice dev = AofCamDevice.get();
            if (dev == null) {
                mBroadcasting = false;
                post(MSG_DEVICE_DISCONNECT, 0);
                return;
            }
            if (!mBroadcasting)
                return;
            mBroadcasting = false;
            mSessionKey = dev.attach(this);
            mHttpPort = dev.httpPort();
            AofCams cams = new AofCams();
            cams.mServerAddr = dev.mAddress;
            cams.mMediaPort = dev.mediaPort();
            AofCams = cams;
            sDeviceCount = 1;
            post(MSG_DEVICE_CONNECT, 0);
            bootStep(dev, 1);
        });
    }

    private void bootStep(AofCamDevice dev, int step) {
        mMain.post(() -> {
            if (!dev.isSession(this))
                return;
            switch (step) {
                case 1:
                    mActive = true;
                    post(MSG_START_SESSION_OK, 0);
                    break;
                case 2:
                    post(MSG_GET_DEVICE_KEY_OK, 0);
                    break;
                case 3:
                    post(MSG_GET_DEVICE_PARA_OK, 0);
                    break;
                case 4:
                    post(MSG_GET_DEVICE_STATE_OK, 0);
                    break;
                case 5:
                    post(MSG_GET_PRIVATE_PROFILE_OK, 0);
                    break;
                default:
                    mBootFinished = true;
                    post(MSG_SEND_DATETIME_OK, 0);
                    return;
            }
            bootStep(dev, step + 1);
        });
    }

    /** Sends one event Message to every registered handler. */
    void post(int what, int arg) {
        for (Handler h : sHandlers)
            h.sendMessage(h.obtainMessage(what, arg, 0));
    }

    /** The camera ended the session. */
    void dropped() {
        mActive = false;
        mBootFinished = false;
        mSessionKey = null;
        AofCams = null;
        sDeviceCount = 0;
        post(MSG_DEVICE_DISCONNECT, 0);
    }

    /** The camera of this session, or null (logged) when the command cannot reach it. */
    private AofCamDevice device() {
        AofCamDevice dev = AofCamDevice.get();
        if (dev == null || !dev.isSession(this)) {
            Log.e(TAG, "no camera session");
            return null;
        }
        return dev;
    }

    public boolean Aof_CameraIsActived() {
        return mActive && device() != null;
    }

    public boolean Aof_CameraIsBootupFinish() {
        return mBootFinished && device() != null;
    }

    public boolean Aof_IsWiFiConnected() {
        return AofCamDevice.get() != null;
    }

    public void Aof_StopBroadcast() {
        mBroadcasting = false;
    }

    public String Aof_getConnectedSSID() {
        AofCamDevice dev = AofCamDevice.get();
        return dev == null ? "" : dev.mSsid;
    }

    public String Aof_getConnectedBSSID() {
        AofCamDevice dev = AofCamDevice.get();
        return dev == null ? "" : dev.mMac;
    }

    public String Aof_getSSID() {
        AofCamDevice dev = device();
        return dev == null ? "" : dev.mSsid;
    }

    /** The camera's firmware version; null before the session is up. */
    public String Aof_getFWVersion() {
        AofCamDevice dev = device();
        return dev == null ? null : dev.mFwVersion;
    }

    /** The camera's MAC without separators, lower case. */
    public String Aof_getMacName() {
        AofCamDevice dev = device();
        return dev == null ? "" : dev.mMac.replace(":", "").toLowerCase(java.util.Locale.US);
    }

    public String Aof_getModelName() {
        AofCamDevice dev = device();
        return dev == null ? "" : dev.mModel;
    }

    /** The stand-in camera speaks the standard XML file listing (0) for every model. */
    public byte Aof_GetWifiProtocolType() {
        return 0;
    }

    /** The latest status; null without a session. */
    public Aof_DeviceStatus Aof_CameraGetDSCStatus() {
        AofCamDevice dev = device();
        return dev == null ? null : dev.status();
    }

    public Aof_ParaInfo Aof_CameraGet_ParaInfo(int paraId) {
        AofCamDevice dev = device();
        return dev == null ? new Aof_ParaInfo() : dev.paraInfo(paraId);
    }

    public long Aof_GetCameraPara_value(int paraId) {
        AofCamDevice dev = device();
        return dev == null ? 0 : paraId == 5 ? dev.paraInfo(5).Current_Value : dev.value(paraId);
    }

    public void Aof_CameraSetDscPara(int paraId, long value) {
        AofCamDevice dev = device();
        if (dev != null)
            dev.setPara(paraId, value);
    }

    public void Aof_CameraSetCaptureMode() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.setMode(0);
    }

    public void Aof_CameraSetRecordMode() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.setMode(64);
    }

    public void Aof_CameraSetLoopRecordMode() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.setMode(8192);
    }

    public void Aof_CameraCapture() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.capture();
    }

    public void Aof_CameraStopCapture() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.stopCapture();
    }

    public void Aof_CameraStartRecord() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.startRecord();
    }

    public void Aof_CameraStopRecord() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.stopRecord();
    }

    public void Aof_CameraDSC_SetTouchFocus(int x, int y) {
        AofCamDevice dev = device();
        if (dev != null)
            dev.focus(x, y);
    }

    /** 1 = focused, 0 = failed. */
    public int Aof_GetCameraFocus_Result() {
        AofCamDevice dev = device();
        return dev == null ? 0 : dev.focusResult();
    }

    public int Aof_GetCameraFocus_Xvalue() {
        AofCamDevice dev = device();
        return dev == null ? 0 : dev.focusX();
    }

    public int Aof_GetCameraFocus_Yvalue() {
        AofCamDevice dev = device();
        return dev == null ? 0 : dev.focusY();
    }

    /** 1 / 2 one step tele / wide, 5 / 6 continuous tele / wide, any other value stops. */
    public void Aof_CameraDSC_SetZoomStatus(int zoomType) {
        AofCamDevice dev = device();
        if (dev != null)
            dev.zoom(zoomType);
    }

    public void Aof_CameraFormatSD() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.formatCard();
    }

    public void Aof_CameraDeviceReset() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.reset();
    }

    /** The encrypted account of this session, the last part of the camera's URL queries. */
    public String Aof_CameraGetHttp_EncryptAccountPwd() {
        return mSessionKey == null ? "" : "key=" + AofCamDevice.accountToken(mSessionKey);
    }

    private String httpBase() {
        AofCams cams = AofCams;
        String addr = cams == null ? "" : cams.mServerAddr;
        return "http://" + addr + (mHttpPort == 80 ? "" : ":" + mHttpPort);
    }

    private String accountQuery() {
        return "usr=" + AofCamDevice.HTTP_USER + "&pwd=" + AofCamDevice.HTTP_PWD + "&"
                + Aof_CameraGetHttp_EncryptAccountPwd();
    }

    /** The XML listing of the latest latestCount files, 0 = all. */
    public String GetDownloadUrl_XML(int latestCount) {
        return httpBase() + "/?custom=1&" + (latestCount > 0 ? "latest=" + latestCount + "&" : "") + accountQuery();
    }

    /**
     * A camera file by its listed path (fpath); the extension .thm or "thm" for "dcim" in the path
     * gives its thumbnail (JPEG), the extension .scn or "scn" for "dcim" its screennail (JPEG).
     */
    public String GetDownloadUrl(String cameraPath) {
        return httpBase() + cameraPath + "?" + accountQuery();
    }

    /** GET deletes the file (HTTP 200); thumbnail and screennail paths answer 200 while it exists. */
    public String GetDeleteUrl(String cameraPath) {
        return httpBase() + cameraPath + "?del=1&" + accountQuery();
    }

    public String Aof_Camera_GetPassword() {
        AofCamDevice dev = device();
        return dev == null ? "" : dev.password();
    }

    /** Camera auto power-off, seconds (0 = off) with its options. */
    public Aof_ParaInfo Aof_Camera_GetPowerSavingInfo() {
        AofCamDevice dev = device();
        return dev == null ? new Aof_ParaInfo() : dev.powerSavingInfo(false);
    }

    /** Wi-Fi auto-off, seconds (0 = off) with its options. */
    public Aof_ParaInfo Aof_Camera_GetWifiPowerSavingInfo() {
        AofCamDevice dev = device();
        return dev == null ? new Aof_ParaInfo() : dev.powerSavingInfo(true);
    }

    public void Aof_Camera_SetPrivateProfile(byte[] newPassword) {
        AofCamDevice dev = device();
        if (dev != null)
            dev.setPassword(newPassword == null ? null : new String(newPassword, StandardCharsets.UTF_8));
    }

    public void Aof_Camera_SetPrivateProfile(int powerOffValue) {
        AofCamDevice dev = device();
        if (dev != null)
            dev.setPowerOff(powerOffValue, false);
    }

    public void Aof_Camera_SetPrivateProfileWifiPowerOff(int value) {
        AofCamDevice dev = device();
        if (dev != null)
            dev.setPowerOff(value, true);
    }

    public void Aof_Camera_GetPrivateProfile() {
        AofCamDevice dev = device();
        if (dev != null)
            dev.getProfile();
    }

    public int Aof_Camera_GetCurPowerOffValue() {
        AofCamDevice dev = device();
        return dev == null ? 0 : dev.powerOff();
    }

    public int Aof_Camera_GetCurWifiOffValue() {
        AofCamDevice dev = device();
        return dev == null ? 0 : dev.wifiOff();
    }

    /** App notification, e.g. the keep-alive 0x90002003: restarts the camera's auto power-off. */
    public void Aof_Camera_SendAppNotify2DSC(int code) {
        AofCamDevice dev = device();
        if (dev != null)
            dev.appNotify(code);
    }
}
