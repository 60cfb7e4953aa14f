/*
 * Redeems coupon codes on RechargeActivity against a StubServer for user "u1". First an unknown
 * code gets a "not exist" toast. Then a code added to the server shows its product, and confirming
 * it shows gold VIP status with an expiry 12 months ahead. Last, a reply that arrives after its
 * screen was destroyed must still show the toast. The server is started inside try and stopped in
 * finally, so a failed assert does not leave it running.
 */
package com.zendania.uicompoent.fragment;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.activity.RechargeActivity;
import com.zendania.api.ZendaNiaService;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class rechargeExchangeCodeFragmentTest {

	@Test
	public void unknownCodeFailsAndAddedCodeIsRedeemed() throws Exception {
		StubServer server = new StubServer().start();
		try {
			// The override needs the started server's base URL and has to be in place before any
			// screen makes a request.
			ServerAddressManager.setHostOverride(Application.getContext(), server.baseUrl());
			server.addUser("u1", "pw", "", "me");
			UserInfoVO user = new UserInfoVO();
			user.userid = "u1";
			UserInfoUtil.setUserInfo(Application.getContext(), user);
			// Creates ZendaNiaService before the activity opens.
			Robolectric.buildService(ZendaNiaService.class).create();
			final RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
			EditText code = (EditText) activity.findViewById(R.id.exchange_code);

			code.setText("NO-SUCH-CODE");
			activity.findViewById(R.id.exchange_confirm).performClick();
			final String notExist = activity.getString(R.string.coupon_code_not_exist);
			// The toast comes from an asynchronous reply, so the test polls until the latest toast
			// text matches.
			waitFor(() -> notExist.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(notExist, ShadowToast.getTextOfLatestToast());

			// The 12 here matches the 12 months added to the expected expiry date below.
			server.addCard("GOLD-12", "gold2", 12);
			code.setText("GOLD-12");
			activity.findViewById(R.id.exchange_confirm).performClick();
			// product_type exists only once the code has been accepted, so a non-null view marks
			// the reply.
			waitFor(() -> activity.findViewById(R.id.product_type) != null);
			assertEquals(activity.getString(R.string.gold_vip), text(activity, R.id.product_type));

			activity.findViewById(R.id.exchange_button).performClick();
			waitFor(() -> activity.findViewById(R.id.user_status) != null);
			assertEquals(activity.getString(R.string.gold_vip), text(activity, R.id.user_status));
			Calendar expiry = Calendar.getInstance();
			expiry.add(Calendar.MONTH, 12);
			// The expected date is today plus 12 months in yyyy-MM-dd. For example, a run on
			// 2024-03-15 expects 2025-03-15.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()), text(activity, R.id.valid_date));

			// The answer comes after the user has left the screen: its toast still shows.
			ActivityController<RechargeActivity> left = Robolectric.buildActivity(RechargeActivity.class).setup();
			((EditText) left.get().findViewById(R.id.exchange_code)).setText("NO-SUCH-CODE");
			// Counting toasts, rather than comparing text, tells this toast apart from the
			// identical earlier one.
			int toasts = ShadowToast.shownToastCount();
			synchronized (server) { // the stand-in answers once the screen is destroyed
				left.get().findViewById(R.id.exchange_confirm).performClick();
				// Both the click and the destroy happen while the server's monitor is held, so the
				// request is sent before the destroy but answered after it.
				left.pause().stop().destroy();
			}
			// Waits for a toast newer than the count taken before the click.
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(notExist, ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}

	private static String text(RechargeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
