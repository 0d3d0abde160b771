/*
 * Geotagging panel opened from the slide menu, layered over the live view. Each time its view is
 * built, it asks the host for the location state and the user setting and picks one of four
 * messages from them. Choosing on or off sends the setting to the host and closes the panel. The
 * close button only closes it.
 */
package com.fenveno.pixproapp_common_liveview.frg_slidemenu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.Aof_LogCat;
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;

/**
 * Geotagging panel shown over the live-view OSD from the slide menu. It shows whether the phone's
 * location is on and the user's geotagging setting, and sends the new setting to the host.
 */
public class AoFrg_GeoAnnounce extends Fragment {
    final String TAG = "[AoFrg_GeoAnnounce] ";
    private IRequest_ActivityToDo mCallback = null;

    public AoFrg_GeoAnnounce() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Aof_LogCat.lifeCycle_Log(TAG, "onAttach");
        try {
            // The host must implement IRequest_ActivityToDo. Any other context fails at attach
            // with a message naming it.
            mCallback = (IRequest_ActivityToDo) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IRequest_ActivityToDo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pixproapp_common_lv_frgui_geoannounce, container, false);
        TextView state = (TextView) view.findViewById(R.id.pixproapp_lv_frgui_geoannounce_state);
        // Read again every time the view is built, so reopening the panel shows the current state.
        Bundle gps = mCallback.request_ActivityToDo(-2147483619, null, null);
        boolean gpsOn = gps.getBoolean("com.fenveno.gps.enable.state");
        boolean userOn = gps.getBoolean("com.fenveno.gps.enable.value");
        // With location on, the message says whether geotagging is active. With it off, the
        // message also says that location is off, whatever the user setting is.
        if (gpsOn) {
            state.setText(userOn ? R.string.STR_menu_geotagging_active : R.string.STR_menu_geotagging_disable);
        } else {
            state.setText(userOn ? R.string.STR_menu_geotagging_inactive_gpsoff : R.string.STR_menu_geotagging_disable_gpsoff);
        }
        view.findViewById(R.id.pixproapp_lv_frgui_geoannounce_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Aof_SetGeotagging(true);
            }
        });
        view.findViewById(R.id.pixproapp_lv_frgui_geoannounce_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Aof_SetGeotagging(false);
            }
        });
        view.findViewById(R.id.pixproapp_lv_frgui_geoannounce_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Aof_Close();
            }
        });
        return view;
    }

    private void Aof_SetGeotagging(boolean enable) {
        Bundle setting = new Bundle();
        setting.putBoolean("com.fenveno.gps.enable.value", enable);
        // The setting is sent before the panel closes, so the host has it even as the panel goes
        // away.
        mCallback.request_ActivityToDo(-2147483618, setting, null);
        Aof_Close();
    }

    private void Aof_Close() {
        // Pops the latest back-stack entry of the manager that holds this panel.
        getParentFragmentManager().popBackStack();
    }
}
