/*
 * Works out which runtime permissions an activity still needs and requests them through the
 * activity it wraps. The candidate list depends on the Android version: media read permissions
 * from Android 13 on, external storage permissions before that. isCliamPermission narrows the
 * candidates to what the named activity requires: the startup activity needs location plus storage
 * or media, and playback needs only read access. getLostPermissionList collects the candidates
 * that are both denied and required. IsPermissionOK and PermissionApply both build on it, and the
 * request uses code 4, which the calling screen matches in its result callback.
 */
package com.fenveno.utility;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fenveno.aofstartup.AofStartupActivity;
import com.fenveno.playback.AofPlaybackActivity;

public class AoPermissionBox {
    private final String LOG_TAG = "Aof_" + "BaseActivity";
    private AppCompatActivity mRuntimeActivity = null;
    private String[] CliamPermission;

    public AoPermissionBox(AppCompatActivity appCompatActivity) {
        mRuntimeActivity = appCompatActivity;
    }

    public boolean IsNeedSpecialPermission() {
        boolean ret = false;
        String versionRelease = Build.VERSION.RELEASE;
        // True only on API 23 with the release string exactly "6.0" and no write-settings grant;
        // every other version returns false.
        if (Build.VERSION.SDK_INT == 23 && versionRelease.equals("6.0")) {
            if (!Settings.System.canWrite(mRuntimeActivity)) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean IsPermissionOK(String currentActivity) {
        // An activity name that isCliamPermission does not recognise requires nothing, so the
        // check passes for it.
        return getLostPermissionList(currentActivity).length == 0;
    }

    private String[] getLostPermissionList(String currentActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] cliam = {Manifest.permission.ACCESS_FINE_LOCATION,
                              Manifest.permission.READ_MEDIA_IMAGES,
                              Manifest.permission.READ_MEDIA_VIDEO};
            // CliamPermission is overwritten on every call, so it only mirrors the candidates of
            // the latest check.
            CliamPermission = cliam;
        } else {
            String[] cliam = {Manifest.permission.ACCESS_FINE_LOCATION,
                              Manifest.permission.READ_EXTERNAL_STORAGE,
                              Manifest.permission.WRITE_EXTERNAL_STORAGE};
            CliamPermission = cliam;
        }

        // A lone "#" marks an empty list, and because Android permission names contain no "#", the
        // character also serves as the separator.
        String lostList = "#";
        for (String path : CliamPermission) {
            int permission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permission = mRuntimeActivity.checkSelfPermission(path);
            } else {
                permission = ActivityCompat.checkSelfPermission(mRuntimeActivity, path);
            }

            if (permission == PackageManager.PERMISSION_DENIED) {
                if (isCliamPermission(currentActivity, path)) {
                    // A length of 1 means only the sentinel is present, so the first name replaces
                    // it instead of being appended.
                    if (lostList.length() == 1) {
                        lostList = path;
                    } else {
                        lostList = String.format("%s#%s", lostList, path);
                    }
                }
            }
        }

        // split drops trailing empty strings, so "#" yields an empty array, while two denied names
        // give "A#B" and an array of two.
        String[] aryLostList = lostList.split("#");
        return aryLostList;
    }

    private boolean isCliamPermission(String currentActivity, String permission) {
        boolean ret = false;

        // Names are compared case-insensitively against fully qualified class names, which is the
        // form getCallingActivity().getClassName() supplies.
        if (currentActivity.equalsIgnoreCase(AofStartupActivity.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ret = (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION));
                ret = ret || (permission.equals(Manifest.permission.READ_MEDIA_IMAGES));
                ret = ret || (permission.equals(Manifest.permission.READ_MEDIA_VIDEO));
            } else {
                ret = (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION));
                ret = ret || (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE));
                ret = ret || (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        } else if (currentActivity.equalsIgnoreCase(AofPlaybackActivity.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ret = (permission.equals(Manifest.permission.READ_MEDIA_IMAGES));
                ret = ret || (permission.equals(Manifest.permission.READ_MEDIA_VIDEO));
            } else {
                ret = permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return ret;
    }

    /**
     * Requests only the missing required permissions, and the answer arrives in the wrapped
     * activity's onRequestPermissionsResult with code 4.
     */
    public void PermissionApply(String currentActivity) {
        String[] needList = getLostPermissionList(currentActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRuntimeActivity.requestPermissions(needList, 4);
        } else {
            ActivityCompat.requestPermissions(mRuntimeActivity, needList, 4);
        }
    }
}
