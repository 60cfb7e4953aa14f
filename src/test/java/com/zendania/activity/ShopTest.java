/*
 * Covers the sticker shop flow in one test. It checks the shop page URL, built from the stub host
 * and the stored user's id and session key. It then checks that a zip passed to the WebView's
 * download listener is stored as an expression bar with its files unpacked, that
 * ShopManagerActivity deletes the bar after a CustomizedDialog confirms, and that the removed ids
 * go back to the shop, which tells the page through javascript. Each step depends on the one
 * before: the manager lists the bar just downloaded, and the second download starts from an empty
 * bar list.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zendania.Application;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.util.IOUtils;
import com.zendania.util.UserInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Test
	public void shopOpensForUserDownloadsBarAndManagerDeletesIt() throws Exception {
		StubServer server = new StubServer().start();
		Context ctx = Application.getContext();
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		UserInfoVO user = new UserInfoVO();
		user.userid = "u1";
		user.sessionkey = "sk1";
		UserInfoUtil.setUserInfo(ctx, user);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		WebView web = (WebView) shop.findViewById(R.id.shop_Web);
		String url = shadowOf(web).getLastLoadedUrl();
		// Passing url as the message shows the loaded address if the check fails.
		assertTrue(url, url.startsWith(server.baseUrl() + "/shop/?") && url.contains("userid=u1") && url.contains("sessionkey=sk1"));

		// The shop page's zip link: ShopActivity downloads it with ion, then unpacks and stores the bar.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Builds a zip in memory with one entry, 1.png, holding three bytes, which the stub then
		// serves as sticker s1.
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("1.png"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		server.addSticker("s1", zip.toByteArray());
		// Calling the listener directly stands for the page's link; the bar id s1 comes from the
		// file name s1.zip without its extension.
		shadowOf(web).getDownloadListener().onDownloadStart(server.baseUrl() + "/fs/stickers/s1.zip", "", "", "application/zip", 0);
		waitFor(() -> !DaoFactory.getExpressionBarDao().getExpressionBarList().isEmpty());
		assertEquals("s1", DaoFactory.getExpressionBarDao().getExpressionBarIds());
		assertTrue(new File(IOUtils.getStickerDir(), "s1/1.png").exists());
		// Once the bar is stored, the shop loads this javascript URL into the page.
		assertEquals("javascript:clickdown('100')", shadowOf(web).getLastLoadedUrl());

		shop.findViewById(R.id.top_layout_right_view).performClick();
		Intent toManager = shadowOf(shop).getNextStartedActivity();
		ShopManagerActivity manager = Robolectric.buildActivity(ShopManagerActivity.class, toManager).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.lvStickers);
		assertEquals(1, list.getAdapter().getCount());
		// The delete button only asks for confirmation; nothing is removed yet.
		list.getAdapter().getView(0, null, list).findViewById(R.id.shop_manager_item_delete).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(manager).getNextStartedActivityForResult();
		assertEquals(CustomizedDialog.class.getName(), ask.intent.getComponent().getClassName());
		// The confirmation's result carries the row position 0, which the manager removes from
		// both its list and the DAO.
		shadowOf(manager).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("operate_item_position", 0));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(DaoFactory.getExpressionBarDao().getExpressionBarList().isEmpty());

		manager.findViewById(R.id.top_layout_left_view).performClick();
		// Leaving the manager returns the removed ids under REMOVE_IDS, here s1.
		Intent removed = shadowOf(manager).getResultIntent();
		assertEquals("s1", removed.getStringExtra(ShopActivity.REMOVE_IDS));
		// Hands that result to the shop, which passes the ids to the page's deload.
		shadowOf(shop).receiveResult(toManager, Activity.RESULT_OK, removed);
		assertEquals("javascript:deload('s1')", shadowOf(web).getLastLoadedUrl());

		// A link whose name has no extension: the name is the bar's folder.
		server.addSticker("s2", zip.toByteArray());
		shadowOf(web).getDownloadListener().onDownloadStart(server.baseUrl() + "/fs/stickers/s2", "", "", "application/zip", 0);
		// The bar list is empty after the delete, so this waits for s2's bar alone.
		waitFor(() -> !DaoFactory.getExpressionBarDao().getExpressionBarList().isEmpty());
		// Stopped once the bar is stored, since the checks that follow read only the DAO and local
		// files.
		server.stop();
		assertEquals("s2", DaoFactory.getExpressionBarDao().getExpressionBarIds());
		assertTrue(new File(IOUtils.getStickerDir(), "s2/1.png").exists());
	}
}
