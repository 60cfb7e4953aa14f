package com.zendania.dataprovider.xmpp.android;

import com.zendania.api.MOTTManager;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCore;

/**
 * Sends chat messages through the SIP core's chat and hands out message package ids.
 */
public class VICMessageUtil {

	/** The friend whose chat screen is open, set by that screen; null when none is. */
	private static volatile String sChattingFriendId;

	public static String nextPackageId() {
		return UUID.randomUUID().toString();
	}

	/** Called by a chat screen with its friend's id when it opens and with null when it closes. */
	public static void setChattingFriend(String userId) {
		sChattingFriendId = userId;
	}

	public static boolean isChattingWithFriend(String userId) {
		return userId != null && userId.equals(sChattingFriendId);
	}

	/**
	 * Sends the item as a JSON text to "sip:userid@sipdomain" of the friend. False when the core is
	 * not running, the network is unreachable or the core did not send it.
	 */
	public static boolean sendMessage(MsgItem item, FriendVO friend) {
		if (!MOTTManager.isInstanciated()) {
			return false;
		}
		LinphoneCore lc = MOTTManager.getLc();
		if (lc == null || !lc.isNetworkReachable()) {
			return false;
		}
		try {
			JSONObject body = new JSONObject().put("packageId", item.getPackageId()).put("type", item.getType().name())
					.put("userId", item.getUserId()).put("userName", item.getUserName())
					.put("content", item.getContent()).put("url", item.url).put("property", item.property);
			return lc.sendChatMessage("sip:" + friend.getUserid() + "@" + friend.getSipDomain(), body.toString()) != null;
		} catch (JSONException e) {
			LxLog.e("VICMessageUtil", "sendMessage: " + e);
			return false;
		}
	}
}
