package com.zendania.dataprovider.storage.db.model;

/**
 * A row of black_list_table. The ban status has two characters, e.g. "11" banned, "01" ban cancelled.
 */
public class BlackListModel {

	/** Columns of black_list_table: row id, friend id, nickname, small avatar, ban status, op time. */
	public static String[] COLUMN_NAME = {"_id", "frd_id", "nick_name", "avatar_small", "ban_status", "op_time"};

	private String frdId;
	private String nickName;
	private String avatarSmall;
	private String banStatus;
	private String opTime;
	/** The pushed ban this model was made from; its values stand in for those the model lacks. */
	private BlackListPushResult mBlackListPushResult;

	public String getFrdId() {
		return frdId;
	}

	public void setFrdId(String frdId) {
		this.frdId = frdId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getBanStatus() {
		return banStatus;
	}

	public void setBanStatus(String banStatus) {
		this.banStatus = banStatus;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public BlackListPushResult getmBlackListPushResult() {
		return mBlackListPushResult;
	}

	public void setmBlackListPushResult(BlackListPushResult pushResult) {
		this.mBlackListPushResult = pushResult;
	}

	/**
	 * A ban change pushed by the server.
	 */
	public static class BlackListPushResult {
		public String frdId;
		public String banStatus;
		public String opTime;

		public String getFrdId() {
			return frdId;
		}

		public String getBanStatus() {
			return banStatus;
		}

		public String getOpTime() {
			return opTime;
		}
	}
}
