/*
 * Checks the friend picker used for sharing. With the sharetofriend extra it lists the friends
 * saved through the friend DAO, and choosing one opens NewSingleChatActivity for result with the
 * ShareObject and that friend. An OK result from the chat becomes the picker's own OK result, and
 * the picker finishes. Without that extra the screen has no share list at all.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.ShareObject;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ChoiceFriendShareActivityTest {

	@Test
	public void choosingFriendOpensChatWithShareAndPassesResultBack() throws Exception {
		for (String id : new String[] { "f1", "f2" }) {
			FriendVO friend = new FriendVO();
			friend.userid = id;
			friend.nickname = "n" + id;
			DaoFactory.getFriendDao().saveFriend(friend);
		}
		ShareObject share = new ShareObject();
		share.type = MsgType.TEXT;
		share.content = "hi";
		Intent start = new Intent(Application.getContext(), ChoiceFriendShareActivity.class)
				.putExtra("sharetofriend", true).putExtra(GlobalVar.SHARE_OBJ_KEY, share);
		ChoiceFriendShareActivity choice = Robolectric.buildActivity(ChoiceFriendShareActivity.class, start).setup().get();
		ListView list = (ListView) choice.findViewById(R.id.share_chat_list);
		// Friends load off the main thread, so the test waits until both rows are present.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The order of the two rows is not fixed, so the test first finds the row holding f2: if
		// row 0 is f1, it clicks row 1.
		int row = "f2".equals(((FriendVO) list.getAdapter().getItem(0)).userid) ? 0 : 1;
		// Calling performItemClick on the ListView with a freshly built row view runs the screen's
		// item listener directly.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

		IntentForResult chat = shadowOf(choice).getNextStartedActivityForResult();
		assertEquals(NewSingleChatActivity.class.getName(), chat.intent.getComponent().getClassName());
		assertEquals("hi", ((ShareObject) chat.intent.getSerializableExtra(GlobalVar.SHARE_OBJ_KEY)).content);
		assertEquals("f2", ((FriendVO) chat.intent.getSerializableExtra("frienduser")).userid);
		// Returning OK from the chat is what makes the picker set its own OK result and finish.
		shadowOf(choice).receiveResult(chat.intent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
		assertTrue(choice.isFinishing());
	}

	@Test
	public void openedWithoutShareToFriendShowsNoList() {
		ChoiceFriendShareActivity choice = Robolectric.buildActivity(ChoiceFriendShareActivity.class).setup().get();
		assertNull(choice.findViewById(R.id.share_chat_list));
	}
}
