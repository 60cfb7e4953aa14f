/*
 * Has no layout of its own: it picks the real first screen from the launching intent and hands
 * over to it at once.
 */
package com.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendania.activity.RequestFriend;
import com.zendania.activity.StartupActivity;

/**
 * The target of the friend-request notification and of the launcher shortcut: opens RequestFriend
 * with the "which" extra it got, else the app's start screen, and closes.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String which = getIntent().getStringExtra("which");
		Intent intent = which != null ? new Intent(this, RequestFriend.class).putExtra("which", which)
				: new Intent(this, StartupActivity.class);
		startActivity(intent);
		// Finishing right after starting the next screen keeps this one out of the back stack, so
		// back never returns to a blank activity.
		finish();
	}
}
