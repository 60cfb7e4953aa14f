/*
 * Parsed answer carrying a page of CollectionMessage objects, plus a small pair type that names a
 * collected message by both its id and its message id.
 */
package com.zendania.dataprovider;

import java.util.List;

/**
 * The "getCollectMsgList" result: a page of collected messages, newest first.
 */
public class CollectMsgResult extends ResponseResult {

	public List<CollectionMessage> msgs;

	/**
	 * Names one collected message to delete: its id and its message id.
	 */
	public static class MsgIdItem {
		public String id;
		public String messageid;

		public MsgIdItem(String id, String messageid) {
			this.id = id;
			this.messageid = messageid;
		}
	}
}
