package com.talviria.reader.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.talviria.reader.App;
import com.talviria.reader.helper.Log;

/**
 * The device identifier: the Wi-Fi MAC address, or the Android id where no MAC can be read. The
 * same value is handed to the RMSDK as its device id (RMUtils.initRMSDK), so the device ids of
 * licence permissions compare equal to it.
 */
public class DeviceUtils {

	private static final String DEFAULT_TEXT = "BFR.Device";

	public static String getDeviceIdentifier(String logTag) {
		Context context = App.getInstance().getApplicationContext();
		String id = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (wifi != null) ? wifi.getConnectionInfo() : null;
			if (info != null) {
				id = info.getMacAddress();
			}
		} catch (Exception e) {
			// Any failure reading Wi-Fi information falls back to the Android id.
			e.printStackTrace();
		}
		// An empty MAC also falls back.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (id == null) {
			// The result is never null; it is empty when neither source gives a value.
			id = "";
		}
		// A null tag skips logging; any other tag logs the full identifier.
		if (logTag != null) {
			Log.debug(logTag, "getDeviceIdentifier = '" + id + "'");
		}
		return id;
	}

	/** Fixed text combined with the device id into the device key (AnalyticUtils.deviceKeyHash). */
	public static String getDefaultText() {
		return DEFAULT_TEXT;
	}
}
