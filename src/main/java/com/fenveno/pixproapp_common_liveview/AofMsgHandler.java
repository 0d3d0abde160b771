/*
 * Connects AofCamManager's Message stream to one IAofLvCallback at a time. An activity fills the
 * single callback slot and later clears it. handleMessage maps each known msg.what to the matching
 * interface call and passes msg.arg1 on for the events that carry a value (device parameter,
 * device status, system message).
 */
package com.fenveno.pixproapp_common_liveview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenveno.SDK.aofcameralib.AofCamManager;

/**
 * Receives the camera's event Messages (registered with AofCamManager.MsgHandler_Register) on the
 * main looper and turns each into the IAofLvCallback call of the registered activity; without a
 * registered callback the Messages are dropped.
 */
public class AofMsgHandler extends Handler {
    /**
     * Holds one callback only: registering a second replaces the first. Events are not queued
     * while the slot is empty, so any that arrive between an unregister and the next register are
     * lost.
     */
    private IAofLvCallback mCallback = null;

    public AofMsgHandler() {
        // Binding to the main looper makes handleMessage run on the UI thread, whatever thread
        // builds this handler or sends to it, so callbacks may touch views.
        super(Looper.getMainLooper());
    }

    public void toRegisterCallback(IAofLvCallback cb) {
        mCallback = cb;
    }

    public void unRegisterCallback() {
        // Clears the slot no matter who filled it, so an activity that unregisters after another
        // has registered also drops the newer one.
        mCallback = null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once into a local, so the null check and the call below use the same reference.
        IAofLvCallback cb = mCallback;
        if (cb == null)
            return;
        switch (msg.what) {
            case AofCamManager.MSG_DEVICE_CONNECT: cb.IAof_DeviceConnect(); break;
            case AofCamManager.MSG_DEVICE_DISCONNECT: cb.IAof_DeviceDisconnect(); break;
            case AofCamManager.MSG_START_SESSION_OK: cb.IAof_StartSessionOK(); break;
            case AofCamManager.MSG_GET_DEVICE_KEY_OK: cb.IAof_GetDeviceKeyOK(); break;
            // msg.arg1 is passed on unchanged; the status, parameter-update and system-message
            // cases below do the same.
            case AofCamManager.MSG_GET_DEVICE_PARA_OK: cb.IAof_GetDeviceParaOK(msg.arg1); break;
            case AofCamManager.MSG_GET_DEVICE_STATE_OK: cb.IAof_GetDeviceStateOK(); break;
            case AofCamManager.MSG_GET_PRIVATE_PROFILE_OK: cb.IAof_GetPrivateProfileOK(); break;
            case AofCamManager.MSG_SEND_DATETIME_OK: cb.IAof_SendDateTimeOk(); break;
            case AofCamManager.MSG_SET_MODE_OK: cb.IAof_SetModeOK(); break;
            case AofCamManager.MSG_SET_LENS_OK: cb.IAof_SetLensOK(); break;
            case AofCamManager.MSG_SET_FOCUS_OK: cb.IAof_SetFocusOK(); break;
            case AofCamManager.MSG_SET_FOCUS_ACTION: cb.IAof_SetFocusAction(); break;
            case AofCamManager.MSG_CAPTURE_ACK_READY: cb.IAof_CaptureAck_Ready(); break;
            case AofCamManager.MSG_CAPTURE_ACK_ACTION: cb.IAof_CaptureAck_Action(); break;
            case AofCamManager.MSG_CAPTURE_ACK_FINAL: cb.IAof_CaptureAck_Final(); break;
            case AofCamManager.MSG_CAM_CAP_ACTION_FINAL: cb.IAof_CameraCapActionFinal(); break;
            case AofCamManager.MSG_RECORD_ACK_READY: cb.IAof_RecordAck_Ready(); break;
            case AofCamManager.MSG_RECORD_ACK_ACTION: cb.IAof_RecordAck_Action(); break;
            case AofCamManager.MSG_RECORD_ACK_FINAL: cb.IAof_RecordAck_Final(); break;
            case AofCamManager.MSG_CAM_REC_ACTION_FINAL: cb.IAof_CameraRecActionFinal(); break;
            case AofCamManager.MSG_UPDATE_DEVICE_STATUS: cb.IAof_UpdateDeviceStatus(msg.arg1); break;
            case AofCamManager.MSG_UPDATE_DEVICE_PARA: cb.IAof_UpdateDevicePara(msg.arg1); break;
            case AofCamManager.MSG_SET_PRIVATE_PROFILE_OK: cb.IAof_SetPrivateProfileOK(); break;
            case AofCamManager.MSG_SET_POWEROFF_OK: cb.IAof_SetPowerOffOK(); break;
            case AofCamManager.MSG_RESET_DEVICE_OK: cb.IAof_ResetDeviceOK(); break;
            case AofCamManager.MSG_SYSTEM_MSG: cb.IAof_CameraSystemMsg(msg.arg1); break;
            case AofCamManager.MSG_SYSTEM_DIS_FULL: cb.IAof_CameraSystemDisFull(); break;
            case AofCamManager.MSG_CMD_ERROR: cb.IAof_CameraCmdError(); break;
            case AofCamManager.MSG_SYSTEM_BUSY: cb.IAof_CameraSystemBusy(); break;
            // Codes not listed go to Handler's own handleMessage, which does nothing, so they are
            // ignored.
            default: super.handleMessage(msg); break;
        }
    }
}
