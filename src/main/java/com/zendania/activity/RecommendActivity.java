package com.zendania.activity;

/**
 * The recommend row of ApplicationSettingActivity. The first commit gives no content for it, so it
 * opens empty.
 */
public class RecommendActivity extends LxBaseActivity {
}
