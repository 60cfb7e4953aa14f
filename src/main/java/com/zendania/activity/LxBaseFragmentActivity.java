package com.zendania.activity;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base for the screens that host support fragments; RoboGuice injects their @InjectView fields.
 */
public class LxBaseFragmentActivity extends RoboFragmentActivity {
}
