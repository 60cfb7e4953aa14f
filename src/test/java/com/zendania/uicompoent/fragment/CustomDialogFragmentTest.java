/*
 * Shows a CustomDialogFragment of type TYPE_MUTI_CHOICE from a host activity, recreates the
 * activity, and taps an item in the restored dialog. The test checks that the choice reaches the
 * new host instance and not the one whose listener was set before the rotation.
 */
package com.zendania.uicompoent.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import roboguice.activity.RoboFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogFragmentTest {

	/**
	 * Each callback stores a fixed word, so the assert can tell which of the three items reached
	 * the host.
	 */
	public static class Host extends RoboFragmentActivity implements CustomDialogFragment.DialogChoiceListener {
		String chosen;

		public void onFirstChose() {
			chosen = "first";
		}

		public void onSecondChose() {
			chosen = "second";
		}

		public void onThridChose() {
			chosen = "third";
		}
	}

	@Test
	public void choiceAfterRotationReachesTheHost() {
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		CustomDialogFragment dialog = CustomDialogFragment.getInstance(new String[] { "a", "b", "c" },
				CustomDialogFragment.DialogType.TYPE_MUTI_CHOICE);
		// The listener is set on the pre-rotation instance only; after recreate, controller.get()
		// returns a different Host.
		dialog.setmChoiceListener(controller.get());
		dialog.show(controller.get().getSupportFragmentManager(), "choice");
		// show commits the fragment transaction asynchronously, so the main looper has to run
		// before recreate can save the dialog.
		shadowOf(Looper.getMainLooper()).idle();

		controller.recreate();
		// The fragment is found again by its "choice" tag in the new activity's manager.
		CustomDialogFragment shown = (CustomDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("choice");
		((AlertDialog) shown.getDialog()).getListView().performItemClick(null, 1, 1);
		// Item position 1 maps to onSecondChose.
		assertEquals("second", controller.get().chosen);
	}
}
