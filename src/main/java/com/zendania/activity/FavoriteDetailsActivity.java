package com.zendania.activity;

/**
 * The details of a favorite message (extra "message"), started for result 6 by FavoriteFragment.
 * The first commit gives no content for it, so it opens empty.
 */
public class FavoriteDetailsActivity extends LxBaseActivity {
}
