/*
 * Drives the sign-up and login-entry flows end to end under Robolectric, against a StubServer that
 * each test instance starts and tearDown stops. Activities are chained by hand: a click records
 * the next intent on the shadow, the test builds that activity from it, and results are handed
 * back with receiveResult, innermost screen first. The service controller is filled only when the
 * test has to build a service the app started itself. pickAvatar is shared by both sign-up tests
 * so that each one submits a real picture.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.api.ZendaNiaService;
import com.zendania.dataprovider.CountryLocationInfo;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.util.UserInfoUtil;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up from the start screen: profile (nickname, gender, area with a province, avatar from the
 * album) → user created on the stand-in, stored and logged in, SIP account registered, main screen.
 * LEGACY graphics: under NATIVE, BitmapFactory.decodeFile (the avatar upload) needs java.io opened on JDK 17.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SignUpTest {
	private final Context ctx = Application.getContext();
	/**
	 * Started at construction, so every test method gets its own server, and tearDown always stops
	 * it.
	 */
	private final StubServer server = new StubServer().start();
	/**
	 * Stays null unless the sign-up test builds the service the app started, which is why tearDown
	 * checks for null.
	 */
	private ServiceController<ZendaNiaService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	@Test
	public void signUpCreatesUserAndOpensMainScreen() throws Exception {
		// The app must point at the StubServer before any screen issues a request.
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
		begin.findViewById(R.id.begin_sign_up).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(begin).getNextStartedActivity()).setup().get();

		// Nothing typed, no avatar: refused before any request.
		setting.findViewById(R.id.top_layout_right_view).performClick();
		assertEquals(setting.getString(R.string.msg_username_empty), ShadowToast.getTextOfLatestToast());
		// The empty-name check refuses the form before anything is sent, so no registerUserInfo
		// request is recorded.
		assertNull(server.lastRequest("registerUserInfo"));

		((EditText) setting.findViewById(R.id.Setting_user_name)).setText("Alice");
		((RadioButton) setting.findViewById(R.id.female_btn)).setChecked(true);

		// Area: AreaActivity in settings mode, a country with provinces, its second province.
		setting.findViewById(R.id.setting_user_area_layout).performClick();
		IntentForResult toArea = shadowOf(setting).getNextStartedActivityForResult();
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class, toArea.intent).setup().get();
		ListView countries = (ListView) area.findViewById(R.id.area_listView);
		// Walks the country list to the first country with at least two provinces, because
		// province index 1 is clicked below.
		int pos = 0;
		while (((CountryLocationInfo.Country) countries.getItemAtPosition(pos)).getProvinces() == null
				|| ((CountryLocationInfo.Country) countries.getItemAtPosition(pos)).getProvinces().size() < 2) {
			pos++;
		}
		CountryLocationInfo.Country country = (CountryLocationInfo.Country) countries.getItemAtPosition(pos);
		shadowOf(countries).performItemClick(pos);
		IntentForResult toProvince = shadowOf(area).getNextStartedActivityForResult();
		AreaPrivonceActivity province = Robolectric.buildActivity(AreaPrivonceActivity.class, toProvince.intent).setup().get();
		shadowOf((ListView) province.findViewById(R.id.area_privonce_list)).performItemClick(1);
		// Results go back innermost first: the province result to the area screen, then the area
		// result to the settings screen. The area screen's result only exists after it has
		// received the province.
		shadowOf(area).receiveResult(toProvince.intent, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
		shadowOf(setting).receiveResult(toArea.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		// The expected district is the country name, one space, then the second province name.
		// Both the area label and the sent form must carry it.
		String district = country.getCountryname() + " " + country.getProvinces().get(1).getProvincename();
		assertEquals(district, ((TextView) setting.findViewById(R.id.personal_center_area)).getText().toString());

		pickAvatar(setting);
		// Read before the click. If the service already runs, the app will not start another, and
		// the test must not build one.
		boolean serviceWasReady = ZendaNiaService.isReady();
		setting.findViewById(R.id.top_layout_right_view).performClick();
		// Finishing the settings screen marks the end of the asynchronous upload and registration,
		// so the sent form can be read after this.
		waitFor(() -> setting.isFinishing());
		assertEquals(WhisperMainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> sent = server.lastRequest("registerUserInfo");
		assertEquals("Alice", sent.get("nickname"));
		// Choosing the female button is sent as sex "2".
		assertEquals("2", sent.get("sex"));
		assertEquals(district, sent.get("district"));
		// The one picked 64×64 picture leads to three uploads on the server.
		assertEquals(3, server.uploads().size());
		assertFalse(sent.get("avatar").isEmpty());
		String uid = UserInfoUtil.getUserId(ctx);
		assertFalse(uid.isEmpty());
		assertTrue(UserInfoUtil.isLogin(ctx));
		// The stored name, sex and district are joined with "|" so that one assertion checks all
		// three.
		assertEquals("Alice|2|" + district, UserInfoUtil.getUserName(ctx) + "|" + UserInfoUtil.getUserSex(ctx) + "|" + UserInfoUtil.getDistrict(ctx));

		if (!serviceWasReady) {
			// Login starts the service asynchronously. The test waits for that start request and
			// builds the service from it, so tearDown can destroy it.
			waitFor(() -> shadowOf(Application.getInstance()).peekNextStartedService() != null);
			service = Robolectric.buildService(ZendaNiaService.class,
					shadowOf(Application.getInstance()).getNextStartedService()).create();
		}
		// SIP registration is complete once the core reports an identity that starts with
		// sip:<uid>@. String.valueOf keeps the poll from throwing while the identity is still
		// null.
		waitFor(() -> MOTTManager.isInstanciated() && String.valueOf(MOTTManager.getLc().getRegisteredIdentity()).startsWith("sip:" + uid + "@"));
		assertTrue(MOTTManager.getLc().getRegisteredIdentity().startsWith("sip:" + uid + "@"));
	}

	@Test
	public void failedAvatarUploadGoesOnToRegistration() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((EditText) setting.findViewById(R.id.Setting_user_name)).setText("Alice");
		pickAvatar(setting);
		// Port 1 on localhost refuses connections, so the avatar upload fails. The test expects
		// registration to be attempted anyway and to fail with its error toast.
		ServerAddressManager.setHostOverride(ctx, "http://127.0.0.1:1");
		setting.findViewById(R.id.top_layout_right_view).performClick();
		waitFor(() -> setting.getString(R.string.msg_register_userinfo_err).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(setting.getString(R.string.msg_register_userinfo_err), ShadowToast.getTextOfLatestToast());
		// After the failure the loading view is back to GONE, so the screen is usable again.
		assertEquals(View.GONE, setting.findViewById(R.id.loading_view).getVisibility());
	}

	/** Avatar: MyDialog → album; the picker writes its picture into the file it was given. */
	private static void pickAvatar(SettingActivity setting) throws Exception {
		// The avatar area opens MyDialog. Choosing the album finishes the dialog, and the settings
		// screen then starts the picker for a result.
		setting.findViewById(R.id.edit_pic_container).performClick();
		MyDialog chooser = Robolectric.buildActivity(MyDialog.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		chooser.findViewById(R.id.my_dialog_album).performClick();
		assertTrue(chooser.isFinishing());
		IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
		// The picker is told to write into the EXTRA_OUTPUT file. The test writes a 64×64 PNG
		// there itself and reports RESULT_OK with an empty intent, because the picture travels
		// through the file.
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void loginEntryOpensRegisterInItsTwoModes() {
		BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
		begin.findViewById(R.id.begin_log_in).performClick();
		Intent toQuestion = shadowOf(begin).getNextStartedActivity();
		assertEquals(LoginQuestionActivity.class.getName(), toQuestion.getComponent().getClassName());
		// Each pass rebuilds the question screen from the same intent, clicks one choice and
		// records the two extras as retrievePass|phonelogin. A missing extra prints as null.
		String[] modes = new String[2];
		int[] choices = { R.id.textDia, R.id.textTel };
		for (int i = 0; i < 2; i++) {
			LoginQuestionActivity question = Robolectric.buildActivity(LoginQuestionActivity.class, toQuestion).setup().get();
			question.findViewById(choices[i]).performClick();
			assertTrue(question.isFinishing());
			Intent next = shadowOf(question).getNextStartedActivity();
			assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
			modes[i] = next.getStringExtra("retrievePass") + "|" + next.getStringExtra("phonelogin");
			// The register screen must stay open in both modes.
			assertFalse(Robolectric.buildActivity(RegisterActivity.class, next).setup().get().isFinishing());
		}
		// The textDia choice sets only retrievePass, to the title string. The textTel choice sets
		// only phonelogin.
		assertEquals(ctx.getString(R.string.title_retrievePass) + "|null", modes[0]);
		assertEquals("null|phonelogin", modes[1]);
	}
}
