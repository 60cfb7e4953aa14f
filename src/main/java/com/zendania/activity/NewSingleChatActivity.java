/*
 * Marks its friend as the one being chatted with, for exactly the time this screen is resumed.
 */
package com.zendania.activity;

import com.zendania.dataprovider.xmpp.android.VICMessageUtil;

/**
 * The chat with one friend (extras "fragment2userid", "friendusername", "isNotification"). It
 * opens empty; while it is in front, that friend's messages raise no notification.
 */
public class NewSingleChatActivity extends LxBaseActivity {

	@Override
	protected void onResume() {
		super.onResume();
		VICMessageUtil.setChattingFriend(getIntent().getStringExtra("fragment2userid"));
	}

	@Override
	protected void onPause() {
		// Cleared on every pause, so a screen left in the background lets that friend's
		// notifications through again.
		VICMessageUtil.setChattingFriend(null);
		super.onPause();
	}
}
