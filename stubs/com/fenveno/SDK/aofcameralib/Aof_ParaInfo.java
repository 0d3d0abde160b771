package com.fenveno.SDK.aofcameralib;

/**
 * Stand-in for the camera SDK's parameter record (the real SDK cannot be had): one camera
 * parameter as AofCamManager.Aof_CameraGet_ParaInfo hands it out, a snapshot of the stand-in
 * camera's state (current value, visible option list, supported option list, changeable flag;
 * zoom steps for parameter 5).
 */
public class Aof_ParaInfo {
    public long Current_Value;
    public int item_count;
    public long[] Para_Value_List;
    public int support_item_count;
    public long[] Para_Support_List;
    public boolean para_state;
    public ZoomInfo zoomInfo;

    /** Zoom description of parameter 5: type, optical/digital step counts and current steps. */
    public static class ZoomInfo {
        public int type;
        public int opt_step;
        public int dig_step;
        public int opt_cur_value;
        public int dig_cur_value;
    }
}
