package com.zendania.activity;

/**
 * The profile row of MyHomeFragment. The first commit gives no content for it, so it opens empty.
 */
public class PersonalHomePageActivity extends LxBaseActivity {
}
