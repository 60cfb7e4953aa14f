/*
 * Checks the main screen end to end. It covers the contacts tab count, the two top buttons,
 * switching to the mass and me tabs, the profile card built from stored user info, and the
 * membership line refreshed from the StubServer on each resume. The StubServer starts per
 * instance, the test builds the service, and tearDown stops both.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.api.ZendaNiaService;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.uicompoent.fragment.MassFragment;
import com.zendania.uicompoent.fragment.MyHomeFragment;
import com.zendania.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WhisperMainActivityTest {
	private final Context ctx = Application.getContext();
	private final StubServer server = new StubServer().start();
	private ServiceController<ZendaNiaService> service;

	@After
	public void tearDown() {
		service.destroy();
		server.stop();
	}

	@Test
	public void hostsTheThreeTabsAndShowsTheProfile() throws Exception {
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		service = Robolectric.buildService(ZendaNiaService.class).create();
		// Installs the contacts that the tab count is taken from. The expected count below is 3.
		AddFriendActivityTest.Contacts.install();
		server.addUser("u1", "pw", "", "Alice");
		UserInfoVO user = new UserInfoVO();
		user.userid = "u1";
		user.nickname = "Alice";
		user.district = "China Beijing";
		UserInfoUtil.setUserInfo(ctx, user);
		// No screen of the app stores a birth date yet: it is put where UserInfoUtil reads it.
		SharedPreferences prefs = ctx.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		prefs.edit().putString("birth", "1990-03-25").commit();
		// The tab position is a static, so it is reset to the first tab before the screen is
		// built.
		GlobalVar.MAIN_TAB_POSITION = 0;

		ActivityController<WhisperMainActivity> controller = Robolectric.buildActivity(WhisperMainActivity.class).setup();
		WhisperMainActivity main = controller.get();
		TextView contactsTab = (TextView) main.findViewById(R.id.main_tab_contacts);
		// The label is the formatted count string with 3, compared once loading has finished.
		String count = main.getString(R.string.main_tab_contacts_count, 3);
		waitFor(() -> count.equals(contactsTab.getText().toString()));
		assertEquals(count, contactsTab.getText().toString());
		main.findViewById(R.id.top_layout_left_view).performClick();
		assertEquals(AddFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.top_layout_right_view).performClick();
		assertEquals(ApplicationSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.main_tab_mass).performClick();
		// The tab fragments appear only after the click's transaction runs, so the test waits for
		// each tag. Switching to tab2 leaves tab1 hidden rather than removed.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab1") instanceof MassFragment);
		main.findViewById(R.id.main_tab_me).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab2") instanceof MyHomeFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isHidden());
		// The address is shown with three trailing spaces. The stored birth date of 25 March
		// yields the aries sign.
		assertEquals("Alice|China Beijing   |" + main.getString(R.string.aries),
				text(main, R.id.user_name_card) + "|" + text(main, R.id.user_addressTV) + "|" + text(main, R.id.user_Constellationtv));
		// Each resume shows the stored grade and fetches it again: first none (the stand-in's
		// answer once that is in), then the grade the stand-in is given.
		waitFor(() -> prefs.contains("encstatus"));
		// 40 days is 86400000 × 40 = 3,456,000,000 ms, past the int range, hence the long literal.
		long expiry = System.currentTimeMillis() + 86400000L * 40;
		server.setGrade("u1", "gold2", expiry);
		controller.pause().resume();
		// This resume still shows the stored non-member text, while the fetch it starts stores the
		// new grade.
		assertEquals(main.getString(R.string.nonvip), text(main, R.id.credit_info));
		waitFor(() -> "gold2".equals(UserInfoUtil.getEncStatus(ctx)));
		controller.pause().resume();
		String member = text(main, R.id.credit_info);
		// The member line starts with the startenc and gold-membership strings joined by one
		// space. It must also contain the expiry formatted as yyyy-MM-dd in the default time zone.
		assertTrue(member, member.startsWith(main.getString(R.string.startenc) + " " + main.getString(R.string.goldmembership)));
		assertTrue(member, member.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date(expiry))));
	}

	private static String text(WhisperMainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
