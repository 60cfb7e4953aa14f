package org.linphone.core;

/**
 * Stand-in for linphone's listener adapter (org.linphone.core.LinphoneCoreListenerBase): subclasses
 * override the events they want; the core calls them on the thread that caused the change.
 */
public class LinphoneCoreListenerBase {

	/** A call changed state; message is the SIP reason text (e.g. "Call declined."). */
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
	}

	/** A chat message came in; its peer is the sender. */
	public void messageReceived(LinphoneCore lc, LinphoneChatMessage message) {
	}
}
