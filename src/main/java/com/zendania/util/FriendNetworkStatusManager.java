package com.zendania.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zendania.linkcall.R;

/**
 * The call-quality icon shown next to a friend. The app learns nothing about the friend's own
 * connection, so the icon follows this phone's link: Wi-Fi or a 3G/4G/5G network is strong,
 * anything slower (or none) weak.
 */
public class FriendNetworkStatusManager {

	public static int getTelSingleDrawable(String userid, Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean strong = info != null && info.isConnected()
				&& (info.getType() != ConnectivityManager.TYPE_MOBILE || isFastMobile(info.getSubtype()));
		return strong ? R.drawable.lx_icon_strongsignal : R.drawable.lx_icon_weaksignal;
	}

	private static boolean isFastMobile(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}
}
