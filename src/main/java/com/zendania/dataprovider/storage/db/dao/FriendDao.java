package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendania.dataprovider.FriendResultVO.FriendVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends table: the user's friends (requeststate 0) and pending friend requests (requeststate 1).
 */
public class FriendDao extends AbstractDAO {

	/** Set when a friend request is stored; cleared when the request list is opened. */
	public static boolean ADD_FRIEND_FLAG = false;

	FriendDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return "friends";
	}

	/** Friend requests waiting for an answer, never null. */
	public List<FriendVO> getRequestFriend() {
		return queryFriends("requeststate = 1");
	}

	/** The user's friends by name, never null. */
	public List<FriendVO> getOwnFriends() {
		return queryFriends("requeststate = 0");
	}

	/** The stored record of this user, friend or request; null when there is none. */
	public FriendVO getFriendInfo(String userid) {
		List<FriendVO> list = queryFriends("userid = ?", userid == null ? "" : userid);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Inserts the friend, or replaces the record with the same userid. */
	public boolean saveFriend(FriendVO vo) {
		ContentValues values = new ContentValues();
		values.put("userid", vo.userid);
		values.put("nickname", vo.nickname);
		values.put("notename", vo.notename);
		values.put("avatar", vo.avatar);
		values.put("sipdomain", vo.sipdomain);
		values.put("tel", vo.tel);
		values.put("privatefriend", vo.privatefriend);
		values.put("requeststate", vo.requeststate);
		try {
			openWritableDB();
			boolean saved = mDb.insertWithOnConflict(getTableName(), null, values,
					SQLiteDatabase.CONFLICT_REPLACE) != -1;
			if (saved && vo.requeststate == 1) {
				ADD_FRIEND_FLAG = true;
			}
			return saved;
		} catch (DaoException e) {
			e.printStackTrace();
			return false;
		}
	}

	private List<FriendVO> queryFriends(String where, String... args) {
		List<FriendVO> list = new ArrayList<FriendVO>();
		Cursor c = null;
		try {
			openReadableDB();
			c = query("select * from " + getTableName() + " where " + where + " order by nickname", args);
			while (c.moveToNext()) {
				FriendVO vo = new FriendVO();
				vo.userid = c.getString(c.getColumnIndexOrThrow("userid"));
				vo.nickname = c.getString(c.getColumnIndexOrThrow("nickname"));
				vo.notename = c.getString(c.getColumnIndexOrThrow("notename"));
				vo.avatar = c.getString(c.getColumnIndexOrThrow("avatar"));
				vo.sipdomain = c.getString(c.getColumnIndexOrThrow("sipdomain"));
				vo.tel = c.getString(c.getColumnIndexOrThrow("tel"));
				vo.privatefriend = c.getInt(c.getColumnIndexOrThrow("privatefriend"));
				vo.requeststate = c.getInt(c.getColumnIndexOrThrow("requeststate"));
				list.add(vo);
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
}
