package com.zendania.activity;

/**
 * The replace-number screen of BoundPhoneShowActivity. It opens empty.
 */
public class BindPhoneActivity extends LxBaseActivity {
}
