/*
 * Starts a StubServer, points the app at its base URL, runs named server calls through
 * WhisperDataPrivoder.executeNetworkApi, and checks both the parsed result and that the listener
 * ran on the main thread. The call helper blocks the test thread and polls a shared two-slot
 * outcome array. Between polls it idles the main looper so that callbacks posted there can run.
 * Every call must come after setUp has started the server.
 */
package com.zendania.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.zendania.dataprovider.NewVersionAppVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.stub.server.StubServer;

/**
 * Server calls made through WhisperDataPrivoder reach the stand-in and come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDataServiceTest {

	/**
	 * JUnit builds a new test instance for each test, so every test gets its own server and its
	 * state does not carry over.
	 */
	private final StubServer server = new StubServer();

	/** {result or failure code, true when called on the main thread}. */
	private final Object[] outcome = new Object[2];

	@Before
	public void setUp() {
		server.start();
		// This must follow start, so that baseUrl names the port the server is actually listening
		// on.
		ServerAddressManager.setHostOverride(RuntimeEnvironment.getApplication(), server.baseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void newerReleaseComesBackAsNewVersionAppVOOnMainThread() throws Exception {
		server.setLatestRelease(40, "<b>4.0</b>", "http://dl.example/app.apk", 1);
		RequestParams params = new RequestParams();
		params.put("vc", 31);
		params.put("lang", "en_US");

		call("checkLastestAppInfo", params);

		NewVersionAppVO vo = (NewVersionAppVO) outcome[0];
		assertEquals(2000, vo.status);
		assertEquals(1, vo.mandatory);
		assertEquals("http://dl.example/app.apk", vo.downloadUrl);
		assertEquals(true, outcome[1]);
		// The int 31 put into the params reaches the server as the string "31", so the parameters
		// travel as text.
		assertEquals("31", server.lastRequest("checkLastestAppInfo").get("vc"));
	}

	@Test
	public void wrongPasswordReachesOnResponseAndServerDownOnFailure() throws Exception {
		server.addUser("u1", "secret", "", "Ann");
		RequestParams params = new RequestParams();
		params.put("userid", "u1");
		params.put("oldpassword", "wrong");
		params.put("newpassword", "new");

		call("alterPassword", params);
		assertTrue(((ResponseResult) outcome[0]).status != 2000);

		// Stopping the server turns the same call into a connection failure. The listener then
		// sees onFailure with status code 0 instead of onResponse.
		server.stop();
		call("alterPassword", params);
		assertEquals(0, outcome[0]);
		assertEquals(true, outcome[1]);
	}

	/**
	 * Clears only the result slot. It polls up to 250 times with 20 ms sleeps, about 5 seconds,
	 * and stops once a result or failure code is stored. On timeout it returns quietly, so the
	 * caller's cast or assert is what fails.
	 */
	private void call(String ctrller, RequestParams params) throws InterruptedException {
		outcome[0] = null;
		WhisperDataPrivoder.executeNetworkApi(ctrller, params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				outcome[0] = result;
				// Compares looper identities to record whether the callback is running on the main
				// thread.
				outcome[1] = Looper.myLooper() == Looper.getMainLooper();
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				outcome[0] = statusCode;
				outcome[1] = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		for (int i = 0; i < 250 && outcome[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
