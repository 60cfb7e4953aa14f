package com.zendania.activity;

/**
 * The recommend row of ApplicationSettingActivity. It opens empty.
 */
public class RecommendActivity extends LxBaseActivity {
}
