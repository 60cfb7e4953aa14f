package com.zendania.activity;

/**
 * The privacy row of ApplicationSettingActivity. It opens empty.
 */
public class PrivacySettingActivity extends LxBaseActivity {
}
