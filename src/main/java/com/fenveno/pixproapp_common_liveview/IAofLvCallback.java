/*
 * The contract a live-view activity implements to receive camera events, one method for each kind
 * of event. Only the events that carry a value take an int argument. The activity registers its
 * implementation with AofMsgHandler and must unregister it to stop the calls.
 */
package com.fenveno.pixproapp_common_liveview;

/** Camera events, delivered on the main thread by AofMsgHandler. */
public interface IAofLvCallback {
    void IAof_DeviceConnect();
    void IAof_DeviceDisconnect();
    void IAof_StartSessionOK();
    void IAof_GetDeviceParaOK(int infoId);
    void IAof_GetPrivateProfileOK();
    void IAof_GetDeviceStateOK();
    void IAof_GetDeviceKeyOK();
    void IAof_SendDateTimeOk();
    void IAof_SetPassWordOK();
    void IAof_SetModeOK();
    void IAof_SetLensOK();
    void IAof_SetFocusOK();
    void IAof_SetFocusAction();
    void IAof_CaptureAck_Ready();
    void IAof_CaptureAck_Action();
    void IAof_CaptureAck_Final();
    void IAof_RecordAck_Ready();
    void IAof_RecordAck_Action();
    void IAof_RecordAck_Final();
    /**
     * statusId, like infoId and code, is the Message's arg1, passed on unchanged by AofMsgHandler.
     */
    void IAof_UpdateDeviceStatus(int statusId);
    void IAof_UpdateDevicePara(int infoId);
    void IAof_CameraCapActionFinal();
    void IAof_CameraRecActionFinal();
    void IAof_SetPrivateProfileOK();
    void IAof_SetPowerOffOK();
    void IAof_ResetDeviceOK();
    void IAof_FormatSDCarkOK();
    void IAof_CameraSystemMsg(int code);
    void IAof_CameraSystemDisFull();
    void IAof_CameraCmdError();
    void IAof_CameraSystemBusy();
    void IAof_GetAAROK();
    void IAof_SetAAROK();
}
