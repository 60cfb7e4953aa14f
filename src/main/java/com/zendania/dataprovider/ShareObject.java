/*
 * Serializable pair of message type and content, carried in an intent under
 * GlobalVar.SHARE_OBJ_KEY.
 */
package com.zendania.dataprovider;

import java.io.Serializable;

/**
 * What is being shared to a friend: the message type and its content (text or file URL).
 */
public class ShareObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public MsgType type;
	public String content;
}
