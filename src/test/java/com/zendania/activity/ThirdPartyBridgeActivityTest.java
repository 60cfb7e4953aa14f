/*
 * Checks the bridge activity that other apps reach by action. BIND_USER while logged out sends the
 * user to startup. BIND_USER while logged in opens the bind screen, which asks the StubServer to
 * bind and broadcasts the result. CALL for the bound app user then opens the outgoing call screen.
 * The same request intent is reused, and the bind status stored in the second step is what the
 * CALL step depends on.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zendania.Application;
import com.zendania.api.ZendaNiaService;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.util.UserInfoUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBridgeActivityTest {

	@Test
	public void bindUserNeedsLoginAndBindsThenCallOpensCallScreen() throws Exception {
		Intent request = new Intent("com.hottalk.BIND_USER").putExtra("appuserid", "app-7");
		ThirdPartyBridgeActivity bridge = Robolectric.buildActivity(ThirdPartyBridgeActivity.class, request).setup().get();
		// No login is stored yet, so the bridge routes to startup before any server is needed.
		assertEquals(StartupActivity.class.getName(), shadowOf(bridge).getNextStartedActivity().getComponent().getClassName());

		StubServer server = new StubServer().start();
		try {
			Context ctx = Application.getContext();
			ServerAddressManager.setHostOverride(ctx, server.baseUrl());
			server.addUser("u1", "pw", "", "me");
			UserInfoVO user = new UserInfoVO();
			user.userid = "u1";
			UserInfoUtil.setUserInfo(ctx, user);
			// Only the user id is stored, matching the user added to the server. The login flag
			// makes the next launch take the bind path.
			UserInfoUtil.setLogin(ctx, true);
			bridge = Robolectric.buildActivity(ThirdPartyBridgeActivity.class, request).setup().get();
			Intent bind = shadowOf(bridge).getNextStartedActivity();
			assertEquals(ThirdpartAppBindStuffActivity.class.getName(), bind.getComponent().getClassName());
			Robolectric.buildActivity(ThirdpartAppBindStuffActivity.class, bind).setup();
			final List<Intent> sent = shadowOf(Application.getInstance()).getBroadcastIntents();
			// The bind finishes asynchronously, so the test polls until some broadcast is recorded
			// and then checks the latest one.
			waitFor(() -> !sent.isEmpty());
			assertEquals("com.hottalk.action.BIND_STATUS", sent.get(sent.size() - 1).getAction());
			assertTrue(sent.get(sent.size() - 1).getBooleanExtra("bind_status", false));
			// The app user id from the request extra is what the server receives.
			assertEquals("app-7", server.lastRequest("bindThirdPartUser").get("appuserid"));
			assertTrue(UserInfoUtil.getThirdPartAppBindStatus(ctx, "app-7"));

			// CALL for the bound app user, with the service running, opens the call screen for the target.
			ServiceController<ZendaNiaService> service = Robolectric.buildService(ZendaNiaService.class).create();
			// CALL needs the service running. It is destroyed right after setup because only the
			// started intent is checked.
			bridge = Robolectric.buildActivity(ThirdPartyBridgeActivity.class,
					new Intent("com.hottalk.CALL").putExtra("appuserid", "app-7").putExtra("userid", "bob")).setup().get();
			service.destroy();
			Intent call = shadowOf(bridge).getNextStartedActivity();
			assertEquals(VoipOutGoingActivity.class.getName(), call.getComponent().getClassName());
			// The userid extra becomes the call screen's KEY_UIDS target.
			assertEquals("bob", call.getStringExtra(VoipOutGoingActivity.KEY_UIDS));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server running.
			server.stop();
		}
	}
}
