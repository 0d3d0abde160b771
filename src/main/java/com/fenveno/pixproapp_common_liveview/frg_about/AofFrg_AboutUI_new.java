package com.fenveno.pixproapp_common_liveview.frg_about;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.Aof_LogCat;

/**
 * About page: app version and the camera's firmware version. Put in a container by the
 * password/About screen, or shown as a dialog by the playback index. The firmware version is
 * pulled from the host when the page starts and pushed by the host when the camera is ready.
 */
public class AofFrg_AboutUI_new extends DialogFragment implements IActivityNotification {
    final String TAG = "[AofFrg_AboutUI_new] ";

    /** The host interface; the same members as AofFrg_AboutUI.IAbout_Callback. */
    public interface IAbout_Callback extends AofFrg_AboutUI.IAbout_Callback {
    }

    // null when the host gives no firmware version
    private AofFrg_AboutUI.IAbout_Callback mCallback = null;
    private TextView mFWVersion = null;

    public AofFrg_AboutUI_new() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Aof_LogCat.lifeCycle_Log(TAG, "onAttach");
        // A host that does not implement the interface leaves this null, and the page shows the
        // unknown version.
        if (context instanceof AofFrg_AboutUI.IAbout_Callback)
            mCallback = (AofFrg_AboutUI.IAbout_Callback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pixproapp_common_frgui_about, container, false);
        TextView appVersion = (TextView) rootView.findViewById(R.id.pixproapp_about_app_version);
        mFWVersion = (TextView) rootView.findViewById(R.id.pixproapp_about_fw_version);
        appVersion.setText(getString(R.string.aof_about_app_version, Aof_GetAppVersion()));
        rootView.findViewById(R.id.pixproapp_about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Aof_Back();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCallback != null) {
            // The page registers before it asks, so a version pushed from now on also reaches it.
            mCallback.registerNotifyListener(this);
            Aof_ShowFWVersion(mCallback.getFWVersion());
        } else
            Aof_ShowFWVersion(null);
    }

    @Override
    public void onStop() {
        // This matches the registration in onStart, so a stopped page gets no pushes.
        if (mCallback != null)
            mCallback.unregisterNotifyListener();
        super.onStop();
    }

    @Override
    public void onDetach() {
        // Dropped so a detached page never calls its former host.
        mCallback = null;
        super.onDetach();
    }

    @Override
    public void notifyFWVersion(String fwVersion) {
        Aof_ShowFWVersion(fwVersion);
    }

    @Override
    public void AboutUIonBackPressed() {
        Aof_Back();
    }

    /** The camera link was lost or is back: show the version the host has now (none while lost). */
    public void notifyCameraDisconnection() {
        Aof_ShowFWVersion(mCallback == null ? null : mCallback.getFWVersion());
    }

    private void Aof_Back() {
        // As a dialog, the page closes itself; in a container, the host decides what Back does.
        if (getShowsDialog())
            dismiss();
        else if (mCallback != null)
            mCallback.onBackKeyClick();
    }

    private void Aof_ShowFWVersion(String fwVersion) {
        // A push before onCreateView is dropped; onStart shows the current version anyway.
        if (mFWVersion == null)
            return;
        mFWVersion.setText(getString(R.string.aof_about_fw_version,
                fwVersion == null ? getString(R.string.aof_about_version_unknown) : fwVersion));
    }

    private String Aof_GetAppVersion() {
        try {
            Context context = requireContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If its own package cannot be found, the same unknown text as the firmware version is
            // shown.
            return getString(R.string.aof_about_version_unknown);
        }
    }
}
