package com.fenveno.SDK.aof_nfc.tagmodel;

import android.nfc.Tag;
import android.util.Log;

/**
 * Stand-in for the writer of the camera's MN63Y1213 tag chip over FeliCa (NFC-F). The chip's own command
 * set and block addresses belong to the device and are not in this code, so this stand-in writes
 * nothing and reports the write as not done.
 */
public class Pana_MN63Y1213_FeliCa {
	private final String TAG = "Ao_NFC_LIB";

	public Pana_MN63Y1213_FeliCa() {
	}

	/** Returns true when the payload was written to the tag; the stand-in always returns false. */
	public boolean Ao_WritePhoneInfo(Tag tag, byte[] payload) {
		Log.w(TAG, "MN63Y1213 FeliCa (NFC-F) write not available (stand-in), "
				+ (payload == null ? 0 : payload.length) + " bytes not written");
		return false;
	}
}
