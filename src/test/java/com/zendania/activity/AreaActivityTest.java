/*
 * Drives the area picker screens under Robolectric against a local StubServer and checks where a
 * chosen country or province ends up. The first test points ServerAddressManager at the stub and
 * stores a logged-in user before it builds any screen, because saving posts updateUserInfo for
 * that user. The later steps of that test compare against the district stored by the earlier ones,
 * so their order matters. The second test checks the country selector on its own and makes no
 * server call.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.zendania.Application;
import com.zendania.dataprovider.CountryLocationInfo;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.UserInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaActivityTest {
	private final Context ctx = Application.getContext();
	/**
	 * Started as each test instance is built, so every test method gets its own stub; tearDown
	 * stops it.
	 */
	private final StubServer server = new StubServer().start();

	@After
	public void tearDown() {
		server.stop();
	}

	/** Clicks the first country with fewer (or more) than two provinces; returns its name. */
	private static String pick(Activity area, boolean withProvinces) {
		ListView list = (ListView) area.findViewById(R.id.area_listView);
		// The loop has no upper bound, so each caller relies on the list holding at least one
		// country of the wanted kind.
		for (int i = 0;; i++) {
			CountryLocationInfo.Country c = (CountryLocationInfo.Country) list.getItemAtPosition(i);
			// A null province list counts as fewer than two, and so does a list of one (1 > 1 is
			// false), so both match when withProvinces is false.
			if ((c.getProvinces() != null && c.getProvinces().size() > 1) == withProvinces) {
				shadowOf(list).performItemClick(i);
				return c.getCountryname();
			}
		}
	}

	@Test
	public void pickedAreaIsSavedOrReturnedInSettingsMode() throws Exception {
		// Must run before any screen is built so that saves reach the stub, where lastRequest can
		// read them.
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		server.addUser("u1", "pw", "", "me");
		UserInfoVO user = new UserInfoVO();
		user.userid = "u1";
		UserInfoUtil.setUserInfo(ctx, user);

		// Offline: the hint shows and nothing is saved.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network can be restored once the offline step ends; a null active
		// network is what the screen sees as offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		AreaActivity offline = Robolectric.buildActivity(AreaActivity.class).setup().get();
		pick(offline, false);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.network_error_hint_friend_layout).getVisibility());
		assertNull(server.lastRequest("rest/3.3/user/updateUserInfo"));
		shadowOf(cm).setActiveNetworkInfo(online);

		// A country without provinces is saved on the server and locally.
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class).setup().get();
		String country = pick(area, false);
		// The save completes asynchronously, so the test waits for the screen to finish before it
		// reads the request and the stored district.
		waitFor(() -> area.isFinishing());
		assertEquals(country, server.lastRequest("rest/3.3/user/updateUserInfo").get("district"));
		assertEquals(country, UserInfoUtil.getDistrict(ctx));

		// A country with provinces: the province screen saves "country province".
		AreaActivity withProvinces = Robolectric.buildActivity(AreaActivity.class).setup().get();
		String name = pick(withProvinces, true);
		// A country with several provinces starts AreaPrivonceActivity instead of saving, and that
		// Intent is replayed so the province screen gets what the first screen passed.
		Intent next = shadowOf(withProvinces).getNextStartedActivity();
		AreaPrivonceActivity province = Robolectric.buildActivity(AreaPrivonceActivity.class, next).setup().get();
		ListView provinces = (ListView) province.findViewById(R.id.area_privonce_list);
		// Country and province are joined with one space: a country X with first province Y gives
		// "X Y".
		String district = name + " " + provinces.getItemAtPosition(0);
		shadowOf(provinces).performItemClick(0);
		waitFor(() -> province.isFinishing());
		assertEquals(district, UserInfoUtil.getDistrict(ctx));

		// Settings mode returns the pick and saves nothing.
		Intent settings = new Intent(ctx, AreaActivity.class).putExtra("isFromSettingActivity", true);
		AreaActivity forSettings = Robolectric.buildActivity(AreaActivity.class, settings).setup().get();
		country = pick(forSettings, false);
		assertEquals(Activity.RESULT_OK, shadowOf(forSettings).getResultCode());
		assertEquals(country, shadowOf(forSettings).getResultIntent().getStringExtra("setting_city"));
		// The district is still the one from the province step, which shows that settings mode
		// saved nothing locally.
		assertEquals(district, UserInfoUtil.getDistrict(ctx));
	}

	@Test
	public void countrySelectReturnsThePickedIndex() {
		// Row 2 is preselected, and the click on row 3 then shows that the result carries the new
		// index rather than the old one.
		Intent in = new Intent(ctx, CountrySelectActivity.class).putExtra("key_curr_country_index", 2);
		CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class, in).setup().get();
		ListView list = (ListView) select.findViewById(R.id.select_country);
		assertEquals(2, list.getCheckedItemPosition());
		// The list rows follow the order of AppInfoUtil.getCountryInfos, compared here through
		// their toString.
		assertEquals(AppInfoUtil.getCountryInfos(ctx).get(3).toString(), list.getItemAtPosition(3).toString());
		shadowOf(list).performItemClick(3);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(3, shadowOf(select).getResultIntent().getIntExtra("key_curr_country_index", -1));
	}
}
