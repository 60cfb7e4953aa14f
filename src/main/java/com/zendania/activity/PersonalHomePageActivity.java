package com.zendania.activity;

/**
 * The profile row of MyHomeFragment. It opens empty.
 */
public class PersonalHomePageActivity extends LxBaseActivity {
}
