package com.zendania.activity;

/**
 * The retrieve-password and phone-login screen of LoginQuestionActivity (extras "retrievePass",
 * "phonelogin", "AutoLogin"). The first commit gives no content for it, so it opens empty.
 */
public class RegisterActivity extends LxBaseActivity {
}
