// Stand-in for outside code that can't be had here (see README, "Stand-ins"); the class comment says what it replaces.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for linphone's call (org.linphone.core.LinphoneCall): the far address, the custom SIP
 * headers it was placed with and its current state, which only LinphoneCore changes.
 */
public class LinphoneCall {

	public enum State {
		IncomingReceived, OutgoingInit, OutgoingProgress, Connected, Error, CallEnd, CallReleased
	}

	private final LinphoneAddress mRemote;
	private final Map<String, String> mHeaders;
	private final boolean mIncoming;
	State mState;

	LinphoneCall(LinphoneAddress remote, Map<String, String> headers, boolean incoming) {
		mRemote = remote;
		mHeaders = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
		mIncoming = incoming;
	}

	public LinphoneAddress getRemoteAddress() {
		return mRemote;
	}

	/** A custom header of the INVITE, null when it was not sent. */
	public String getCustomHeader(String name) {
		return mHeaders.get(name);
	}

	public boolean isIncoming() {
		return mIncoming;
	}

	public State getState() {
		return mState;
	}
}
