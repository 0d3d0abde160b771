package com.fenveno.SDK.aof_nfc;

/** Camera info read from the camera's NFC tag by Ao_Nfc_Manager.Ao_GetTagInfo. */
public class Ao_Dsc_Info {
	// Camera Wi-Fi SSID and password; null until a tag gives them
	public String Dsc_SSID = null;
	/**
	 * Dsc_SSID is what AofStartupActivity matches against the phone's connected SSID; a null SSID
	 * never matches there.
	 */
	public String Dsc_PWD = null;
	// Camera IP as dotted text
	public String Client_IP = null;
	// Tag chip: 0 = MN63Y1213 over NFC-B, 1 = the same chip over FeliCa
	public int Dsc_Tag_Type = 0;
	// First byte of the tag's optional Wi-Fi field, else 0
	public int wifi_state = 0;
	// Payload of the tag's second record
	public String Default_APP_Name = null;
}
