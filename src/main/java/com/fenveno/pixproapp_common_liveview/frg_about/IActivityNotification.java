package com.fenveno.pixproapp_common_liveview.frg_about;

/** Host activity to the About page: pushes that the page registers for. */
public interface IActivityNotification {
    void notifyFWVersion(String fwVersion);

    void AboutUIonBackPressed();
}
