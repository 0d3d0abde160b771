/*
 * Downloads a listing from the given URL over HttpURLConnection and hands the body to
 * AofSAXXMLParser with the protocol type. It returns a fresh ArrayList of the parsed files, or
 * null.
 */
package com.fenveno.playback;

import android.util.Log;

import com.fenveno.playbackview.AofMediaFiles;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the camera's XML file listing and parses it into AofMediaFiles.
 */
public class AofDSCMediaFiles {
	private static final String LOG_TAG = "[CommonApp]AofDSCMediaFiles";
	private static AofDSCMediaFiles sInstance;

	public static synchronized AofDSCMediaFiles getInstance() {
		if (sInstance == null) sInstance = new AofDSCMediaFiles();
		return sInstance;
	}

	/** null on any failure. protocolType 1 = DV122 listing. */
	public ArrayList<AofMediaFiles> RetrieveMediaInfoList(String url, byte protocolType) {
		HttpURLConnection conn = null;
		try {
			// Proxy.NO_PROXY bypasses any system proxy, so the request goes straight to the host
			// in url.
			conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getResponseCode sends the request. Anything but 200 yields null without the body
			// being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			try (InputStream in = conn.getInputStream()) {
				List<AofMediaFiles> files = AofSAXXMLParser.parse(in, protocolType);
				return files == null ? null : new ArrayList<>(files);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "listing failed: " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
