/*
 * Supplies a device identifier. It prefers the telephony device id and falls back to the secure
 * ANDROID_ID setting when the telephony service is absent, returns an empty id, or refuses access.
 */
package com.zendania.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device facts sent to the server.
 */
public class GloableConfig {

	/**
	 * The phone's IMEI; where the system withholds it (newer Android, no permission) the device's
	 * ANDROID_ID, "" if neither is known.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			if (!TextUtils.isEmpty(imei)) {
				return imei;
			}
		} catch (SecurityException e) {
			// not allowed: fall back below
		}
		// Reached both after an empty telephony id and after a SecurityException; a null setting
		// becomes "" so callers never get null.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
