/*
 * Checks how the startup screen routes. With no login, it starts the service and, once that
 * service is up, finishes into BeginActivity. With the login flag set, it finishes into the main
 * screen.
 */
package com.zendania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zendania.Application;
import com.zendania.api.ZendaNiaService;
import com.zendania.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	@Test
	public void opensBeginForNewUserAndMainForLoggedInUser() throws Exception {
		StartupActivity first = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent service = shadowOf(Application.getInstance()).getNextStartedService();
		assertEquals(ZendaNiaService.class.getName(), service.getComponent().getClassName());
		// The started service is only recorded, so the test builds it from the intent, and the
		// screen waits for it.
		Robolectric.buildService(ZendaNiaService.class, service).create();
		// Polls up to 50 times, 100 ms apart (about 5 s), idling the main looper so that work
		// posted from the service runs.
		for (int i = 0; i < 50 && !first.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(first.isFinishing());
		assertEquals(BeginActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		UserInfoUtil.setLogin(Application.getContext(), true);
		StartupActivity second = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// Checked straight after setup with no polling, so the logged-in route must finish during
		// setup.
		assertTrue(second.isFinishing());
		assertEquals(WhisperMainActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
