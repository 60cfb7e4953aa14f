package com.zendania.activity;

/**
 * The chat with one friend (extras "fragment2userid", "friendusername", "isNotification"). The
 * first commit gives no content for it, so it opens empty.
 */
public class NewSingleChatActivity extends LxBaseActivity {
}
