/*
 * Shared base that every fragment-hosting screen here extends, so all of them get the same
 * title-less window and RoboGuice's lifecycle handling from one onCreate.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.Window;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base for the screens that host support fragments; RoboGuice injects their @InjectView fields. It
 * removes the title bar, as LxBaseActivity does.
 */
public class LxBaseFragmentActivity extends RoboFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before any setContentView, so subclasses set their layout only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
