/*
 * Opens the main activity on its second tab, starts the camera from the take-photo button, and
 * recreates the activity before the camera result arrives. The test checks that the recreated
 * activity still sends the photo's path onward in the "value" extra, so the output URI has to
 * survive recreation.
 */
package com.zendania.uicompoent.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.zendania.activity.WhisperMainActivity;
import com.zendania.common.GlobalVar;
import com.zendania.linkcall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MassFragmentTest {

	@Test
	public void photoTakenWhileTheScreenWasRecreatedIsSent() {
		// Read when the activity is built, so it must be set first.
		GlobalVar.MAIN_TAB_POSITION = 1;
		ActivityController<WhisperMainActivity> controller = Robolectric.buildActivity(WhisperMainActivity.class).setup();
		// Lets the tab's fragment finish attaching before its button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().findViewById(R.id.ivTakePhoto).performClick();
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The camera was told to write here; the path is what the screen must send later.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		controller.recreate();
		// The result goes to the new instance, which never started the camera itself.
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot.getPath(), shadowOf(controller.get()).getNextStartedActivity().getStringExtra("value"));
	}
}
