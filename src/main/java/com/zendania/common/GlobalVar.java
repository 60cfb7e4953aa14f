/*
 * Holds intent and argument keys, two mutable static flags shared by screens, and the session key.
 * The session key lives in the private "config" preferences, so it survives restarts, unlike the
 * static fields.
 */
package com.zendania.common;

import android.content.Context;

/**
 * Keys and state shared across screens.
 */
public class GlobalVar {

	/** Intent extra key of a ShareObject. */
	public static final String SHARE_OBJ_KEY = "share_obj";

	/** Fragment argument key of the list type. */
	public static final String LIST_TYPE = "list_type";

	/** The tab the main screen opens on. */
	public static int MAIN_TAB_POSITION = 0;

	/** Whether a recording may be played now. */
	public static boolean canRecordPlay = true;

	/** The session key the server gave at sign-up, "" before. */
	public static String getSessionKey(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sessionkey", "");
	}

	/**
	 * apply() writes to disk asynchronously, but the in-memory preferences change at once, so a
	 * getSessionKey right after already sees the new value.
	 */
	public static void setSessionKey(Context context, String sessionKey) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("sessionkey", sessionKey).apply();
	}
}
