/*
 * Exercises the outgoing call screen against the StubServer and the SIP core that MOTTManager
 * exposes. The test plays the far end through lc() calls such as remoteAccept. setUp starts the
 * server, stores the caller id and phone number, and creates the service before each test;
 * tearDown undoes both. Calls are placed on the app's background thread, so placedCall and await
 * synchronise that thread with the main looper before any far-end action. Without a grade from
 * becomeMember, the screen refuses to dial.
 */
package com.zendania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.api.ZendaNiaService;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.util.UserInfoUtil;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The voice call screen as the app opens it, with the service running and the server stand-in as
 * the server; the test plays the far end on the SIP core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipOutGoingActivityTest {

	private final Context ctx = Application.getContext();
	/**
	 * Not started at construction: setUp starts it after pausing the choreographer.
	 */
	private final StubServer server = new StubServer();
	private ServiceController<ZendaNiaService> service;

	@Before
	public void setUp() throws Exception {
		// The call screen's pulse animations repeat forever; frames come only as the clock moves, so idle() ends.
		ShadowChoreographer.setPaused(true);
		server.start();
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		UserInfoVO me = new UserInfoVO();
		me.userid = "me1";
		UserInfoUtil.setUserInfo(ctx, me);
		// This stored number is what the DISPLAY header of a placed call ends with.
		UserInfoUtil.setTelNum(ctx, "2071234567");
		// Created before any screen is built, so lc() finds a core.
		service = Robolectric.buildService(ZendaNiaService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
		server.stop();
	}

	@Test
	public void nonMemberGetsPromptAndNoCall() throws Exception {
		VoipOutGoingActivity a = call("bob");
		// Without a member grade, the screen shows the open-account prompt and hands no call to
		// the core.
		await(() -> status(a).equals(a.getString(R.string.toopenaccount)));
		assertEquals(0, lc().getCalls().length);
		closesAfterDelay(a);
	}

	@Test
	public void memberCallsAndControlsTheCall() throws Exception {
		becomeMember();
		// The id contains a space and a dash. The asserted address shows both dropped, so "bob
		// 12-3" is dialled as bob123 on port 5060.
		VoipOutGoingActivity a = call("bob 12-3");
		LinphoneCall c = placedCall();
		assertEquals("sip:bob123@voip.callservice.example:5060", c.getRemoteAddress().asStringUriOnly());
		// The header is a plus, any digits, then the stored number.
		assertTrue(c.getCustomHeader("DISPLAY").matches("\\+\\d*2071234567"));
		idle();
		// Until the far end answers, the status reads the calling text.
		assertEquals(a.getString(R.string.msg_calling), status(a));

		lc().remoteAccept(c);
		idle();
		// After remoteAccept, the status becomes an mm:ss timer.
		assertTrue(status(a).matches("\\d\\d:\\d\\d"));
		((CheckBox) a.findViewById(R.id.mute_btn)).setChecked(true);
		((CheckBox) a.findViewById(R.id.speaker_btn)).setChecked(true);
		assertTrue(lc().isMicMuted());
		assertTrue(lc().isSpeakerEnabled());
		// The speaker checkbox must reach both the core and the platform AudioManager.
		assertTrue(((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

		a.findViewById(R.id.stop_calling).performClick();
		// Hanging up releases the call, empties the core's call list and finishes the screen, all
		// within the click.
		assertEquals(LinphoneCall.State.CallReleased, c.getState());
		assertEquals(0, lc().getCalls().length);
		assertTrue(a.isFinishing());
	}

	@Test
	public void farEndRefusalShowsReasonAndCloses() throws Exception {
		becomeMember();
		// Index i selects both the far-end reaction and its expected text: 0 decline, 1 busy, and
		// 2 not-found, which is shown as offline.
		int[] texts = { R.string.msg_user_declined, R.string.msg_user_busy, R.string.msg_user_offline };
		for (int i = 0; i < texts.length; i++) {
			// A fresh screen for each pass. Each pass ends with closesAfterDelay, so the previous
			// screen is already closed.
			VoipOutGoingActivity a = call("bob");
			LinphoneCall c = placedCall();
			if (i == 0) {
				lc().remoteDecline(c);
			} else if (i == 1) {
				lc().remoteBusy(c);
			} else {
				lc().remoteNotFound(c);
			}
			idle();
			assertEquals(a.getString(texts[i]), status(a));
			closesAfterDelay(a);
		}
	}

	@Test
	public void incomingCallShowsCaller() throws Exception {
		// An incoming call makes the app start the call screen itself. The test builds the screen
		// from that intent with create only.
		lc().receiveCall("sip:carol@voip.callservice.example", "Carol");
		Intent shown = shadowOf(Application.getInstance()).getNextStartedActivity();
		VoipOutGoingActivity a = Robolectric.buildActivity(VoipOutGoingActivity.class, shown).create().get();
		await(() -> "Carol".equals(((TextView) a.findViewById(R.id.user_name)).getText().toString()));
		// An incoming call goes straight to the timer format, not the calling text.
		assertTrue(status(a).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void noNetworkOrNoExtrasClose() throws Exception {
		// With no extras, the screen finishes in onCreate with the empty-id toast.
		VoipOutGoingActivity bare = Robolectric.buildActivity(VoipOutGoingActivity.class).create().get();
		assertTrue(bare.isFinishing());
		assertEquals(bare.getString(R.string.user_id_not_empty), ShadowToast.getTextOfLatestToast());

		// With no active network, the call fails with the call-error status and no call reaches
		// the core.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		VoipOutGoingActivity a = call("bob");
		await(() -> status(a).equals(a.getString(R.string.msg_call_err)));
		assertEquals(0, lc().getCalls().length);
		closesAfterDelay(a);
	}

	@Test
	public void closedScreenNoLongerFollowsTheCall() throws Exception {
		becomeMember();
		ActivityController<VoipOutGoingActivity> controller = Robolectric.buildActivity(VoipOutGoingActivity.class,
				new Intent(ctx, VoipOutGoingActivity.class).putExtra(VoipOutGoingActivity.KEY_UIDS, "bob")).create();
		LinphoneCall c = placedCall();
		// Destroying the screen before the answer must detach it. The far-end accept then leaves
		// the status at the calling text instead of a timer.
		controller.destroy();
		lc().remoteAccept(c);
		idle();
		assertEquals(ctx.getString(R.string.msg_calling), status(controller.get()));
	}

	/**
	 * Builds the screen with create only. Status checks read the view directly.
	 */
	private VoipOutGoingActivity call(String uid) {
		Intent intent = new Intent(ctx, VoipOutGoingActivity.class).putExtra(VoipOutGoingActivity.KEY_UIDS, uid)
				.putExtra(VoipOutGoingActivity.KEY_NAME, "Bob");
		return Robolectric.buildActivity(VoipOutGoingActivity.class, intent).create().get();
	}

	/** The test's own grade on the server stand-in, fetched by the app. */
	private void becomeMember() throws Exception {
		// Expiry 30 days ahead is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. That is past the int
		// range, so the long literal is needed.
		server.setGrade("me1", "gold2", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
		// Asks the app to fetch the grade. The wait ends once UserInfoUtil returns the new grade.
		MOTTManager.getInstance().getEncVIPstatus();
		await(() -> "gold2".equals(UserInfoUtil.getEncStatus(ctx)));
	}

	/**
	 * The call the screen placed from a background thread, once the screen has shown its last
	 * report, so that a far-end answer played here is not overwritten by it.
	 */
	private static LinphoneCall placedCall() throws Exception {
		// The call reaches OutgoingProgress before the screen's background task has necessarily
		// posted all of its updates.
		await(() -> lc().getCalls().length == 1 && lc().getCalls()[0].getState() == LinphoneCall.State.OutgoingProgress);
		// The app's one background thread has posted all of them once a later task has run there.
		CountDownLatch placed = new CountDownLatch(1);
		Application.getInstance().runInBackground(placed::countDown);
		// The latch is counted down by a task queued behind those updates, so its release proves
		// they were posted. The wait is capped at 5 s.
		assertTrue(placed.await(5, TimeUnit.SECONDS));
		// Idling delivers the posted updates to the screen before the far end acts.
		idle();
		return lc().getCalls()[0];
	}

	private static LinphoneCore lc() {
		return MOTTManager.getLc();
	}

	private static String status(VoipOutGoingActivity a) {
		return ((TextView) a.findViewById(R.id.current_statu)).getText().toString();
	}

	private static void closesAfterDelay(VoipOutGoingActivity a) {
		// Moves the main looper clock 5 s so the delayed close runs, after which the screen must
		// be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(a.isFinishing());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work included), 5 s at most. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Up to 100 rounds of 50 ms. Sleeping lets background threads progress, and idling runs
		// what they posted to the main looper.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		// A final check turns a timeout into a test failure.
		assertTrue(condition.call());
	}
}
