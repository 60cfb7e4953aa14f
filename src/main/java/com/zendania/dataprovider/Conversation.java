/*
 * Pairs a friend's user id and a message count with the friend record, and nests MsgItem, the
 * mutable row type that ChatRecordDao writes into chat_records. A Conversation is fixed at
 * construction. A MsgItem is filled through its public fields or setters, and
 * ChatRecordDao.insertCharRecord reads those fields directly and fills conversionId when it is not
 * yet set.
 */
package com.zendania.dataprovider;

/**
 * A chat with one friend, as summarised by ChatRecordDao, and the chat records (MsgItem) in it.
 */
public class Conversation {

	private String recipentUid;
	private int msgCount;
	private FriendResultVO.FriendVO friendModel;

	/**
	 * ChatRecordDao passes a FriendVO holding only the userid when no stored friend matches, so
	 * friendModel is not null on that path.
	 */
	public Conversation(String recipentUid, int msgCount, FriendResultVO.FriendVO friendModel) {
		this.recipentUid = recipentUid;
		this.msgCount = msgCount;
		this.friendModel = friendModel;
	}

	public FriendResultVO.FriendVO getFriendModel() {
		return friendModel;
	}

	/** Messages counted in the summary, e.g. the unread ones. */
	public int getMsgCount() {
		return msgCount;
	}

	public String getRecipentUid() {
		return recipentUid;
	}

	/**
	 * One chat record.
	 */
	public static class MsgItem {
		/**
		 * Id of the conversations row; a value of 0 or below makes insertCharRecord find or create
		 * the conversation and overwrite this field.
		 */
		public long conversionId;
		/**
		 * The key that updateChatRecordSentStatus and updateChatRecordReadStatus match on; every
		 * record sharing a packageId is updated together.
		 */
		public String packageId;
		public String userId;
		public String userName;
		/**
		 * When empty, insertCharRecord files the record under the conversation of userId instead.
		 */
		public String recipienttUId;
		/**
		 * Stored by name; a null type is stored as a null column.
		 */
		public MsgType type;
		public String content;
		public String msgState;
		/** 0 = not sent, 1 = sent, 2 = sending */
		public int sentState;
		public boolean read;
		public String roomId;
		public String roomName;
		/** millisecond timestamp as text */
		public String date;
		public String resLocalPath;
		/** e.g. the audio duration */
		public String property;
		public String url;

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public MsgType getType() {
			return type;
		}

		public String getContent() {
			return content;
		}

		public String getMsgState() {
			return msgState;
		}

		public long getConversionId() {
			return conversionId;
		}

		public String getPackageId() {
			return packageId;
		}

		public int getSentState() {
			return sentState;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setRead(boolean read) {
			this.read = read;
		}

		public void setSentState(int sentState) {
			this.sentState = sentState;
		}

		public void setRoomId(String roomId) {
			this.roomId = roomId;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setType(MsgType type) {
			this.type = type;
		}

		public void setMsgState(String msgState) {
			this.msgState = msgState;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setResLocalPath(String resLocalPath) {
			this.resLocalPath = resLocalPath;
		}

		public void setProperty(String property) {
			this.property = property;
		}

		public void setPackageId(String packageId) {
			this.packageId = packageId;
		}

		public void setRecipienttUId(String recipienttUId) {
			this.recipienttUId = recipienttUId;
		}

		public void setConversionId(long conversionId) {
			this.conversionId = conversionId;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
