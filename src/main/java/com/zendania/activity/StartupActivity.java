/*
 * Splash screen that waits for ZendaNiaService, then opens the main screen if a user is logged in,
 * or the begin screen otherwise. If the service is not ready, it starts the service, and a
 * background thread polls every 1.5 seconds. That thread posts onServiceReady back to the main
 * thread through mHandler. On first run it also broadcasts a home-screen shortcut request,
 * remembered in the "config" preferences. onDestroy interrupts the poll and clears posted
 * callbacks.
 */
package com.zendania.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.zendania.Application;
import com.zendania.api.ZendaNiaService;
import com.zendania.common.LxLog;
import com.zendania.linkcall.R;
import com.zendania.util.UserInfoUtil;

public class StartupActivity extends LxBaseActivity {
	public final static String TAG = StartupActivity.class.getSimpleName();

	private SharedPreferences sp;
	private ServiceWaitThread mThread;

	/**
	 * Created on the main thread, so runnables posted from ServiceWaitThread run there.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LxLog.d(TAG, "DmStartupActivi ty  onCreate");
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.splash_view);
		installShortCut();
        

		
		if (ZendaNiaService.isReady()) {
			onServiceReady();
		} else {
			startService(new Intent(Intent.ACTION_MAIN).setClass(
					Application.getContext(),ZendaNiaService.class));
			mThread = new ServiceWaitThread();
			mThread.start();
		}
	}

	protected void onServiceReady() {
		startApp();

	}

	/**
	 * 安装快捷方式到手机桌面
	 */
	private void installShortCut() {
		// android.permission.INSTALL_SHORTCUT"
		boolean installShortCut = sp.getBoolean("installShortCut", false);
		// The stored flag is written after the broadcast, so the shortcut request goes out only on
		// the first launch.
		if (!installShortCut) {
			Intent intent = new Intent();
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.app_launcher_echat));
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(com.etsy.android.grid.R.string.app_name));

			Intent shortcutIntent = new Intent();
			shortcutIntent.setClassName(getPackageName(), "com.calc.MainActivity");
			// With "duplicate" false, the launcher is asked not to add a second copy of the
			// shortcut.
			intent.putExtra("duplicate", false);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

			sendBroadcast(intent);

			Editor edit = sp.edit();
			edit.putBoolean("installShortCut", true);
			edit.commit();
		}
	}

	/**
	 * 根据登录状态进入主界面或开始界面
	 * 
	 */
	private void startApp() {

		Intent intent;

		if (UserInfoUtil.isLogin(Application.getContext())) {

			intent = new Intent(Application.getContext(),
					WhisperMainActivity.class);
			// CLEAR_TOP removes activities above an existing main screen instead of stacking a new
			// one on them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(Application.getContext(),
					BeginActivity.class);
		}

		startActivity(intent);
		StartupActivity.this.finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash screen left before the service is ready opens nothing.
		if (mThread != null) {
			mThread.interrupt();
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	private class ServiceWaitThread extends Thread {
		public ServiceWaitThread() {
		}

		public void run() {
			while (!ZendaNiaService.isReady()) {
				try {
					sleep(1500);
				} catch (InterruptedException e) {
					// onDestroy stops the wait.
					return;
				}
			}
			mHandler.post(new Runnable() {
				public void run() {
					onServiceReady();
				}
			});
			// Cleared so that onDestroy does not interrupt a thread that has finished.
			mThread = null;
		}
	}

}
