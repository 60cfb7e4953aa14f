/*
 * Serves both as the parsed friend-list answer and, through FriendVO, as the in-memory row of the
 * local friends table, whose column names match FriendVO's field names. FriendVO is Serializable
 * so a friend can be passed between screens in an intent.
 */
package com.zendania.dataprovider;

import java.io.Serializable;
import java.util.List;

/**
 * A friend list answered by the server (e.g. "syncContacts"), and the friend record kept in the local
 * friends table.
 */
public class FriendResultVO extends ResponseResult {

	public List<FriendVO> friends;

	public static class FriendVO implements Serializable {

		private static final long serialVersionUID = 1L;

		public String userid;
		public String nickname;
		public String notename;
		public String avatar;
		public String sipdomain;
		public String tel;
		/** > 0 = private friend */
		public int privatefriend;
		/** 0 = friend, 1 = friend request waiting for an answer */
		public int requeststate;
		/** Selection in friend lists; not stored. */
		private transient boolean checked;

		/**
		 * The flag is transient, so Java serialization and Gson both leave it out; a copy passed
		 * through an intent arrives unchecked.
		 */
		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public String getUserid() {
			return userid;
		}

		public String getSipDomain() {
			return sipdomain;
		}

		public String getNoteName() {
			return notename;
		}

		public String getNickname() {
			return nickname;
		}

		public int getPrivatefriend() {
			return privatefriend;
		}
	}
}
