/*
 * Checks an id against the stored own-friend list by a linear scan; friends with a null id are
 * skipped, so an empty list or a null friendId makes the id a stranger.
 */
package com.zendania.util;

import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;

/**
 * Tells strangers (users who are not among the own friends) apart for stranger mode.
 */
public class StrangerUtil {

	public static boolean isStranger(String friendId) {
		for (FriendVO friend : DaoFactory.getFriendDao().getOwnFriends()) {
			if (friend.getUserid() != null && friend.getUserid().equals(friendId)) {
				return false;
			}
		}
		return true;
	}
}
