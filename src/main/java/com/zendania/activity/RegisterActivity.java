package com.zendania.activity;

/**
 * The retrieve-password and phone-login screen of LoginQuestionActivity (extras "retrievePass",
 * "phonelogin", "AutoLogin"). It opens empty.
 */
public class RegisterActivity extends LxBaseActivity {
}
