/*
 * Checks message notifications. A text received through the SIP core names the sending friend, and
 * a second one within five seconds is not shown. Hiding message detail switches to a generic line,
 * and offline pushes and friend requests get their own notifications. The last notification time
 * is a static that setUp resets, and the service is created per test so that MOTTManager has a
 * core.
 */
package com.zendania.dataprovider.xmpp.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.api.ZendaNiaService;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneChatMessage;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VICMessageNotificationTest {
	private final Context ctx = Application.getContext();
	private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	private ServiceController<ZendaNiaService> service;

	@Before
	public void setUp() {
		// The time of the last notification is kept in a static; start as a fresh app does.
		ReflectionHelpers.setStaticField(VICMessageNotification.class, "NOTIFICATION_TIME", 0L);
		service = Robolectric.buildService(ZendaNiaService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void newMessageNamesTheFriendAtMostOncePerFiveSeconds() {
		FriendVO ann = new FriendVO();
		ann.userid = "10001234";
		ann.nickname = "Ann";
		// The friend is saved first so the notification can show the nickname. The notification is
		// then read under id 1234.
		DaoFactory.getFriendDao().saveFriend(ann);

		receive(message("hi f001"));
		receive(message("dropped"));
		// "f001" in the content appears as "[f001]". The second message falls inside the gap, so
		// the text is still the first one.
		assertEquals("Ann:hi [f001]", text(1234));

		// Turning off showmsgdetail replaces the sender and content with the generic new-message
		// text.
		ctx.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putBoolean("showmsgdetail", false).commit();
		// The gap is measured on the real clock (app classes are not shadowed): the last one was 6 s ago.
		long last = ReflectionHelpers.getStaticField(VICMessageNotification.class, "NOTIFICATION_TIME");
		// Moving the stored time 6000 ms back puts the last notification beyond the 5 s gap
		// without sleeping.
		ReflectionHelpers.setStaticField(VICMessageNotification.class, "NOTIFICATION_TIME", last - 6000);
		receive(message("secret"));
		assertEquals(ctx.getString(R.string.msg_new_msg), text(1234));
	}

	@Test
	public void offlinePushAndFriendRequest() throws Exception {
		MOTTManager.getLc().receiveChatMessage("sip:push@stub", "push:{\"type\":\"club\"}");
		assertEquals(ctx.getString(R.string.offline_message_notification), text(VICMessageNotification.GROUP_OFFLINE_NOTIFICATION_ID));
		// The club push also moves the main tab position to 1.
		assertEquals(1, GlobalVar.MAIN_TAB_POSITION);

		VICMessageNotification.showFriendRequestNotification();
		Notification request = shadowOf(nm).getNotification(VICMessageNotification.REQUEST_FRIEND_NOTIFICATION_ID);
		Intent open = shadowOf(request.contentIntent).getSavedIntent();
		// The friend-request notification opens the component named here, with "which" set to
		// "recommond".
		assertEquals("com.calc.MainActivity", open.getComponent().getClassName());
		assertEquals("recommond", open.getStringExtra("which"));
	}

	/** Ann's message, as VICMessageUtil.sendMessage writes it, comes in through the core. */
	private static void receive(MsgItem item) {
		FriendVO me = new FriendVO();
		me.userid = "me1";
		me.sipdomain = "stub";
		VICMessageUtil.sendMessage(item, me);
		List<LinphoneChatMessage> sent = MOTTManager.getLc().getSentChatMessages();
		// Sending through VICMessageUtil yields the exact text the app writes. That text is then
		// fed back in as if it came from the friend's SIP address.
		MOTTManager.getLc().receiveChatMessage("sip:10001234@stub", sent.get(sent.size() - 1).getText());
	}

	private static MsgItem message(String text) {
		MsgItem item = new MsgItem();
		item.setUserId("10001234");
		item.setUserName("Ann");
		item.setType(MsgType.TEXT);
		item.setContent(text);
		return item;
	}

	private String text(int id) {
		// String.valueOf turns a missing text into "null" so the comparison still runs.
		return String.valueOf(shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
