/*
 * Checks two password screens. MakeLogPasswordActivity checks the entries locally and then changes
 * the login password on the stub server. MakeLogPassword2Activity, reached from
 * ApplicationSettingActivity, stores a code under "zencode" in the userinfo preferences without
 * any server call. Both screens use the same three edit fields and the same top-right submit view,
 * which submit fills and clicks. Each outcome is reported by a toast, read back through
 * ShadowToast.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.zendania.Application;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.util.UserInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MakeLogPasswordActivityTest {
	private final Context ctx = Application.getContext();
	private final StubServer server = new StubServer().start();

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each call overwrites all three fields before clicking, so nothing left over from an earlier
	 * call affects the next submit.
	 */
	private static void submit(Activity a, String now, String first, String again) {
		((EditText) a.findViewById(R.id.now_password_edit)).setText(now);
		((EditText) a.findViewById(R.id.new_password_edit)).setText(first);
		((EditText) a.findViewById(R.id.confirm_password_edit)).setText(again);
		a.findViewById(R.id.whisper_mainactivity_top_right_tv).performClick();
	}

	@Test
	public void changesPasswordWithTheRightOldOneAndMatchingNewOnes() throws Exception {
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		server.addUser("u1", "old-pass", "", "me");
		UserInfoVO user = new UserInfoVO();
		user.userid = "u1";
		UserInfoUtil.setUserInfo(ctx, user);
		MakeLogPasswordActivity a = Robolectric.buildActivity(MakeLogPasswordActivity.class).setup().get();

		// New entries that differ are refused on the device: the toast shows, and no alterPassword
		// request reaches the server.
		submit(a, "old-pass", "new-pass1", "new-pass2");
		assertEquals(ctx.getString(R.string.againPassNo), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("alterPassword"));

		// A wrong old password passes the local check but fails on the server; that toast arrives
		// asynchronously and the screen stays open.
		submit(a, "wrong", "new-pass1", "new-pass1");
		waitFor(() -> ctx.getString(R.string.setting_faile).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ctx.getString(R.string.setting_faile), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		submit(a, "old-pass", "new-pass1", "new-pass1");
		// Success finishes the screen, and the server receives the new password under newpassword.
		waitFor(() -> a.isFinishing());
		assertEquals(ctx.getString(R.string.setting_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("new-pass1", server.lastRequest("alterPassword").get("newpassword"));
	}

	@Test
	public void settingsStoreTheZencodeOnlyWhenBothEntriesMatch() {
		ApplicationSettingActivity settings = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_privacy_linlayout2).performClick();
		MakeLogPassword2Activity a = Robolectric.buildActivity(MakeLogPassword2Activity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		SharedPreferences prefs = ctx.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Entries that differ, such as 123456 and 123457, store nothing and keep the screen open.
		submit(a, "", "123456", "123457");
		assertEquals(ctx.getString(R.string.againPassNo), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("zencode") || a.isFinishing());
		// A 13-character code is accepted and stored exactly as typed.
		submit(a, "", "0123456789012", "0123456789012");
		assertTrue(a.isFinishing());
		assertEquals("0123456789012", prefs.getString("zencode", null));
		// Two empty entries count as matching and store an empty string instead of removing the
		// key.
		submit(a, "", "", "");
		assertEquals("", prefs.getString("zencode", null));
	}
}
