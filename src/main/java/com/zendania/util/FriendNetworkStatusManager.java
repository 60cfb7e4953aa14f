/*
 * Picks one of two signal drawables based on this device's current bandwidth, as reported by
 * LinphoneUtils.
 */
package com.zendania.util;

import org.linphone.LinphoneUtils;

import android.content.Context;

import com.zendania.linkcall.R;

/**
 * The call-quality icon shown next to a friend. The app learns nothing about the friend's own
 * connection, so the icon follows this phone's link: Wi-Fi or a 3G/4G/5G network is strong,
 * anything slower (or none) weak.
 */
public class FriendNetworkStatusManager {

	public static int getTelSingleDrawable(String userid, Context context) {
		// Worked out on every call with nothing cached, so binding the view again picks up a
		// changed connection.
		return LinphoneUtils.isHighBandwidthConnection(context) ? R.drawable.lx_icon_strongsignal
				: R.drawable.lx_icon_weaksignal;
	}
}
