package org.linphone.core;

/**
 * Stand-in for linphone's chat message (org.linphone.core.LinphoneChatMessage): a text and the SIP
 * address it goes to or comes from.
 */
public class LinphoneChatMessage {

	private final String mPeer;
	private final String mText;

	public LinphoneChatMessage(String peer, String text) {
		mPeer = peer;
		mText = text;
	}

	/** The other side's SIP address: the receiver of a sent message, the sender of a received one. */
	public String getPeer() {
		return mPeer;
	}

	public String getText() {
		return mText;
	}
}
