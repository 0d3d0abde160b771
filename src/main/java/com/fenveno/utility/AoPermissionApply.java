/*
 * Runs a permission check each time the screen resumes. On Android 6.0 without write-settings
 * access, it opens the system settings screen. Otherwise it asks AoPermissionBox which runtime
 * permissions the calling activity still lacks, and requests them. The request result restarts the
 * playback activity when that activity was the caller, and finishes this screen for any other
 * caller.
 */
package com.fenveno.utility;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.ao.sp360.R;
import com.fenveno.playback.AofPlaybackActivity;

public class AoPermissionApply extends AppCompatActivity {
    /**
     * Holds this activity as the context for every permission check and request the box makes.
     */
    private AoPermissionBox mPermiBox = new AoPermissionBox(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ao_permission_apply);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the settings screen triggers onResume again, so the check repeats until
        // access is granted.
        if (mPermiBox.IsNeedSpecialPermission()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } else if (getCallingActivity() != null) {
            if (!mPermiBox.IsPermissionOK(getCallingActivity().getClassName())) {
                mPermiBox.PermissionApply(getCallingActivity().getClassName());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 is the request code AoPermissionBox passes. The grant results are not inspected,
        // so both grant and denial lead to the same branch.
        if (requestCode == 4) {
            if (getCallingActivity().getClassName().equalsIgnoreCase(AofPlaybackActivity.class.getName())) {
                restartPB();
            } else
                finish();
        }
    }


    private void restartPB() {
        Intent i = new Intent(this, AofPlaybackActivity.class);
        // Clearing the task makes the new playback activity the only entry in its task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
