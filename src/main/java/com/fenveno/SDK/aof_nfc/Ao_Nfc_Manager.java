package com.fenveno.SDK.aof_nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;
import android.util.Log;

import com.fenveno.SDK.aof_nfc.tagmodel.Pana_MN63Y1213_FeliCa;
import com.fenveno.SDK.aof_nfc.tagmodel.Pana_MN63Y1213_TypeB;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class Ao_Nfc_Manager {
	// NFC Lib version
	private final String version = "1.0.2";

	// Debug TAG
	private final String TAG = "Ao_NFC_LIB";

	// Pana NFC tag model type
	// NFC Type B
	private static final int AOF_NFC_TAGTYPE_PANA_1213 = 0x00;
	// NFC Type F, With FeliCa Protocol
	private static final int AOF_NFC_TAGTYPE_PANA_1213_FeliCa = 0x01;

	// Camera info read from the tag
	private Ao_Dsc_Info mDsc_Info = null;

	private static Ao_Nfc_Manager mInstance = null;

	final int LEN_Column_COUNT = 7;

	final int WIFI_CHANEL = 1;

	/**
	 * Lazily creates the shared instance under the class lock; DeInit_NfcManager drops it, so the
	 * next call builds a fresh one with empty camera info.
	 */
	public static Ao_Nfc_Manager getInstance() {
		synchronized (Ao_Nfc_Manager.class) {
			if (mInstance == null) {
				mInstance = new Ao_Nfc_Manager();
			}
			return mInstance;
		}
	}
	
	public static void DeInit_NfcManager(){
		synchronized (Ao_Nfc_Manager.class) {
			if(mInstance != null){
				mInstance = null;
			}
		}
	}

	public Ao_Nfc_Manager() {
		mDsc_Info = new Ao_Dsc_Info();
		Log.i(TAG, "version : " + version);
	}

	public static boolean isNDEFTag(Intent intent) {
		String action = null;

		// if there is no intent, return false;
		if (intent == null) {
			return false;
		}
		action = intent.getAction();

		// Check is NFC action type
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			return true;
		}
		return false;
	}

	public Ao_Dsc_Info Ao_Get_DscInfo() {
		return mDsc_Info;
	}

	public Ao_Dsc_Info Ao_GetTagInfo(Intent intent) {
		Parcelable[] rawMsgs = intent
				.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		NdefMessage[] msgs = null;

		String[] arraySSIDInfo = { "", "", "" };

		if (rawMsgs != null) {
			msgs = new NdefMessage[rawMsgs.length];
			for (int i = 0; i < rawMsgs.length; i++) {
				msgs[i] = (NdefMessage) rawMsgs[i];
			}
		}

		// parser camera info
		if (msgs != null && msgs.length > 0 && msgs[0] != null) {
			// Only the first record of the first message holds camera info; an NDEF message with
			// no records would throw here.
			byte[] msg00 = msgs[0].getRecords()[0].getPayload();

			int msg00Length = msg00.length;

			if (msg00Length < 1) {
				// Fields parsed before a bounds failure stay set on the returned object, so
				// callers may get partial info.
				return mDsc_Info;
			}

			// Payload layout: [len][SSID][len][PWD][len][IP] then optional [len][tag type] and
			// [len][wifi state]; each length is one unsigned byte.
			int cameraSSIDLength = ((int) msg00[0]) & 0xff;

			int msg00Index = 1;

			// The SSID length is checked with >= so at least one byte must follow the SSID: the
			// password length byte read next.
			if (msg00Index + cameraSSIDLength >= msg00Length) {
				return mDsc_Info;
			}

			String szSSID = "";

			for (int i = 0; i < cameraSSIDLength; i++) {
				szSSID += (char) msg00[msg00Index];
				msg00Index++;
			}

			// Add read result into array object
			arraySSIDInfo[0] = szSSID;

			mDsc_Info.Dsc_SSID = szSSID;

			int cameraPWDLength = ((int) msg00[msg00Index]) & 0xff;

			msg00Index++;

			// Uses >= so the IP length byte that follows the password is guaranteed to exist.
			if (msg00Index + cameraPWDLength >= msg00Length) {
				return mDsc_Info;
			}

			String szPWD = "";

			for (int i = 0; i < cameraPWDLength; i++) {
				szPWD += (char) msg00[msg00Index];
				msg00Index++;
			}

			// Add read result into array object
			arraySSIDInfo[1] = szPWD;

			mDsc_Info.Dsc_PWD = szPWD;

			int cameraIPLength = ((int) msg00[msg00Index]) & 0xff;

			msg00Index++;

			// Uses > because the IP may end exactly at the payload end; the tag type and wifi
			// fields after it are optional.
			if (msg00Index + cameraIPLength > msg00Length) {
				return mDsc_Info;
			}

			// longer than 4 bytes: IP as text, otherwise raw address bytes
			if (cameraIPLength > 4) {
				String szIP = "";

				for (int i = 0; i < cameraIPLength; i++) {
					szIP += (char) msg00[msg00Index];

					msg00Index++;
				}

				arraySSIDInfo[2] = szIP;

			} else {
				byte[] szIPByte = new byte[4];

				for (int i = 0; i < cameraIPLength; i++) {
					szIPByte[i] = msg00[msg00Index];

					msg00Index++;
				}

				try {

					InetAddress mInetAddress = InetAddress
							.getByAddress(szIPByte);

					String hostAddr = mInetAddress.getHostAddress();

					arraySSIDInfo[2] = hostAddr;

				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}

			// Stays "" when the raw address cannot be converted, since the array starts with empty
			// strings.
			mDsc_Info.Client_IP = arraySSIDInfo[2];

			// Tag Type = general type or FeliCa
			if (msg00Index < msg00Length) {
				int tagType = ((int) msg00[msg00Index]) & 0xff;

				msg00Index++;

				// The tag type field length selects big-endian decoding of 1 to 3 bytes; any other
				// length gives 0x00, which is the type B model.
				if (msg00Index + tagType > msg00Length) {
					return mDsc_Info;
				}

				byte[] tagByte = new byte[tagType];

				System.arraycopy(msg00, msg00Index, tagByte, 0, tagType);

				msg00Index += tagType;

				// Example: length 2 with bytes 0x00,0x01 gives 0x0001, the FeliCa model.
				switch (tagType) {
				case 0x01:
					mDsc_Info.Dsc_Tag_Type = tagByte[0] & 0xff;
					break;

				case 0x02:
					mDsc_Info.Dsc_Tag_Type = ((tagByte[0] & 0xff) << 8)
							+ (tagByte[1] & 0xff);
					break;

				case 0x03:

					mDsc_Info.Dsc_Tag_Type = ((tagByte[0] & 0xff) << 16)
							+ ((tagByte[1] & 0xff) << 8) + (tagByte[2] & 0xff);
					break;

				default:
					mDsc_Info.Dsc_Tag_Type = 0x00;
					break;
				}

			} else {
				mDsc_Info.Dsc_Tag_Type = AOF_NFC_TAGTYPE_PANA_1213;
			}

			// wifi channel info.
			if (msg00Index < msg00Length) {

				int wifiLen = ((int) msg00[msg00Index]) & 0xff;

				// Only the first wifi byte is kept; a zero or overrunning length resets wifi_state
				// to 0.
				if (wifiLen > 0 && msg00Index + 1 + wifiLen <= msg00Length) {
					byte[] wifiByte = new byte[wifiLen];

					System.arraycopy(msg00, msg00Index + 1, wifiByte, 0, wifiLen);

					mDsc_Info.wifi_state = wifiByte[0] & 0xff;
				} else {
					mDsc_Info.wifi_state = 0;
				}

			} else {
				mDsc_Info.wifi_state = 0;
			}

			// parser App info
			if (msgs[0].getRecords().length > 1) {
				byte[] msg01 = msgs[0].getRecords()[1].getPayload();

				int msg01Length = msg01.length;
				String strAppName = "";

				for (int i = 0; i < msg01Length; i++) {
					strAppName += (char) msg01[i];
				}

				mDsc_Info.Default_APP_Name = strAppName;
			}

		}

		return mDsc_Info;
	}

	public boolean Ao_WritePhoneInfoToTag(Tag nfcTag, Ao_Mobile_Info mOb_Info) {
		// Uses the tag type from the last Ao_GetTagInfo parse, so that parse must come before a
		// write.
		return Ao_WritePhoneInfoToTag(nfcTag, mOb_Info, mDsc_Info.Dsc_Tag_Type);
	}

	public boolean Ao_WritePhoneInfoToTag(Intent nfcIntent, Ao_Mobile_Info mObInfo) {
		// check the event was triggered by the ACTION_NDEF_DISCOVERED intent
		if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(nfcIntent.getAction())) {
			Log.e(TAG, "Intent without ACTION_NDEF_DISCOVERED !");
			return false;
		}
		
		return Ao_WritePhoneInfoToTag((Tag) nfcIntent
				.getParcelableExtra(NfcAdapter.EXTRA_TAG), mObInfo, mDsc_Info.Dsc_Tag_Type);
		
	}

	// This function can writing phone config info to NFC Tag
	private boolean Ao_WritePhoneInfoToTag(Tag nfcTag,
			Ao_Mobile_Info mPhone_Info, int nfcTagType) {

		boolean bResult = false;

		// Nothing is written if any required phone field is null; authentication_ID is not checked
		// here but is dereferenced during packing.
		if (!Ao_IsErrorMobileInfo(mPhone_Info)) {
			long usedTime = 0;
			//estimate time cost of writing info.
			usedTime = System.currentTimeMillis();

			Log.i(TAG, "Write phone info start..");

			// An unknown tag type writes nothing and returns false.
			switch (nfcTagType) {
			// Case using Panasonic Tag type B (regular Tag)
			case AOF_NFC_TAGTYPE_PANA_1213:
				Pana_MN63Y1213_TypeB mNfcTagTypeB = new Pana_MN63Y1213_TypeB();

				bResult = mNfcTagTypeB.Ao_WritePhoneInfo(nfcTag,
						Ao_MobileInfoToByteArray(mPhone_Info));

				mNfcTagTypeB = null;

				break;

			// Case using Panasonic Tag type F (FeliCa Tag)
			case AOF_NFC_TAGTYPE_PANA_1213_FeliCa:
				Pana_MN63Y1213_FeliCa mNfcTagTypeFeliCa = new Pana_MN63Y1213_FeliCa();

				bResult = mNfcTagTypeFeliCa.Ao_WritePhoneInfo(nfcTag,
						Ao_MobileInfoToByteArray(mPhone_Info));

				mNfcTagTypeFeliCa = null;

				break;

			default:
				break;
			
			}
			
			usedTime = System.currentTimeMillis() - usedTime;
			
			Log.i(TAG, "Write phone info end("+ usedTime +")..");

		}

		return bResult;
	}

	// check phone info is normal or error
	private boolean Ao_IsErrorMobileInfo(Ao_Mobile_Info mPhone_Info) {

		if (mPhone_Info == null) {
			return true;
		}

		if (mPhone_Info.MobileDevice_SSID == null) {
			return true;
		}

		if (mPhone_Info.MobileDevice_PWD == null) {
			return true;
		}

		if (mPhone_Info.MobileDevice_IP == null) {
			return true;
		}

		if (mPhone_Info.MobileDevice_MAC == null) {
			return true;
		}

		if (mPhone_Info.MobileDevice_wifi_ch == null) {
			return true;
		}

		return false;
	}

	// Pack phone info into byte array
	private byte[] Ao_MobileInfoToByteArray(Ao_Mobile_Info mPhone_Info) {
		// Lengths are counted in bytes of the platform default charset, not chars, so they match
		// the copied data.
		int phone_SSID_len = mPhone_Info.authentication_ID.getBytes().length;

		int mob_SSID_len = mPhone_Info.MobileDevice_SSID.getBytes().length;

		int mob_Pwd_len = mPhone_Info.MobileDevice_PWD.getBytes().length;

		int mac_Len = 0;

		int ip_Len = 0;

		int wififlag = 0;
		
		long usedTime = 0;
		usedTime = System.currentTimeMillis();
		byte[] macByte = null;
		byte[] ipByte = null;

		// split mac address, then parser as hex number
		if (!"".equals(mPhone_Info.MobileDevice_MAC)) {

			StringTokenizer mac_str = new StringTokenizer(
					mPhone_Info.MobileDevice_MAC, ":");

			if (mac_str.hasMoreTokens()) {

				mac_Len = mac_str.countTokens();

				macByte = new byte[mac_Len];

				for (int i = 0; i < mac_Len; i++) {
					// Each colon-separated token is parsed as hex, e.g. "aa:bb" gives 0xAA,0xBB
					// and mac_Len 2; a non-hex token throws NumberFormatException.
					macByte[i] = (byte) Integer.parseInt(mac_str.nextToken(),
							16);
				}

				Log.i(TAG, "Mac len : " + mac_Len);

			}
		}

		// split ip address, then parser as decimal number
		if (!"".equals(mPhone_Info.MobileDevice_IP)) {
			StringTokenizer ip_str = new StringTokenizer(
					mPhone_Info.MobileDevice_IP, ".");

			if (ip_str.hasMoreTokens()) {

				ip_Len = ip_str.countTokens();

				ipByte = new byte[ip_Len];

				for (int i = 0; i < ip_Len; i++) {
					// Dotted decimal parts are cast to bytes, so 192 is stored as -64 but reads
					// back as 192 unsigned.
					ipByte[i] = (byte) Integer.parseInt(ip_str.nextToken());
				}

				Log.i(TAG, "IP len : " + ip_Len);

			}
		}

		if (!"".equals(mPhone_Info.MobileDevice_wifi_ch)) {
			// Only a non-empty channel string adds the single channel byte; it is parsed as
			// decimal and throws if not numeric.
			wififlag = WIFI_CHANEL;
		}

		// data size = Header len +
		// authentication_ID length +
		// Mobile device SSID length +
		// Mobile device PWD length +
		// mac length +
		// ip length +
		// wifi flag
		byte[] config_info = new byte[LEN_Column_COUNT + phone_SSID_len
				+ mob_SSID_len + mob_Pwd_len + mac_Len + ip_Len + wififlag];

		// Write Header (payload length without header) to payload
		config_info[0] = (byte) (config_info.length - 1);

		// Pack authentication ID (phone ID) info into payload
		// Write phone ID length to payload
		config_info[1] = (byte) (phone_SSID_len);

		// Pack authentication ID to payload
		System.arraycopy(mPhone_Info.authentication_ID.getBytes(), 0,
				config_info, 2, phone_SSID_len);

		// Pack Mobile device SSID info into payload
		// Write Mobile device SSID length to payload
		config_info[2 + phone_SSID_len] = (byte) (mob_SSID_len);

		// Pack Mobile device SSID to payload
		if (mob_SSID_len > 0) {
			System.arraycopy(mPhone_Info.MobileDevice_SSID.getBytes(), 0,
					config_info, 3 + phone_SSID_len, mob_SSID_len);
		}

		// Pack Mobile device PWD info into payload
		// Write Mobile device PWD length to payload
		config_info[3 + phone_SSID_len + mob_SSID_len] = (byte) (mob_Pwd_len);

		// Pack Mobile device PWD to payload
		if (mob_Pwd_len > 0) {
			System.arraycopy(mPhone_Info.MobileDevice_PWD.getBytes(), 0,
					config_info, 4 + phone_SSID_len + mob_SSID_len, mob_Pwd_len);
		}

		// Pack Mobile device WiFi mac info into payload
		// Write Mobile device WiFi mac length to payload
		config_info[4 + phone_SSID_len + mob_SSID_len + mob_Pwd_len] = (byte) (mac_Len);

		// Pack Mobile device WiFi mac to payload
		if (mac_Len > 0)
			System.arraycopy(macByte, 0, config_info, 5 + phone_SSID_len
					+ mob_SSID_len + mob_Pwd_len, mac_Len);

		// Pack Mobile device WiFi ip info into payload
		// Write Mobile device WiFi ip length to payload
		config_info[5 + phone_SSID_len + mob_SSID_len + mob_Pwd_len + mac_Len] = (byte) (ip_Len);

		// Pack Mobile device ip to payload
		if (ip_Len > 0)
			System.arraycopy(ipByte, 0, config_info, 6 + phone_SSID_len
					+ mob_SSID_len + mob_Pwd_len + mac_Len, ip_Len);

		// Pack Mobile device wifi channel info into payload
		// Write Mobile device wifi channel length to payload
		config_info[6 + phone_SSID_len + mob_SSID_len + mob_Pwd_len + mac_Len
				+ ip_Len] = (byte) (wififlag);

		// Pack Mobile device wifi channel to payload
		if (wififlag > 0)
			config_info[7 + phone_SSID_len + mob_SSID_len + mob_Pwd_len + mac_Len
					+ ip_Len] = (byte) Integer
					.parseInt(mPhone_Info.MobileDevice_wifi_ch);

		usedTime = System.currentTimeMillis() - usedTime;
		
		Log.i(TAG, "payload to byte array : "+usedTime);
		
		return config_info;
	}

}
