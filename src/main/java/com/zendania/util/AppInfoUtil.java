/*
 * Static app and device queries that do not depend on each other. Connectivity and process state
 * come from system services, and version data comes from the package manager, with fallback values
 * instead of exceptions. The country list is parsed from a string array on every call, and
 * getCurrCountry matches it against the stored country code. Cache clearing is the only
 * asynchronous part: it runs on the application's background runner and reports back on the main
 * thread.
 */
package com.zendania.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendania.Application;
import com.zendania.linkcall.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the app and the device: network state, version, caches, the locale and the
 * country list shipped in res (R.array.main_countries, "name|code" items).
 */
public class AppInfoUtil {

	public interface OnClearFinishedListener {
		void onClearFinished();
	}

	/**
	 * A country of the list: its name and its calling code without "+".
	 */
	public static class CountryInfo {
		private final String name;
		private final String code;

		/**
		 * The constructor is package-private, so instances come only from getCountryInfos.
		 */
		CountryInfo(String name, String code) {
			this.name = name;
			this.code = code;
		}

		/** The calling code as dialled, e.g. "+86". */
		public String getDisplayCountryCode() {
			return "+" + code;
		}

		@Override
		public String toString() {
			// For example, name "X" with code "86" prints "X (+86)".
			return name + " (" + getDisplayCountryCode() + ")";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Requires a network that is connected, not one still connecting; a missing
		// ConnectivityManager counts as offline.
		return info != null && info.isConnected();
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flags 0 asks for the basic fields only. A NameNotFoundException on the app's own
			// package becomes null, so callers can fall back.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 0 when the package can't be read. */
	public static int getAppVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** "" when the package can't be read. */
	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * Empties the image loader's memory cache and its disc cache off the main thread, then calls
	 * the listener on the main thread.
	 */
	public static void clearAllCache(final OnClearFinishedListener listener) {
		final Application app = Application.getInstance();
		app.runInBackground(new Runnable() {
			@Override
			public void run() {
				ImageLoader loader = ImageLoader.getInstance();
				// Clearing is skipped before the loader is initialised, but the listener is still
				// called, so callers always get their callback.
				if (loader.isInited()) {
					loader.clearMemoryCache();
					loader.clearDiscCache();
				}
				app.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onClearFinished();
					}
				});
			}
		});
	}

	/** True for a Chinese locale (Chinese country file and names), false otherwise. */
	public static boolean isComplexOrSimply() {
		// Checks only the language, so both "zh_CN" and "zh_TW" locales give true.
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/** The countries of R.array.main_countries, a new list on each call. */
	public static List<CountryInfo> getCountryInfos(Context context) {
		List<CountryInfo> list = new ArrayList<CountryInfo>();
		for (String item : context.getResources().getStringArray(R.array.main_countries)) {
			// Each item must contain "|". The name is the text before it and the code the text
			// after it, so "X|86" gives name "X" and code "86".
			int bar = item.indexOf('|');
			list.add(new CountryInfo(item.substring(0, bar), item.substring(bar + 1)));
		}
		return list;
	}

	/**
	 * The country whose calling code the user has stored ("+86", "0086" and "86" all match), else the
	 * first of the list.
	 */
	public static CountryInfo getCurrCountry(Context context) {
		// Removes one leading "+" or "00", so "0086" and "+86" both become "86". The match against
		// the list codes below is exact.
		String code = UserInfoUtil.getcountrycode(context).replaceFirst("^(\\+|00)", "");
		List<CountryInfo> list = getCountryInfos(context);
		for (CountryInfo info : list) {
			if (info.code.equals(code)) {
				return info;
			}
		}
		// Falls back to the first entry when no code matches, so the list must not be empty.
		return list.get(0);
	}

	/** Whether one of this app's processes is in the foreground. */
	public static boolean isAppForground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				// Only the process named exactly after the package counts; other processes of the
				// app, whose names add a ":" suffix, are ignored.
				if (p.processName.equals(context.getPackageName())
						&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether to notify now: always while the screen is on; while the device sleeps only if the
	 * user's "notify_when_sleep" setting (on by default) allows it.
	 */
	public static boolean isNotifyWhenSleep(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive is true while the screen is on, so the preference is read only while the
		// device sleeps; a missing key counts as allowed.
		return pm.isInteractive() || context.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getBoolean("notify_when_sleep", true);
	}
}
