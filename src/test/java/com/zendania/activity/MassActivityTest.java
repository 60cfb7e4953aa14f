/*
 * Checks two steps of the mass-message flow: the camera photo taken from MassActivity reaching
 * FriendsListActivity, and ticking a friend in that list. The first test recreates the activity
 * between starting the camera and receiving its result, so the output location given to the camera
 * must survive recreation and still be passed on as the "value" extra.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The mass screen's photo and the friends list it hands the message to. */
@RunWith(RobolectricTestRunner.class)
public class MassActivityTest {

	@Test
	public void photoTakenWhileTheScreenWasRecreatedGoesToTheFriendsList() {
		ActivityController<MassActivity> controller = Robolectric.buildActivity(MassActivity.class).setup();
		controller.get().findViewById(R.id.ivTakePhoto).performClick();
		IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		// The Uri handed to the camera through EXTRA_OUTPUT is the path the friends list must
		// later receive.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The result goes to the new instance, so the photo path has to outlive the instance that
		// started the camera.
		MassActivity mass = controller.recreate().get();
		// Called directly with null data, because with EXTRA_OUTPUT the photo location is already
		// known from the request.
		mass.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		Intent friends = shadowOf(mass).getNextStartedActivity();
		assertEquals(FriendsListActivity.class.getName(), friends.getComponent().getClassName());
		assertEquals(shot.getPath(), friends.getStringExtra("value"));
	}

	@Test
	public void tickingARowsBoxSelectsTheFriend() throws Exception {
		FriendVO friend = new FriendVO();
		friend.userid = "f1";
		friend.nickname = "Ann";
		DaoFactory.getFriendDao().saveFriend(friend);
		FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class,
				new Intent().putExtra("type", 1).putExtra("value", "hi")).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lvFriend);
		// Friends load asynchronously from the DAO, so the test waits for the single row.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		((CheckBox) row.findViewById(R.id.group_at_checked)).performClick();
		assertTrue(((FriendVO) lv.getAdapter().getItem(0)).isChecked());
		assertEquals(View.VISIBLE, list.findViewById(R.id.whisper_mainactivity_top_right_tv).getVisibility());
		// Redrawn, the reused row keeps its tick.
		assertTrue(((CheckBox) lv.getAdapter().getView(0, row, lv).findViewById(R.id.group_at_checked)).isChecked());
	}
}
