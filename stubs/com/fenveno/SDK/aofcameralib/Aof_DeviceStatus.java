package com.fenveno.SDK.aofcameralib;

/**
 * Stand-in for the camera SDK's status record (the real SDK cannot be had): a snapshot of the
 * stand-in camera's status as AofCamManager.Aof_CameraGetDSCStatus hands it out. RecordingTime is
 * -1 when not recording, else the seconds recorded; the angles are degrees x 1,000,000.
 */
public class Aof_DeviceStatus {
    public String ProtocolVersion;
    public int OperatingMode;
    public int BatteryUsage;
    public int BatteryStatus;
    public long RemainingRecordTime;
    public long CaptureNumber;
    public long FlashStatus;
    public int StorageType;
    public int Orientation;
    public long RecordingTime;
    public long SensorAccX;
    public long SensorAccY;
    public long HorizontalAngle;
    public long VerticalAngle;
    public long HeightAngle;
    public float Eis_Depression;
    public float Eis_Margin;
}
