/*
 * Checks the bound-phone screen: the number it shows, unbinding through a CustomizedDialog, and a
 * forwarding switch that dials codes with ACTION_CALL and keeps its on/off state per user id. The
 * dialog runs as an activity started for result, so unbind builds it from the started Intent and
 * hands its answer back with receiveResult. openAs and toggle share the screen field, so toggle
 * always acts on the screen opened last.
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
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BoundPhoneShowActivityTest {
	private final Context ctx = Application.getContext();
	private final StubServer server = new StubServer().start();

	@After
	public void tearDown() {
		server.stop();
	}

	/** Asks to unbind and answers the CustomizedDialog with its positive or negative button. */
	private static void unbind(BoundPhoneShowActivity screen, boolean confirm) {
		screen.findViewById(R.id.unbundling_button).performClick();
		// The button does not unbind on its own; it opens the confirmation dialog for result.
		IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
		CustomizedDialog dialog = Robolectric.buildActivity(CustomizedDialog.class, ask.intent).setup().get();
		assertEquals(screen.getString(R.string.unbind_phone_number_point),
				((TextView) dialog.findViewById(R.id.customized_dialog_content)).getText().toString());
		dialog.findViewById(confirm ? R.id.customized_dialog_positive : R.id.customized_dialog_negative).performClick();
		assertEquals(confirm ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		// Passes the dialog's code and data to the screen as a return would; without this the
		// screen never sees the answer.
		shadowOf(screen).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void unbindOnlyAfterConfirmation() throws Exception {
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		server.addUser("u1", "pw", "13800000000", "me");
		UserInfoVO user = new UserInfoVO();
		user.userid = "u1";
		UserInfoUtil.setUserInfo(ctx, user);
		// The country code and the number are stored separately, and the label joins them as "+"
		// then the code then the number.
		UserInfoUtil.setcountrycode(ctx, "86");
		UserInfoUtil.setTelNum(ctx, "13800000000");

		BoundPhoneShowActivity screen = Robolectric.buildActivity(BoundPhoneShowActivity.class).setup().get();
		assertEquals(screen.getString(R.string.bound_phone_number) + "+8613800000000",
				((TextView) screen.findViewById(R.id.bind_phone_textview)).getText().toString());

		unbind(screen, false);
		// Cancelling sends no request and leaves the local number unchanged.
		assertNull(server.lastRequest("bindMobilephoneForUser"));
		assertEquals("13800000000", UserInfoUtil.getTelNum(ctx));

		unbind(screen, true);
		waitFor(() -> screen.isFinishing());
		// Confirming sends an empty tel to the server and replaces the local number with "00000",
		// after which the screen hands over to NoBoundPhoneShowActivity.
		assertEquals("", server.lastRequest("bindMobilephoneForUser").get("tel"));
		assertEquals("00000", UserInfoUtil.getTelNum(ctx));
		assertEquals(NoBoundPhoneShowActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Set by openAs and read by toggle, so toggle reads started activities from the most recently
	 * opened screen.
	 */
	private BoundPhoneShowActivity screen;

	/** Opens the screen as this user; returns its forwarding switch, which has dialled nothing yet. */
	private CompoundButton openAs(String uid) {
		UserInfoVO user = new UserInfoVO();
		user.userid = uid;
		UserInfoUtil.setUserInfo(ctx, user);
		screen = Robolectric.buildActivity(BoundPhoneShowActivity.class).setup().get();
		// A freshly opened screen must not place a call on its own; only a click dials.
		assertNull(shadowOf(screen).getNextStartedActivity());
		return (CompoundButton) screen.findViewById(R.id.call_transfer_switch);
	}

	/** Toggles the switch; returns the number dialled, with ACTION_CALL. */
	private String toggle(CompoundButton forward) {
		forward.performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Returns the scheme-specific part of the Intent's data Uri, meaning everything after the
		// scheme and its colon.
		return call.getData().getSchemeSpecificPart();
	}

	@Test
	public void forwardingSwitchDialsItsCodesAndKeepsItsStatePerUser() {
		UserInfoUtil.setTelNum(ctx, "13800000000");
		CompoundButton forward = openAs("u1");
		assertFalse(forward.isChecked());
		// Turning the switch on dials exactly this string and shows the forwarding status row.
		assertEquals("**21*10000000000#", toggle(forward));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.call_forwarding_status).getVisibility());

		// Another user sees the switch off, so the on state is stored per user id and not
		// globally.
		assertFalse(openAs("u2").isChecked());

		forward = openAs("u1");
		// Reopening as u1 shows the state stored by the earlier toggle; turning it off dials the
		// other code and hides the status row.
		assertTrue(forward.isChecked());
		assertEquals("##21#", toggle(forward));
		assertEquals(View.GONE, screen.findViewById(R.id.call_forwarding_status).getVisibility());
		// The off state is stored as well, so a fresh screen for u1 opens unchecked.
		assertFalse(openAs("u1").isChecked());
	}

	@Test
	public void airplaneRowShowsTheSetting() {
		// Written to the system settings before openAs, so the new screen's airplane row shows a
		// value of 1 as the private_space_open text.
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		UserInfoUtil.setTelNum(ctx, "13800000000");
		openAs("u1");
		assertEquals(screen.getString(R.string.private_space_open),
				((TextView) screen.findViewById(R.id.airplane_mode_status_tv)).getText().toString());
	}
}
