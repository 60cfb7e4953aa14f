// Stand-in for outside code that can't be had here (see README, "Stand-ins"); the class comment says what it replaces.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for linphone's SIP core (org.linphone.core.LinphoneCore), which is not served by any
 * registry. Not a SIP stack: nothing goes over the network. It keeps the calls, the mute, speaker
 * and network flags, the registered account and the chat messages sent, and tells its listeners
 * every call state change on the calling thread. The far end is played with the remote* methods,
 * receiveCall and receiveChatMessage.
 */
public class LinphoneCore {

	private final List<LinphoneCoreListenerBase> mListeners = new CopyOnWriteArrayList<LinphoneCoreListenerBase>();
	private final List<LinphoneCall> mCalls = new CopyOnWriteArrayList<LinphoneCall>();
	private final List<LinphoneChatMessage> mSent = new CopyOnWriteArrayList<LinphoneChatMessage>();
	private volatile boolean mMicMuted = false;
	private volatile boolean mSpeaker = false;
	private volatile boolean mNetworkReachable = true;
	private volatile String mIdentity;

	public void addListener(LinphoneCoreListenerBase listener) {
		mListeners.add(listener);
	}

	public void removeListener(LinphoneCoreListenerBase listener) {
		mListeners.remove(listener);
	}

	public boolean isSpeakerEnabled() {
		return mSpeaker;
	}

	public void enableSpeaker(boolean enable) {
		mSpeaker = enable;
	}

	public boolean isMicMuted() {
		return mMicMuted;
	}

	public void muteMic(boolean mute) {
		mMicMuted = mute;
	}

	public boolean isNetworkReachable() {
		return mNetworkReachable;
	}

	public void setNetworkReachable(boolean reachable) {
		mNetworkReachable = reachable;
	}

	/**
	 * Registers the account "sip:userid@domain"; an empty user, password or domain registers
	 * nothing.
	 * @return whether an account is registered now
	 */
	public boolean register(String userid, String password, String domain) {
		if (isEmpty(userid) || isEmpty(password) || isEmpty(domain)) {
			return mIdentity != null;
		}
		mIdentity = "sip:" + userid + "@" + domain;
		return true;
	}

	/** The registered account's address, null before register. */
	public String getRegisteredIdentity() {
		return mIdentity;
	}

	/** Places a call to uri with the given custom headers: OutgoingInit, then OutgoingProgress. */
	public LinphoneCall invite(String uri, String displayName, Map<String, String> headers) {
		LinphoneCall call = new LinphoneCall(new LinphoneAddress(uri, displayName), headers, false);
		mCalls.add(call);
		setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		setState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
		return call;
	}

	/** The calls not yet ended, oldest first. */
	public LinphoneCall[] getCalls() {
		return mCalls.toArray(new LinphoneCall[0]);
	}

	/** The newest call not yet ended, or null. */
	public LinphoneCall getCurrentCall() {
		LinphoneCall[] calls = getCalls();
		return calls.length == 0 ? null : calls[calls.length - 1];
	}

	/** Hangs up on this side: CallEnd "Call terminated", then CallReleased. */
	public void terminateCall(LinphoneCall call) {
		end(call, LinphoneCall.State.CallEnd, "Call terminated");
	}

	/** Sends a chat text to a SIP address and keeps it in the sent list. */
	public LinphoneChatMessage sendChatMessage(String to, String text) {
		LinphoneChatMessage message = new LinphoneChatMessage(to, text);
		mSent.add(message);
		return message;
	}

	/** The chat messages sent, oldest first. */
	public List<LinphoneChatMessage> getSentChatMessages() {
		return new ArrayList<LinphoneChatMessage>(mSent);
	}

	// The far end, played by a test.

	/** The far end answers: Connected. */
	public void remoteAccept(LinphoneCall call) {
		setState(call, LinphoneCall.State.Connected, "Connected");
	}

	/** The far end declines: CallEnd "Call declined.", then CallReleased. */
	public void remoteDecline(LinphoneCall call) {
		end(call, LinphoneCall.State.CallEnd, "Call declined.");
	}

	/** The far end is busy: Error "Busy here", then CallReleased. */
	public void remoteBusy(LinphoneCall call) {
		end(call, LinphoneCall.State.Error, "Busy here");
	}

	/** The callee is unknown: Error "Not Found", then CallReleased. */
	public void remoteNotFound(LinphoneCall call) {
		end(call, LinphoneCall.State.Error, "Not Found");
	}

	/** A call comes in from fromUri: IncomingReceived. */
	public LinphoneCall receiveCall(String fromUri, String displayName) {
		LinphoneCall call = new LinphoneCall(new LinphoneAddress(fromUri, displayName), null, true);
		mCalls.add(call);
		setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
		return call;
	}

	/** A chat text comes in from fromUri: each listener's messageReceived. */
	public void receiveChatMessage(String fromUri, String text) {
		LinphoneChatMessage message = new LinphoneChatMessage(fromUri, text);
		for (LinphoneCoreListenerBase listener : mListeners) {
			listener.messageReceived(this, message);
		}
	}

	private void end(LinphoneCall call, LinphoneCall.State state, String message) {
		if (call != null && mCalls.remove(call)) {
			setState(call, state, message);
			setState(call, LinphoneCall.State.CallReleased, "Call released");
		}
	}

	private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
		call.mState = state;
		for (LinphoneCoreListenerBase listener : mListeners) {
			listener.callState(this, call, state, message);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
