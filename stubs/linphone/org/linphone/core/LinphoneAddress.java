package org.linphone.core;

/**
 * Stand-in for linphone's SIP address (org.linphone.core.LinphoneAddress), which is not served by
 * any registry: parses "sip:user@domain[:port]" and keeps the display name.
 */
public class LinphoneAddress {

	private final String mUri;
	private final String mDisplayName;
	private final String mUserName;
	private final String mDomain;

	public LinphoneAddress(String uri, String displayName) {
		mUri = uri;
		mDisplayName = displayName;
		String s = uri.startsWith("sip:") ? uri.substring(4) : uri;
		int at = s.indexOf('@');
		mUserName = at < 0 ? "" : s.substring(0, at);
		String host = s.substring(at + 1);
		int colon = host.indexOf(':');
		mDomain = colon < 0 ? host : host.substring(0, colon);
	}

	public String getUserName() {
		return mUserName;
	}

	public String getDomain() {
		return mDomain;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String asStringUriOnly() {
		return mUri;
	}
}
