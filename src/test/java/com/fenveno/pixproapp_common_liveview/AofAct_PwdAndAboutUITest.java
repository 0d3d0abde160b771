/*
 * Exercises AofAct_PwdAndAboutUI directly with Robolectric's ActivityController instead of through
 * the launcher. Setup starts the camera device on free ports and grants the location and media
 * permissions. It then connects a fresh AofCamManager and installs it on the application before
 * any screen is built. open() puts a request code in the Aof_RequestCode_Key extra; judging by the
 * views each test reads, 40961 gives the password form and 40962 the About view. The tests cover
 * password checks and storage, the version lines, and how the screen ends on a disconnect or on
 * another camera's NFC tag.
 */
package com.fenveno.pixproapp_common_liveview;

import static com.fenveno.SDK.aof_nfc.Ao_Nfc_ManagerTest.CAMERA_MIME;
import static com.fenveno.SDK.aof_nfc.Ao_Nfc_ManagerTest.bytes;
import static com.fenveno.SDK.aof_nfc.Ao_Nfc_ManagerTest.payload;
import static com.fenveno.SDK.aof_nfc.Ao_Nfc_ManagerTest.tagIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.nfc.NdefRecord;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ao.sp360.R;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.aofapplication.Aof_Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AofAct_PwdAndAboutUITest {
    /**
     * The same manager the application holds, so the test can read back the password and SSID the
     * screen wrote.
     */
    private AofCamManager mCam;

    @Before
    public void cameraConnected() throws Exception {
        // Port 0 lets the device bind any free port, so parallel runs on one machine don't
        // collide.
        System.setProperty("aofcam.http.port", "0");
        System.setProperty("aofcam.media.port", "0");
        AofCamDevice.start();
        Aof_Application app = (Aof_Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        mCam = new AofCamManager(app);
        mCam.Aof_Connect();
        // Idling the main looper runs the connect's posted work before the manager is handed to
        // the application.
        shadowOf(Looper.getMainLooper()).idle();
        app.Aof_SetCamManager(mCam);
    }

    /**
     * Assigned only in open(), and cameraOff dereferences it, so every test must call open()
     * before teardown runs.
     */
    private ActivityController<AofAct_PwdAndAboutUI> mPa;

    @After
    public void cameraOff() {
        // Only an activity that is not yet destroyed is taken through pause, stop and destroy.
        if (!mPa.get().isDestroyed())
            mPa.pause().stop().destroy();
        AofCamDevice.stop();
    }

    private ActivityController<AofAct_PwdAndAboutUI> open(int requestCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AofAct_PwdAndAboutUI.class)
                .putExtra("Aof_RequestCode_Key", requestCode);
        mPa = Robolectric.buildActivity(AofAct_PwdAndAboutUI.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mPa;
    }

    /**
     * Fills both fields, taps OK, runs posted work and returns the error line; an empty string
     * means the entry was accepted.
     */
    private static String enter(AofAct_PwdAndAboutUI pa, String newPwd, String confirmPwd) {
        ((EditText) pa.findViewById(R.id.pixproapp_pwd_new)).setText(newPwd);
        ((EditText) pa.findViewById(R.id.pixproapp_pwd_confirm)).setText(confirmPwd);
        pa.findViewById(R.id.pixproapp_pwd_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) pa.findViewById(R.id.pixproapp_pwd_error)).getText().toString();
    }

    @Test
    public void newPasswordReachesTheCameraIsSavedAndTheScreenReturns() {
        // An accepted password lands in three places: on the camera, in the pixprosp360
        // preferences keyed by the camera's SSID, and in the screen finishing.
        AofAct_PwdAndAboutUI pa = open(40961).get();
        assertEquals(pa.getString(R.string.aof_pwd_current, "12345678"),
                ((TextView) pa.findViewById(R.id.pixproapp_pwd_current)).getText().toString());
        assertEquals("", enter(pa, "newpass123", "newpass123"));
        assertEquals("newpass123", mCam.Aof_Camera_GetPassword());
        assertEquals("newpass123", pa.getSharedPreferences("pixprosp360", 0).getString(mCam.Aof_getSSID(), null));
        assertTrue(pa.isFinishing());
    }

    @Test
    public void emptyOrInvalidEntriesAreRefused() {
        AofAct_PwdAndAboutUI pa = open(40961).get();
        // Each call overwrites both fields, so the cases are independent. Lengths 7 and 64 both
        // get the length error, while the 10-character newpass123 passes in the previous test.
        assertEquals(pa.getString(R.string.aof_pwd_err_empty), enter(pa, "", ""));
        assertEquals(pa.getString(R.string.aof_pwd_err_length), enter(pa, "1234567", "1234567"));
        assertEquals(pa.getString(R.string.aof_pwd_err_length), enter(pa, "x".repeat(64), "x".repeat(64)));
        assertEquals(pa.getString(R.string.aof_pwd_err_chars), enter(pa, "pass\u00e9word", "pass\u00e9word"));
        assertEquals(pa.getString(R.string.aof_pwd_err_mismatch), enter(pa, "newpass123", "newpass124"));
        // The camera still has its initial password, so no refused entry reached it.
        assertEquals("12345678", mCam.Aof_Camera_GetPassword());
        assertFalse(pa.isFinishing());
    }

    @Test
    public void aboutShowsAppAndFirmwareVersionsAndBackLeaves() {
        AofAct_PwdAndAboutUI pa = open(40962).get();
        assertEquals(pa.getString(R.string.aof_about_app_version, "2.5.15"),
                ((TextView) pa.findViewById(R.id.pixproapp_about_app_version)).getText().toString());
        assertEquals(pa.getString(R.string.aof_about_fw_version, mCam.Aof_getFWVersion()),
                ((TextView) pa.findViewById(R.id.pixproapp_about_fw_version)).getText().toString());
        // On the About view, back simply finishes the screen.
        pa.onBackPressed();
        assertTrue(pa.isFinishing());
    }

    @Test
    public void cameraDisconnectEndsTheScreenWithTheDisconnectResult() {
        AofAct_PwdAndAboutUI pa = open(40961).get();
        // Stopping the device while the screen is open makes it finish with result 45057, the code
        // the test name calls the disconnect result.
        AofCamDevice.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pa.isFinishing());
        assertEquals(45057, shadowOf(pa).getResultCode());
    }

    @Test
    public void onlyAnotherCamerasTagEndsTheScreenWithTheTag() {
        ActivityController<AofAct_PwdAndAboutUI> pa = open(40962);
        // A tag naming the connected SSID leaves the screen running; only a different SSID ends
        // it. In that case the very same Intent object comes back as the result data, as
        // assertSame checks.
        pa.newIntent(tagIntent(CAMERA_MIME, NdefRecord.createMime(CAMERA_MIME,
                payload(mCam.Aof_getConnectedSSID(), "12345678", bytes(127, 0, 0, 1), bytes()))));
        assertFalse(pa.get().isFinishing());
        Intent other = tagIntent(CAMERA_MIME, NdefRecord.createMime(CAMERA_MIME,
                payload("OTHER_CAM", "87654321", bytes(127, 0, 0, 1), bytes())));
        pa.newIntent(other);
        assertTrue(pa.get().isFinishing());
        assertEquals(45057, shadowOf(pa.get()).getResultCode());
        assertSame(other, shadowOf(pa.get()).getResultIntent());
    }
}
