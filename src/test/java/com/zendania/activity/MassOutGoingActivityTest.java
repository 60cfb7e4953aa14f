/*
 * Runs the group call end to end under Robolectric, using the app's service, the SIP core reached
 * through MOTTManager, and a StubServer. The main test picks two friends and then checks the
 * conferenceCall request, the chat messages sent to each friend's SIP address, the grid of names,
 * and the single outgoing call. The other tests cover reopening without dialling again, how error
 * reasons map to status text, that a destroyed screen stops updating, and that failed avatar loads
 * still fill every cell. Results come from background threads and are posted to the main looper,
 * so await polls and idles instead of idling once.
 */
package com.zendania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.api.ZendaNiaService;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The group call: picked in the friends list (type 4), set up on the server stand-in, announced to
 * the friends through the SIP core stand-in's chat, then the conference screen dials in.
 */
@RunWith(RobolectricTestRunner.class)
public class MassOutGoingActivityTest {

	private final Context ctx = Application.getContext();
	/**
	 * Not started at construction; the tests that need it start it themselves, and tearDown stops
	 * it only when service was set.
	 */
	private final StubServer server = new StubServer();
	/**
	 * Assigned only by tests that start the server, which is why tearDown uses it as the sign that
	 * both need shutting down.
	 */
	private ServiceController<ZendaNiaService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
			server.stop();
		}
	}

	@Test
	public void groupCallInvitesFriendsAndDialsConference() throws Exception {
		server.start();
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		UserInfoVO me = new UserInfoVO();
		me.userid = "me1";
		UserInfoUtil.setUserInfo(ctx, me);
		UserInfoUtil.setUserName(ctx, "Me");
		server.addUser("me1", "pw", "", "Me");
		service = Robolectric.buildService(ZendaNiaService.class).create();
		DaoFactory.getFriendDao().saveFriend(friend("f1", "Ann", "a.example"));
		DaoFactory.getFriendDao().saveFriend(friend("f2", "Ben", "b.example"));

		FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class,
				new Intent(ctx, FriendsListActivity.class).putExtra("type", 4)).create().get();
		ListView lv = (ListView) list.findViewById(R.id.lvFriend);
		await(() -> lv.getAdapter().getCount() == 2);
		// Clicking positions 0 and 1 selects both friends; the list's click handler needs no row
		// view.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		list.findViewById(R.id.rlGroupcalling).performClick();
		// The next screen starts only after the conferenceCall request, so waiting for it means
		// the request can be read.
		await(() -> shadowOf(list).peekNextStartedActivity() != null);

		Map<String, String> req = server.lastRequest("conferencecall/rpc/conferenceCall");
		// Ids and domains are parallel comma lists: if ids come back as f2,f1, the domains must be
		// b.example,a.example, checked here index by index.
		List<String> ids = Arrays.asList(req.get("calleeids").split(","));
		String[] domains = req.get("calleedomains").split(",");
		assertEquals(new HashSet<String>(Arrays.asList("f1", "f2")), new HashSet<String>(ids));
		for (int i = 0; i < 2; i++) {
			assertEquals(ids.get(i).equals("f1") ? "a.example" : "b.example", domains[i]);
		}
		// Types 6 (conference number) and 5 (card) to each friend.
		await(() -> lc().getSentChatMessages().size() == 4);
		// Each friend gets two messages, so each peer appears twice; removeAll drops every copy,
		// and an empty list means no message went anywhere else.
		List<String> peers = new ArrayList<String>();
		for (LinphoneChatMessage m : lc().getSentChatMessages()) {
			peers.add(m.getPeer());
		}
		peers.removeAll(Arrays.asList("sip:f1@a.example", "sip:f2@b.example"));
		assertTrue(peers.isEmpty());

		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(MassOutGoingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(new HashSet<String>(ids), new HashSet<String>(next.getStringArrayListExtra(MassOutGoingActivity.KEY_USER_IDS)));
		MassOutGoingActivity mass = Robolectric.buildActivity(MassOutGoingActivity.class, next).create().get();
		GridView grid = (GridView) mass.findViewById(R.id.gridView1);
		HashSet<String> shown = new HashSet<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.user_name)).getText().toString());
		}
		// The grid holds the two friends plus the user's own name, set earlier by setUserName.
		assertEquals(new HashSet<String>(Arrays.asList("Ann", "Ben", "Me")), shown);
		await(() -> lc().getCalls().length == 1);
		// The only call goes to the user's own id at the conference host, not to any friend.
		assertEquals("sip:me1@conf.sip.example:443", lc().getCalls()[0].getRemoteAddress().asStringUriOnly());
	}

	@Test
	public void notificationReopensTheScreenWithoutDialingAgain() throws Exception {
		startService();
		MassOutGoingActivity mass = Robolectric.buildActivity(MassOutGoingActivity.class,
				new Intent(ctx, MassOutGoingActivity.class).putExtra("isCalling", true)).create().get();
		assertEquals(1, ((GridView) mass.findViewById(R.id.gridView1)).getAdapter().getCount());
		// Idling and then sleeping gives any background dialling time to show up before the test
		// checks that there is none.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		assertEquals(0, lc().getCalls().length);
	}

	@Test
	public void endReasonsAndClosedScreen() throws Exception {
		startService();
		ActivityController<MassOutGoingActivity> controller = Robolectric.buildActivity(MassOutGoingActivity.class,
				new Intent(ctx, MassOutGoingActivity.class).putStringArrayListExtra(MassOutGoingActivity.KEY_USER_IDS, new ArrayList<String>())).create();
		MassOutGoingActivity mass = controller.get();
		await(() -> lc().getCalls().length == 1);
		// The call is placed on the app's one background thread: once a later task has run there,
		// the core's reports of that call are posted, and idling shows them before the far end plays.
		CountDownLatch placed = new CountDownLatch(1);
		Application.getInstance().runInBackground(placed::countDown);
		assertTrue(placed.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		TextView status = (TextView) mass.findViewById(R.id.current_statu);
		// onStatusChange is called directly: the reason "Busy Everywhere" gives the busy text, and
		// any other reason, such as an empty one, gives the offline text.
		mass.onStatusChange(null, LinphoneCall.State.Error, "Busy Everywhere");
		assertEquals(mass.getString(R.string.msg_user_busy), status.getText().toString());
		mass.onStatusChange(null, LinphoneCall.State.Error, "");
		assertEquals(mass.getString(R.string.msg_user_offline), status.getText().toString());
		// Once closed, the screen no longer follows the core.
		controller.destroy();
		// Accepting the call on the core would change the status if the screen still listened, so
		// the unchanged offline text shows it no longer does.
		lc().remoteAccept(lc().getCalls()[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mass.getString(R.string.msg_user_offline), status.getText().toString());
	}

	@Test
	public void failedAvatarsFallBackInTheirOwnCells() throws Exception {
		// Both cells share a URL that cannot be loaded, so each must show its own fallback image.
		String missing = "http://127.0.0.1:1/none.png";
		Gridadapter cells = new Gridadapter(ctx, new ArrayList<String>(Arrays.asList("Ann", "Ben")),
				new ArrayList<String>(Arrays.asList(missing, missing)));
		// Each cell is built separately with no parent, so each ImageView has to get a drawable of
		// its own.
		ImageView first = (ImageView) cells.getView(0, null, null).findViewById(R.id.user_header);
		ImageView second = (ImageView) cells.getView(1, null, null).findViewById(R.id.user_header);
		await(() -> first.getDrawable() != null && second.getDrawable() != null);
	}

	private void startService() {
		server.start();
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		service = Robolectric.buildService(ZendaNiaService.class).create();
	}

	private static FriendVO friend(String id, String nickname, String domain) {
		FriendVO vo = new FriendVO();
		vo.userid = id;
		vo.nickname = nickname;
		vo.sipdomain = domain;
		return vo;
	}

	private static LinphoneCore lc() {
		return MOTTManager.getLc();
	}

	/** Runs the main looper until the condition holds (background work included), 5 s at most. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Up to 100 rounds of a 50 ms sleep plus an idle make the 5 s limit; the final assert
		// fails the test if the condition still does not hold.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
