/*
 * Checks how Ao_Nfc_Manager.Ao_GetTagInfo turns an NDEF_DISCOVERED Intent into Ao_Dsc_Info, and
 * that the manifest routes only the camera MIME type to the startup activity. tagIntent, bytes and
 * payload build the inputs. payload writes the SSID, password and IP, each preceded by its length
 * byte, then appends the optional tail bytes unchanged. The tests cover full records, records
 * without optional fields, and payloads cut short partway through a field.
 */
package com.fenveno.SDK.aof_nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import com.ao.sp360.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Robolectric supplies working Intent, NdefRecord and PackageManager classes on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class Ao_Nfc_ManagerTest {
    /**
     * Built from the application id, so it matches whatever MIME type the manifest's filter uses.
     */
    public static final String CAMERA_MIME = "application/" + BuildConfig.APPLICATION_ID;

    public static Intent tagIntent(String mime, NdefRecord... records) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.setType(mime);
        // All records go into a single NdefMessage, the first element of the extra array.
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(records)});
        return intent;
    }

    public static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            out[i] = (byte) values[i];
        return out;
    }

    /** A camera tag payload: [len]SSID [len]PWD [len]IP, then optional fields. */
    public static byte[] payload(String ssid, String pwd, byte[] ip, byte[] tail) {
        // Allocates three length bytes plus the contents; for "CAM-1", "12345678", 4 IP bytes and
        // a 5-byte tail that is 3+5+8+4+5 = 25. Each char is cut to its low byte, so only
        // single-byte text round-trips.
        byte[] out = new byte[3 + ssid.length() + pwd.length() + ip.length + tail.length];
        int i = 0;
        out[i++] = (byte) ssid.length();
        for (char c : ssid.toCharArray()) out[i++] = (byte) c;
        out[i++] = (byte) pwd.length();
        for (char c : pwd.toCharArray()) out[i++] = (byte) c;
        out[i++] = (byte) ip.length;
        System.arraycopy(ip, 0, out, i, ip.length);
        System.arraycopy(tail, 0, out, i + ip.length, tail.length);
        return out;
    }

    @Test
    public void goodRecordGivesCameraInfo() {
        // raw IP bytes, tag type 0x0001 (FeliCa) in 2 bytes, Wi-Fi field, app record
        Ao_Dsc_Info info = new Ao_Nfc_Manager().Ao_GetTagInfo(tagIntent(CAMERA_MIME,
                NdefRecord.createMime(CAMERA_MIME, payload("CAM-1", "12345678", bytes(192, 168, 1, 1),
                        bytes(2, 0, 1, 1, 6))),
                NdefRecord.createApplicationRecord("com.example.camera")));
        assertEquals("CAM-1", info.Dsc_SSID);
        assertEquals("12345678", info.Dsc_PWD);
        // Four raw IP bytes come back as dotted decimal text.
        assertEquals("192.168.1.1", info.Client_IP);
        assertEquals(1, info.Dsc_Tag_Type);
        assertEquals(6, info.wifi_state);
        assertEquals("com.example.camera", info.Default_APP_Name);

        // IP as text, no optional fields: type B tag, no Wi-Fi state
        info = new Ao_Nfc_Manager().Ao_GetTagInfo(tagIntent(CAMERA_MIME,
                NdefRecord.createMime(CAMERA_MIME, payload("CAM-2", "abcdefgh", "10.0.0.1".getBytes(), bytes()))));
        // An IP written as text comes back as the same string.
        assertEquals("10.0.0.1", info.Client_IP);
        // With an empty tail, both optional fields keep their default of 0.
        assertEquals(0, info.Dsc_Tag_Type);
        assertEquals(0, info.wifi_state);
    }

    @Test
    public void shortPayloadStopsAtTheMissingField() {
        // SSID length 10 with 3 bytes left: nothing is read
        Ao_Dsc_Info info = new Ao_Nfc_Manager().Ao_GetTagInfo(tagIntent(CAMERA_MIME,
                NdefRecord.createMime(CAMERA_MIME, bytes(10, 'C', 'A', 'M'))));
        // The declared length of 10 exceeds the 3 bytes that follow, so no field is set.
        assertNull(info.Dsc_SSID);
        // the password runs past the end: the SSID is kept, the rest is not
        info = new Ao_Nfc_Manager().Ao_GetTagInfo(tagIntent(CAMERA_MIME,
                NdefRecord.createMime(CAMERA_MIME, bytes(3, 'C', 'A', 'M', 8, '1', '2'))));
        assertEquals("CAM", info.Dsc_SSID);
        assertNull(info.Dsc_PWD);
        assertNull(info.Client_IP);
    }

    @Test
    public void onlyTheCameraMimeTypeReachesTheLauncher() {
        // Resolves the Intent against the activities declared in the app's manifest.
        List<ResolveInfo> camera = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(tagIntent(CAMERA_MIME, NdefRecord.createMime(CAMERA_MIME, bytes(0))), 0);
        assertEquals(1, camera.size());
        assertEquals("com.fenveno.aofstartup.AofStartupActivity", camera.get(0).activityInfo.name);
        // A different MIME type resolves to no activity at all.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(tagIntent("text/plain", NdefRecord.createMime("text/plain", bytes(0))), 0)
                .isEmpty());
    }
}
