/*
 * Handles requests from other apps in two steps. buildBindInfo reads the action and both user ids
 * from the incoming intent and keeps them in S_ACTION_INFO. bindUser then asks the server to link
 * the accounts, and makeCall or sendMessage open this app's call or chat screen for the target
 * user.
 */
package com.zendania.util;

import android.app.Activity;
import android.content.Intent;

import com.zendania.Application;
import com.zendania.activity.NewSingleChatActivity;
import com.zendania.activity.VoipOutGoingActivity;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.network.ResponseListener;

/**
 * Serves other apps: they bind their user to this app's user ("com.hottalk.BIND_USER"), then
 * ask to call ("com.hottalk.CALL") or message ("com.hottalk.SEND_MSG") one of our users.
 */
public class ThirdPartAppUtil {

	/** Intent extra: the other app's user id. */
	public static final String EXTRA_APP_USER_ID = "appuserid";
	/** Intent extra: the user id here to call or message. */
	public static final String EXTRA_USER_ID = "userid";

	public static class Actioninfo {
		public String action;
		/**
		 * The other app's user id, which bindUser sends to the server.
		 */
		public String appuserid;
		/** The user to call or message. */
		public String userid;
	}

	/** The request being served; buildBindInfo sets it. */
	public static Actioninfo S_ACTION_INFO;

	/**
	 * Missing extras leave the matching fields null; each call replaces the previous
	 * S_ACTION_INFO.
	 */
	public static Actioninfo buildBindInfo(Intent intent) {
		Actioninfo info = new Actioninfo();
		info.action = intent.getAction();
		info.appuserid = intent.getStringExtra(EXTRA_APP_USER_ID);
		info.userid = intent.getStringExtra(EXTRA_USER_ID);
		S_ACTION_INFO = info;
		return info;
	}

	/**
	 * Opens the call screen for info.userid, with the friend's name and avatar when known.
	 */
	public static void makeCall(Activity activity, Actioninfo info) {
		Intent intent = new Intent(activity, VoipOutGoingActivity.class);
		intent.putExtra(VoipOutGoingActivity.KEY_UIDS, info.userid);
		FriendResultVO.FriendVO friend = DaoFactory.getFriendDao().getFriendInfo(info.userid);
		// A user who isn't a stored friend still gets the call screen, but with only the id and no
		// name or avatar.
		if (friend != null) {
			intent.putExtra(VoipOutGoingActivity.KEY_NAME, friend.getNickname());
			intent.putExtra(VoipOutGoingActivity.KEY_AVATARURL, friend.avatar);
		}
		activity.startActivity(intent);
	}

	/**
	 * Opens the chat with info.userid.
	 */
	public static void sendMessage(Activity activity, Actioninfo info) {
		Intent intent = new Intent(activity, NewSingleChatActivity.class);
		intent.putExtra("fragment2userid", info.userid);
		activity.startActivity(intent);
	}

	/**
	 * Asks the server to bind info.appuserid to the logged-in user; status 2000 = bound.
	 */
	public static void bindUser(Actioninfo info, ResponseListener listener) {
		// RequestParams(Context) already carries the user's "userid".
		RequestParams params = new RequestParams(Application.getContext());
		params.put("appuserid", info.appuserid);
		// The outcome is not returned here; it arrives through listener.
		WhisperDataPrivoder.executeNetworkApi("bindThirdPartUser", params, listener);
	}
}
