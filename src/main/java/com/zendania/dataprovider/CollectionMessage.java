/*
 * Serializable read-only record of one collected message. With no constructor or setters, its
 * fields change only through reflection or deserialization, and the fixed serialVersionUID keeps
 * serialized copies readable while the fields stay the same.
 */
package com.zendania.dataprovider;

import java.io.Serializable;

/**
 * A message the user collected (a favourite), as the "getCollectMsgList" API returns it.
 */
public class CollectionMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String messageid;
	private MsgType msgType;
	private String content;
	private long msgCollectionTime;

	public long getId() {
		return id;
	}

	public String getMessageid() {
		return messageid;
	}

	public MsgType getMsgType() {
		return msgType;
	}

	/**
	 * The text of a TEXT message, the file URL of the other types.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * When the message was collected, in epoch milliseconds.
	 */
	public long getMsgCollectionTime() {
		return msgCollectionTime;
	}
}
