/*
 * Stores and queries chat records and their per-friend conversations. Each public method opens the
 * database itself, then prints and swallows DaoException, so callers see a failed write as no
 * effect and a failed read as -1 or an empty or partial list. insertCharRecord links a record to
 * its conversation through getConversationIdByFriendId, and the summary joins both tables and
 * looks friends up through FriendDao.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat records, each in the conversation with one friend (table conversations).
 */
public class ChatRecordDao extends AbstractDAO {

	ChatRecordDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return "chat_records";
	}

	/** Deletes every chat record and conversation. */
	public void clearData() {
		try {
			openWritableDB();
			// Records are deleted before the conversations they reference.
			mDb.delete(getTableName(), null, null);
			mDb.delete("conversations", null, null);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	/** @return the id of the conversation with this friend, -1 when there is none */
	public long getConversationIdByFriendId(String userId) {
		long id = -1;
		Cursor c = null;
		try {
			openReadableDB();
			// A null id is queried as "", so it matches only a conversation stored with an empty
			// recipientuid.
			c = query("select _id from conversations where recipientuid = ?", userId == null ? "" : userId);
			if (c.moveToFirst()) {
				id = c.getLong(0);
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	/** Marks every record of the conversation read or unread. */
	public void updateConversionReadState(long conversationId, boolean read) {
		ContentValues values = new ContentValues();
		values.put("read", read ? 1 : 0);
		try {
			openWritableDB();
			update(getTableName(), values, "conversationid = ?", new String[]{String.valueOf(conversationId)});
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the record. An item with no conversation (id <= 0) is put in the conversation with its
	 * recipient (or, without one, its sender), which is created when missing; its conversionId is set.
	 *
	 * @return the item
	 */
	public MsgItem insertCharRecord(MsgItem item) {
		try {
			openWritableDB();
			// Example: an item with conversionId 0 and recipienttUId "u2" looks up u2's
			// conversation; if none exists, a new conversations row, say _id 5, is inserted, and
			// the item's conversionId becomes 5.
			if (item.conversionId <= 0) {
				String friendId = TextUtils.isEmpty(item.recipienttUId) ? item.userId : item.recipienttUId;
				// getConversationIdByFriendId returns -1 both when no row exists and when its own
				// read fails, so either case leads to inserting a new conversation.
				long id = getConversationIdByFriendId(friendId);
				if (id <= 0) {
					ContentValues conversation = new ContentValues();
					conversation.put("recipientuid", friendId);
					id = insert("conversations", null, conversation);
				}
				item.conversionId = id;
			}
			ContentValues values = new ContentValues();
			values.put("conversationid", item.conversionId);
			values.put("packageid", item.packageId);
			values.put("userid", item.userId);
			values.put("username", item.userName);
			values.put("recipientuid", item.recipienttUId);
			values.put("roomid", item.roomId);
			values.put("roomname", item.roomName);
			values.put("type", item.type == null ? null : item.type.name());
			values.put("content", item.content);
			values.put("date", item.date);
			values.put("msgstate", item.msgState);
			values.put("sentstate", item.sentState);
			// Booleans are stored as 1 or 0, the form that the summary's "r.read = 0" filter
			// expects.
			values.put("read", item.read ? 1 : 0);
			values.put("reslocalpath", item.resLocalPath);
			values.put("property", item.property);
			values.put("url", item.url);
			insert(getTableName(), null, values);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		// The same item is returned, with conversionId possibly filled in, even when storing
		// failed.
		return item;
	}

	/** Sent state of the record: 1 when sent, 0 when not. */
	public void updateChatRecordSentStatus(String packageId, boolean sent) {
		ContentValues values = new ContentValues();
		values.put("sentstate", sent ? 1 : 0);
		try {
			openWritableDB();
			// Matches on packageId alone, so every record with that package id, in any
			// conversation, changes.
			update(getTableName(), values, "packageid = ?", new String[]{packageId});
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public void updateChatRecordReadStatus(long conversionId, String packageId, boolean read) {
		ContentValues values = new ContentValues();
		values.put("read", read ? 1 : 0);
		try {
			openWritableDB();
			// Narrower than the sent update: the package id must also belong to this conversation.
			update(getTableName(), values, "conversationid = ? and packageid = ?",
					new String[]{String.valueOf(conversionId), packageId});
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The conversations that have unread records, latest first, each with its unread count and its
	 * friend (a record with only the userid when the friend is not stored).
	 *
	 * @param count the most to return, -1 for all
	 */
	public List<Conversation> getConversationsSummaryByUnreadMessage(int count) {
		List<Conversation> list = new ArrayList<Conversation>();
		FriendDao friendDao = new FriendDao(mContext);
		Cursor c = null;
		try {
			openReadableDB();
			// Counts unread records per conversation and orders the groups by the _id of their
			// newest unread record; the filter leaves out conversations with no unread records.
			// E.g. unread rows 3 and 9 in conversation A and row 7 in B give A (2) first, then B
			// (1).
			c = mDb.query("conversations c join " + getTableName() + " r on r.conversationid = c._id",
					new String[]{"c.recipientuid", "count(*)"}, "r.read = 0", null, "c._id", null,
					"max(r._id) desc", count < 0 ? null : String.valueOf(count));
			while (c.moveToNext()) {
				String uid = c.getString(0);
				// Each friend is looked up while the cursor is still open; the placeholder below
				// keeps getFriendModel non-null.
				FriendVO friend = friendDao.getFriendInfo(uid);
				if (friend == null) {
					friend = new FriendVO();
					friend.userid = uid;
				}
				list.add(new Conversation(uid, c.getInt(1), friend));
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
