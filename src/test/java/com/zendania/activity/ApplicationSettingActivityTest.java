/*
 * Exercises the settings screen against a stub server: stranger mode and bound-phone display,
 * clearing the image cache and chat records through confirm dialogs, contact sync with and without
 * a network, the about, terms, help and version pages, and the update prompt. Each test arranges
 * the stored data it needs before open builds a fresh screen, because the screen reads that data
 * when it is created. Only tests that talk to the server point the app at it with setHostOverride.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.UserInfoUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingActivityTest {
	private final Context ctx = Application.getContext();
	/**
	 * JUnit makes a new instance per test, so each test gets its own running server, which
	 * tearDown stops.
	 */
	private final StubServer server = new StubServer().start();

	@After
	public void tearDown() {
		server.stop();
	}

	private static ApplicationSettingActivity open() {
		return Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
	}

	private static String text(ApplicationSettingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void strangerModePersistsAndBoundNumberShows() {
		UserInfoUtil.setTelNum(ctx, "13800000000");
		ApplicationSettingActivity first = open();
		// The label is the bound-phone text followed by the number.
		assertEquals(first.getString(R.string.already_bind_phone) + "13800000000", text(first, R.id.bind_tel));
		first.findViewById(R.id.Stranger_switch).performClick();
		// One click turns stranger mode on and stores it.
		assertTrue(UserInfoUtil.getStrangerModeState());

		// "00000" is what getTelNum returns when no phone is bound, so the screen offers binding
		// instead.
		UserInfoUtil.setTelNum(ctx, "00000");
		ApplicationSettingActivity second = open();
		// A new screen shows the stored switch state.
		assertTrue(((CompoundButton) second.findViewById(R.id.Stranger_switch)).isChecked());
		assertEquals(second.getString(R.string.bind_tel), text(second, R.id.bind_tel));
		second.findViewById(R.id.bind_phone).performClick();
		assertEquals(NoBoundPhoneShowActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearCacheAndChatRecords() throws Exception {
		MsgItem record = new MsgItem();
		record.recipienttUId = "u2";
		// A chat record with u2 gives a conversation to delete later.
		DaoFactory.getChatRecordDao().insertCharRecord(record);
		File cached = new File(IOUtils.getImageLoaderCacheDir(), "cached-image");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 2048 bytes in the image loader's cache keep the size label off "0KB".
			out.write(new byte[2048]);
		}
		ApplicationSettingActivity a = open();
		assertNotEquals("0KB", text(a, R.id.tv_clean_cache_number));
		a.findViewById(R.id.clean_cache_linlayout).performClick();
		// The cache is only cleared after the dialog's confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		waitFor(() -> "0KB".equals(text(a, R.id.tv_clean_cache_number)));
		assertEquals("0KB", text(a, R.id.tv_clean_cache_number));
		assertFalse(cached.exists());

		a.findViewById(R.id.chat_record_linlayout).performClick();
		// Cancel keeps the record, so the conversation id is still found.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
		assertNotEquals(-1, DaoFactory.getChatRecordDao().getConversationIdByFriendId("u2"));
		a.findViewById(R.id.chat_record_linlayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		// Confirm removes it, and the lookup returns -1.
		assertEquals(-1, DaoFactory.getChatRecordDao().getConversationIdByFriendId("u2"));
	}

	@Test
	public void syncContactsSavesTheUsersWithTheirNumbers() throws Exception {
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		AddFriendActivityTest.Contacts.install();
		// u1 is the signed-in user; Ann and Bob match two phone contacts whose numbers carry
		// spaces and dashes, Dan matches no contact, and Carl's number has no server user.
		server.addUser("u1", "pw", "13800000009", "me");
		server.addUser("u2", "pw", "13800000001", "Ann");
		server.addUser("u3", "pw", "13800000002", "Bob");
		server.addUser("u4", "pw", "13700000000", "Dan");
		UserInfoVO user = new UserInfoVO();
		user.userid = "u1";
		// Only userid is set, so the sync runs as u1.
		UserInfoUtil.setUserInfo(ctx, user);
		ApplicationSettingActivity a = open();

		// Offline: the hint shows and nothing is sent.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.synchronization_mobile_linlayout).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.network_error_hint_friend_layout).getVisibility());
		assertNull(server.lastRequest("syncContacts"));

		// Putting the saved info back restores the network.
		shadowOf(cm).setActiveNetworkInfo(online);
		a.findViewById(R.id.synchronization_mobile_linlayout).performClick();
		View done = a.findViewById(R.id.application_setting_sync_success);
		// The sync finishes some time after the click, so the test waits for the success mark.
		waitFor(() -> done.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, done.getVisibility());
		assertEquals("Ann", DaoFactory.getFriendDao().getFriendInfo("u2").nickname);
		assertEquals("13800000002", DaoFactory.getFriendDao().getFriendInfo("u3").tel);
		// Dan is a server user but not a contact, so he isn't saved.
		assertNull(DaoFactory.getFriendDao().getFriendInfo("u4"));
	}

	@Test
	public void aboutTermsHelpAndCheckVersionPagesOpen() {
		ApplicationSettingActivity a = open();
		a.findViewById(R.id.app_setting_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The help row on the about page opens the terms page.
		about.findViewById(R.id.AboutRelaHelp).performClick();
		TermActivity term = Robolectric.buildActivity(TermActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		// Only the end of the URL is checked.
		assertTrue(shadowOf((WebView) term.findViewById(R.id.term_view)).getLastLoadedUrl().endsWith("/term_en.htm"));
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("file:///android_asset/test.htm", shadowOf((WebView) help.findViewById(R.id.help_view)).getLastLoadedUrl());
		CheckVersonActivity check = Robolectric.buildActivity(CheckVersonActivity.class).setup().get();
		check.findViewById(R.id.know).performClick();
		// The know button closes the version page.
		assertTrue(check.isFinishing());
	}

	@Test
	public void checkVersionOffersOnlyANewerRelease() throws Exception {
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		ApplicationSettingActivity a = open();
		a.findViewById(R.id.check_version_linlayout).performClick();
		// With no newer release on the stub, the version page opens instead of an update prompt.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(CheckVersonActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		String url = server.baseUrl() + "/fs/files/app.apk";
		// One above the installed version code counts as newer.
		server.setLatestRelease(AppInfoUtil.getAppVersionCode(ctx) + 1, "<b>2.0</b>", url, 1);
		a.findViewById(R.id.check_version_linlayout).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is hidden; only the update choice shows.
		assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the posted click work before the started intent is read; its data must be
		// the apk URL.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
	}
}
