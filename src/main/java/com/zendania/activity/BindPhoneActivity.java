package com.zendania.activity;

/**
 * The replace-number screen of BoundPhoneShowActivity. The first commit gives no content for it,
 * so it opens empty.
 */
public class BindPhoneActivity extends LxBaseActivity {
}
