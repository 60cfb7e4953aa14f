package com.zendania.activity;

/**
 * The details of a favorite message (extra "message"), started for result 6 by FavoriteFragment.
 * It opens empty.
 */
public class FavoriteDetailsActivity extends LxBaseActivity {
}
