package com.zendania.activity;

/**
 * The privacy row of ApplicationSettingActivity. The first commit gives no content for it, so it
 * opens empty.
 */
public class PrivacySettingActivity extends LxBaseActivity {
}
