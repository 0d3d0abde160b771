package com.fenveno.pixproapp_common_liveview.frg_about;

import androidx.fragment.app.Fragment;

/**
 * About page of the live view. The page itself is AofFrg_AboutUI_new; the live view, the
 * password/About screen and playback implement this host interface for it.
 */
public class AofFrg_AboutUI extends Fragment {

    /** Host side of the About page. */
    public interface IAbout_Callback {
        // Camera firmware version, or null before the camera session is ready
        String getFWVersion();

        /**
         * The page registers in onStart and unregisters in onStop; unregister takes no argument,
         * so the host holds one listener.
         */
        void registerNotifyListener(IActivityNotification listener);

        void unregisterNotifyListener();

        // The page's own back button
        void onBackKeyClick();
    }
}
