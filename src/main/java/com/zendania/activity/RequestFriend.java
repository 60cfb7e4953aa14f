package com.zendania.activity;

/**
 * The friend search and friend request screen (extra "which": "search" or "recommond"). The first
 * commit gives no content for it, so it opens empty.
 */
public class RequestFriend extends LxBaseActivity {
}
