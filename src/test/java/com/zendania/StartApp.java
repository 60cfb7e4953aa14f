/*
 * Drives the app through its opening screens under Robolectric at a fixed 360×640 dp xhdpi size,
 * one screen at a time. The stub server is started and the host overridden before StartupActivity
 * is built, so its first requests already reach the stub. The server is stopped in a finally even
 * when a screen throws.
 */
package com.zendania;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zendania.activity.StartupActivity;
import com.zendania.api.ZendaNiaService;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the server stand-in, points the app at it, launches
 * StartupActivity as Android would, starts the service it asks for, follows the screens it opens
 * and writes a picture of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		server.start();
		ServerAddressManager.setHostOverride(Application.getContext(), server.baseUrl());
		try {
			Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
			// The service intent StartupActivity asked for, or null; only onCreate is run for it.
			Intent service = shadowOf(Application.getInstance()).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(ZendaNiaService.class, service).create();
			}
			// At most five screens; the walk ends early once a screen starts nothing.
			for (int screen = 1; activity != null && screen <= 5; screen++) {
				snap(activity, screen);
				// Up to 50 rounds of 100 ms, 5 s in all; sleeping gives background threads time,
				// and idling runs what they posted to the main thread.
				for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idle();
				}
				Intent next = shadowOf(activity).getNextStartedActivity();
				// Built from the intent itself so the next screen sees its extras.
				activity = next == null ? null : Robolectric.buildActivity(screenClass(next), next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> screenClass(Intent intent) throws ClassNotFoundException {
		return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static void snap(Activity activity, int index) throws Exception {
		// Idling first lets pending layout and drawing work run, so the decor view has its final
		// size.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Screen 1 showing StartupActivity is written as "1-StartupActivity.png".
		File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getPath());
	}
}
