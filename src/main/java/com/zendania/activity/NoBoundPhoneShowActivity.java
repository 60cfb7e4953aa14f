package com.zendania.activity;

/**
 * The no-phone-bound screen of ApplicationSettingActivity and BoundPhoneShowActivity. The first
 * commit gives no content for it, so it opens empty.
 */
public class NoBoundPhoneShowActivity extends LxBaseActivity {
}
