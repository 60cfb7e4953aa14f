/*
 * Checks the black-list DAO on the Robolectric database. A ban only works for a saved friend,
 * listed entries carry the friend's nickname, and cancelling changes the status instead of
 * removing the row. A pushed ban updates an existing row. Rows refer to friends by id, so each
 * test first saves the friend through the friend DAO.
 */
package com.zendania.dataprovider.storage.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendania.Application;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.storage.db.model.BlackListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlackListDaoTest {

	private final BlackListDao dao = (BlackListDao) DaoFactory.createInstance(Application.getContext(),
			DaoFactory.DaoType.BLACK_LIST_DAO);

	private static BlackListModel ban(String frdId) {
		BlackListModel model = new BlackListModel();
		model.setFrdId(frdId);
		// "11" is the status these tests expect isFrdBaned to report as banned.
		model.setBanStatus("11");
		model.setOpTime("1");
		return model;
	}

	@Test
	public void bansFriendListsItAndCancelsBan() {
		FriendVO friend = new FriendVO();
		friend.userid = "f1";
		friend.nickname = "Ann";
		DaoFactory.getFriendDao().saveFriend(friend);

		assertTrue(dao.addFriToBlackList(ban("f1")));
		List<BlackListModel> list = dao.getBlackListData();
		assertEquals(1, list.size());
		// The nickname comes from the saved friend, since the model never sets one.
		assertEquals("Ann", list.get(0).getNickName());
		assertTrue(dao.isFrdBaned("f1"));

		assertTrue(dao.cancelBanFrd("f1"));
		// Cancelling rewrites the status to "01" rather than deleting it. The black list is empty,
		// but the table is not.
		assertEquals("01", dao.getFrdBanStatus("f1"));
		assertFalse(dao.isFrdBaned("f1"));
		assertTrue(dao.getBlackListData().isEmpty());
		assertFalse(dao.isEmpty());
	}

	@Test
	public void pushedBanWithoutOwnIdUpdatesItsRow() {
		FriendVO friend = new FriendVO();
		friend.userid = "f2";
		DaoFactory.getFriendDao().saveFriend(friend);
		BlackListModel.BlackListPushResult push = new BlackListModel.BlackListPushResult();
		push.frdId = "f2";
		push.banStatus = "11";
		BlackListModel model = new BlackListModel();
		// The model carries only the push result, so the friend id and status come from it.
		model.setmBlackListPushResult(push);

		assertTrue(dao.addFriToBlackList(model));
		assertTrue(dao.addFriToBlackList(model));
		// Adding the same pushed ban twice succeeds both times but leaves a single listed row.
		assertEquals(1, dao.getBlackListData().size());
	}

	@Test
	public void refusesStrangersAndAnswersForUnknownIds() {
		// An id with no friend row is refused, and nothing is written.
		assertFalse(dao.addFriToBlackList(ban("nobody")));
		assertTrue(dao.isEmpty());
		assertEquals("", dao.getFrdBanStatus(""));
		// An empty id gives an empty status, while an unknown id gives "00".
		assertEquals("00", dao.getFrdBanStatus("nobody"));
		assertFalse(dao.isFrdBaned("nobody"));
		assertFalse(dao.isInFrdBlackList("nobody"));
	}
}
