package com.fenveno.SDK.aof_nfc;

/**
 * Phone info that Ao_Nfc_Manager.Ao_WritePhoneInfoToTag packs and writes to the camera's tag.
 * Every field must be set (an empty string where there is no value) before the write.
 */
public class Ao_Mobile_Info {
	/**
	 * AofStartupActivity sets only this field, from the application's authentication ID; the
	 * others go to the tag as empty strings.
	 */
	public String authentication_ID = "";
	public String MobileDevice_SSID = "";
	public String MobileDevice_PWD = "";
	// Dotted decimal, e.g. "192.168.1.2", or ""
	public String MobileDevice_IP = "";
	// Hex bytes separated by ':', e.g. "aa:bb:cc:dd:ee:ff", or ""
	public String MobileDevice_MAC = "";
	// Decimal Wi-Fi channel, or ""
	public String MobileDevice_wifi_ch = "";
}
