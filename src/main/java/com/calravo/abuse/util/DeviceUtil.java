package com.calravo.abuse.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtil {
	/**
	 * The phone's IMEI; where the system keeps it from apps, the device's Android id.
	 */
	public static String getImei(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String imei = manager.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			LogUtil.i("DeviceUtil", "no IMEI: " + e.getMessage());
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
