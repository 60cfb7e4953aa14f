/*
 * Builds and posts Android status-bar notifications for incoming chat messages, offline push
 * payloads and friend requests, taking every context and resource from the static application
 * context. Chat messages enter through newMessageNotify, which checks the user's notice settings
 * and whether that conversation is open before it hands off to showNotificaion. That method and
 * showFriendRequestNotification share one static timestamp, so within any five-second window only
 * the first notification of either kind is posted. Offline payloads arrive through showApsMessage,
 * which skips the throttle and always reuses one fixed notification ID, so each new one replaces
 * the last.
 */
package com.zendania.dataprovider.xmpp.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.calc.MainActivity;
import com.zendania.Application;
import com.zendania.activity.NewSingleChatActivity;
import com.zendania.activity.WhisperMainActivity;
import com.zendania.common.GlobalVar;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.ExpressionUtil;
import com.zendania.util.PrivateSettingUtils;
import com.zendania.util.StrangerUtil;
import com.zendania.util.UserInfoUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;

public class VICMessageNotification {

	/**
	 * Time in epoch milliseconds of the last throttled notification; starting at 0 lets the first
	 * call through. Both showNotificaion and showFriendRequestNotification read and update it.
	 */
	private static long NOTIFICATION_TIME = 0;
	/**
	 * Minimum gap in milliseconds between two throttled notifications.
	 */
	private static long NOTIFICATION_TIME_GAP = 5000;

	/**
	 * Fixed IDs, so a newer offline or friend-request notification replaces the older one of the
	 * same kind instead of stacking.
	 */
	public static int GROUP_OFFLINE_NOTIFICATION_ID = 4;
	public static int REQUEST_FRIEND_NOTIFICATION_ID = 5;

	/**
	 * Resolved once when the class loads, so the application context must already exist the first
	 * time this class is used.
	 */
	public static Resources res = Application.getContext().getResources();

	public static void newMessageNotify(Conversation.MsgItem converItem) {

		boolean isChatting = VICMessageUtil.isChattingWithFriend(converItem.getUserId());

		boolean isAppForeground = AppInfoUtil.isAppForground(Application.getContext());

		boolean isShowNotification = UserInfoUtil.getReceiveMessageNotice(Application.getContext());

		boolean isNotifyWhenSleep = AppInfoUtil.isNotifyWhenSleep(Application.getContext());

		// Nothing is posted unless both the receive-notice and notify-when-sleep settings are on.
		// Even then a notification is skipped only when the user is chatting with this sender
		// while the app is in the foreground.
		if (isShowNotification && isNotifyWhenSleep) {
			if (isChatting && !isAppForeground) {
				// notification
				showNotificaion(converItem.getUserName(), converItem.getUserId(), converItem.getType(), converItem
						.getContent(), converItem.getMsgState());
			} else if (!isChatting) {
				// notification
				showNotificaion(converItem.getUserName(), converItem.getUserId(), converItem.getType(), converItem
						.getContent(), converItem.getMsgState());
			}
		}

	}

	/**
	 * Expects the message text to carry a JSON object after some prefix, and everything before the
	 * first '{' is dropped. Text without '{' makes substring throw
	 * StringIndexOutOfBoundsException, and malformed JSON throws JSONException to the caller.
	 */
	public static void showApsMessage(LinphoneChatMessage message) throws JSONException {
		if (message != null) {
			String msg_text = message.getText();
			if (!TextUtils.isEmpty(msg_text)) {
				msg_text = msg_text.substring(msg_text.indexOf("{"));
				LxLog.e("message", msg_text);
				NotificationManager notificationManager = (NotificationManager) Application.getContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification nofity;
				Intent intentNotify = new Intent();
				int offline_notification_id = GROUP_OFFLINE_NOTIFICATION_ID;
				JSONObject jsonObject = new JSONObject(msg_text);
				String type = jsonObject.optString("type");
				// Chooses which main tab opens: "chat" picks tab 0, "club" picks tab 1, and any
				// other type leaves the previous tab value. The payload itself never reaches the
				// notification, which always shows the fixed offline-message string.
				if (type.equals("chat")) {
					GlobalVar.MAIN_TAB_POSITION = 0;
				} else if (type.equals("club")) {
					GlobalVar.MAIN_TAB_POSITION = 1;
				}
				String tips = res.getString(R.string.offline_message_notification);
				intentNotify.setClass(Application.getContext(), WhisperMainActivity.class);
				intentNotify.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentNotify.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its extras on each call.
				PendingIntent contentIntent = PendingIntent.getActivity(Application.getContext(), 0, intentNotify,
						PendingIntent.FLAG_UPDATE_CURRENT);
				String title = res.getString(com.etsy.android.grid.R.string.app_name);

				nofity = new Notification.Builder(Application.getContext()).setContentTitle(title)
						.setContentText(tips)
						.setSmallIcon(R.drawable.app_launcher_echat)
						.setTicker(res.getString(com.etsy.android.grid.R.string.app_name))

						.setSound(
								Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
										+ Application.getContext().getPackageName() + "/" + R.raw.msg_sound))
						.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
						.setContentIntent(contentIntent).setLights(Color.GREEN, 200, 200).setAutoCancel(true)
						.setWhen(System.currentTimeMillis()).build();
				notificationManager.notify(offline_notification_id, nofity);

			}

		}
	}

	/**
	 * Shows a new-message notification for a friend, at most once per NOTIFICATION_TIME_GAP.
	 */
	private static void showNotificaion(String friendName, String friendId, MsgType insertType, String msgContent,
			String msgState) {


		// Throttle example: if the last post was at 10000 ms, a call at 13000 gives 3000 < 5000
		// and is dropped without queuing, while a call at 15000 passes and resets the timestamp.
		if (System.currentTimeMillis() - NOTIFICATION_TIME >= NOTIFICATION_TIME_GAP) {
			NOTIFICATION_TIME = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) Application.getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification nofity;

			Intent intentNotify = new Intent();
			Resources res = Application.getContext().getResources();

			Uri notSound = null; // defaults is 4, which means LED
			int notDef = Notification.DEFAULT_LIGHTS;
			boolean mute;
			// With stranger mode on, messages from strangers get LED only, with no sound or
			// vibration. Every other case gets the bundled message sound plus lights and
			// vibration.
			if (UserInfoUtil.getStrangerModeState()) {
				mute = StrangerUtil.isStranger(friendId);
				if (!mute) {
					// not stranger
					notSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
							+ Application.getContext().getPackageName() + "/" + R.raw.msg_sound);
					notDef = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
				}
			} else {
				// stranger mode is closed
				notSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
						+ Application.getContext().getPackageName() + "/" + R.raw.msg_sound);
				notDef = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
			}

			FriendResultVO.FriendVO friend = AddFriendUtil.getFriendInfoFromUid(friendId);

			// For a private friend, the new-message indicator is also switched on, in addition to
			// the notification.
			if (PrivateSettingUtils.isFrdPrivate(friend)) {
				PrivateSettingUtils.setNewMsgIvVisible(true);
			}

			String content = res.getString(R.string.offline_message_notification);
			int unreadMsgCount = 0;
			ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
					DaoFactory.DaoType.CHAT_RECORD_DAO);
			List<Conversation> unreadConversations;

			String recipentUid;
			unreadConversations = chatRecordDao.getConversationsSummaryByUnreadMessage(-1);
			// Only the first conversation whose friend id matches the sender adds to the count. If
			// none matches, the count stays 0 and no prefix is added below.
			for (Conversation conversation : unreadConversations) {
				recipentUid = conversation.getFriendModel().getUserid();
				if (friendId.equals(recipentUid)) {
					unreadMsgCount += conversation.getMsgCount();
					break;
				} 
			}
			// This count is only logged and does not affect the notification.
			int mRealUnreadFriendCount = unreadConversations.size();
			LxLog.d("XMPPClient", "mRealUnreadFriendCount = " + mRealUnreadFriendCount);
			switch (insertType) {
			case TEXT:
				// A msgState of "1" hides the text behind a burn-after-reading label. Otherwise,
				// expression codes in the text matching f000 to f099 or f100 to f107 are converted
				// by ExpressionUtil.
				if ("1".equals(msgState)) {
					content = friendName + res.getString(R.string.xmpp_burn_affter_reading_message);
				} else {
					content = friendName + ":"
							+ ExpressionUtil.getExpressionUtil().getExpressionsString(Application.getContext(), msgContent,
									"f0[0-9]{2}|f10[0-7]");
				}
										break;
			case AUDIO:
				content = friendName + res.getString(R.string.xmpp_recording_message);
											break;
			case PICTURE:
				content = friendName + res.getString(R.string.xmpp_picture_message);
											break;
			case VIDEO:
				content = friendName + res.getString(R.string.xmpp_video_message);
											break;
			case LOCATION:
				content = friendName + res.getString(R.string.xmpp_location_message);
											break;
			case CARD:
				content = friendName + res.getString(R.string.xmpp_card_message);
											break;
											
			case STICKER:
			    content = friendName + res.getString(R.string.xmpp_sticker_message);
			    
			default:
				break;
			}
				// A prefix is added only for more than one unread message, e.g. 3 unread gives
				// "[3" + notification_message + "]" + content.
				if(unreadMsgCount > 1){
					content = "[" + unreadMsgCount + res.getString(R.string.notification_message) +"]" + content;
				}
			LxLog.d("XMPPClient", "Enter NewSingleChatActivity page");
			intentNotify.setClass(Application.getContext(), NewSingleChatActivity.class);

			LxLog.d("XMPP", "----------->NotificationManager CONTENT: " + content);
			intentNotify.putExtra("fragment2userid", friendId);
			intentNotify.putExtra("friendusername", friendName);
			intentNotify.putExtra("isNotification", true);
			intentNotify.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// use friend's userid for ID
			int notificationId = Integer.parseInt(friendId.substring(friendId.length() - 4));
			// The ID parsed just above is the last four characters of friendId, e.g. "100234567"
			// gives 4567. An id shorter than four characters or ending in non-digits throws. The
			// ID serves as both request code and notification ID, so each sender keeps one
			// notification that later messages replace, and senders sharing those four digits
			// share it.
			PendingIntent contentIntent = PendingIntent.getActivity(Application.getContext(),
					notificationId, intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);

			// hide the message details when the user turned them off
			boolean isShowMsgDetail = UserInfoUtil.isShowMessageDetail(Application.getContext());
			// When details are turned off, the generic text replaces everything built above,
			// including the unread prefix.
			if (!isShowMsgDetail) {
				content = res.getString(R.string.msg_new_msg);
			}
			String title = res.getString(com.etsy.android.grid.R.string.app_name);

			// Sound and defaults come from the stranger-mode choice above; when notSound is null,
			// no sound is set.
			nofity = new Notification.Builder(Application.getContext()).setContentTitle(title)
					.setContentText(content)
					.setSmallIcon(R.drawable.app_launcher_echat)
					.setTicker(res.getString(com.etsy.android.grid.R.string.app_name)).setSound(notSound)
					.setDefaults(notDef)
					.setContentIntent(contentIntent).setLights(Color.GREEN, 200, 200).setAutoCancel(true)
					.setWhen(System.currentTimeMillis()).build();

			notificationManager.notify(notificationId, nofity);

			LxLog.d("MessageListener", "Notification---->START");

		}
	}

	public static void showFriendRequestNotification() {

		// Uses the same throttle timestamp as chat messages, so a request within five seconds of a
		// message notification is dropped, and it likewise holds back the next message
		// notification.
		if (System.currentTimeMillis() - NOTIFICATION_TIME >= NOTIFICATION_TIME_GAP) {
			NOTIFICATION_TIME = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) Application.getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intentNotify = new Intent();
			Resources res = Application.getContext().getResources();
			intentNotify.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentNotify.setClass(Application.getContext(), MainActivity.class);
			intentNotify.putExtra("which", "recommond");

			Notification nofity;

			// Request code 0 is the same as in showApsMessage, but the different target class
			// keeps the two PendingIntents separate.
			PendingIntent contentIntent = PendingIntent.getActivity(Application.getContext(), 0, intentNotify,
					PendingIntent.FLAG_UPDATE_CURRENT);
			String title = res.getString(com.etsy.android.grid.R.string.app_name);
			String content = res.getString(R.string.msg_friend_request);

			nofity = new Notification.Builder(Application.getContext()).setContentTitle(title)
					.setContentText(content)
					.setSmallIcon(R.drawable.app_launcher_echat)
					.setTicker(res.getString(com.etsy.android.grid.R.string.app_name))

					.setSound(
							Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
									+ Application.getContext().getPackageName() + "/" + R.raw.msg_sound))

					.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)

					.setContentIntent(contentIntent).setLights(Color.GREEN, 200, 200).setAutoCancel(true)
					.setWhen(System.currentTimeMillis()).build();

			notificationManager.notify(REQUEST_FRIEND_NOTIFICATION_ID, nofity);
		}
	}

	 /**
	  * Looks up each conversation's recipient in the friend DAO.
	  */
	 private static boolean isAllPrivateFriend(List<Conversation> conversations) {
			boolean isAllPrivateFriend = false;
			String uid;
			for (Conversation conversation : conversations) {
				uid = conversation.getRecipentUid();
				FriendResultVO.FriendVO friendVO = DaoFactory.getFriendDao().getFriendInfo(uid);
				// A recipient with no friend record leaves the running result unchanged.
				if(friendVO != null ){
					if(isAllPrivateFriend && friendVO.getPrivatefriend() > 0){
						isAllPrivateFriend = true;
					} else{
						//不全是私密好友
						isAllPrivateFriend = false;
					}
				}
			}	
			return isAllPrivateFriend;
		}
	 
	 
}
