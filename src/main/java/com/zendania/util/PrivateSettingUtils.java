/*
 * Two independent helpers: a null-tolerant test on a friend's privatefriend flag, and a writer for
 * one stored boolean.
 */
package com.zendania.util;

import android.content.Context;

import com.zendania.Application;
import com.zendania.dataprovider.FriendResultVO.FriendVO;

/**
 * Private friends: whether a friend is one, and the "new message" mark of the private space, kept
 * in SharedPreferences "private_setting" under "new_msg_iv_visible" for the screen that shows it.
 */
public class PrivateSettingUtils {

	public static boolean isFrdPrivate(FriendVO friend) {
		// Any positive flag counts as private; zero, a negative value or a null friend do not.
		return friend != null && friend.getPrivatefriend() > 0;
	}

	public static void setNewMsgIvVisible(boolean visible) {
		// apply() writes to disk asynchronously; readers of the same preferences see the value at
		// once.
		Application.getContext().getSharedPreferences("private_setting", Context.MODE_PRIVATE).edit()
				.putBoolean("new_msg_iv_visible", visible).apply();
	}
}
