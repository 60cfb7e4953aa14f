/*
 * Entry screen for a user without a session: two buttons start the sign-up flow or the login flow.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendania.linkcall.R;
import com.zendania.util.UserInfoUtil;

/**
 * The logged-out start: sign up (the profile screen SettingActivity, whose completion creates the
 * user) or log in (LoginQuestionActivity).
 */
public class BeginActivity extends LxBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.begin_activity);
		findViewById(R.id.begin_sign_up).setOnClickListener(this);
		findViewById(R.id.begin_log_in).setOnClickListener(this);
	}

	/** Once signed in (the main screen opened above this one), back must not return here. */
	@Override
	protected void onResume() {
		super.onResume();
		if (UserInfoUtil.isLogin(this)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Neither branch finishes this screen, so cancelling either flow comes back here; onResume
		// closes it only once UserInfoUtil.isLogin turns true, and only then does back skip it.
		if (v.getId() == R.id.begin_sign_up) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (v.getId() == R.id.begin_log_in) {
			startActivity(new Intent(this, LoginQuestionActivity.class));
		}
	}
}
