/*
 * Reads and writes the signed-in user's profile, membership, settings and third-party login data
 * as keyed values in one private preferences file. Every accessor opens the file through prefs.
 * setUserInfo saves a whole server answer in one edit, while the other setters change one key
 * each. The phone number, membership dates and notice switches have their own defaults instead of
 * "".
 */
package com.zendania.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.UserInfoVO;

/**
 * The logged-in user's data and settings, kept in the SharedPreferences "userinfo". Text getters
 * return "" when nothing is stored.
 */
public class UserInfoUtil {

	/**
	 * MODE_PRIVATE keeps the file readable by this app only.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private static void put(Context context, String key, String value) {
		// apply writes to disk in the background, and the new value can be read back from prefs at
		// once.
		prefs(context).edit().putString(key, value).apply();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * Stores the registered user's id, password and SIP domain, and the nickname (as the user name),
	 * sex, district and avatars the answer carries, and the session key (kept by GlobalVar); absent
	 * ones leave what is stored.
	 */
	public static void setUserInfo(Context context, UserInfoVO vo) {
		// userid, password and sipdomain are written even when null; Android treats putString with
		// null as removing the key, so they then read back as "".
		SharedPreferences.Editor editor = prefs(context).edit().putString("userid", vo.getUserid())
				.putString("password", vo.getPassword()).putString("sipdomain", vo.getSipDomain());
		// Each pair is a preference key and the answer's value for it.
		String[][] fields = { { "username", vo.nickname }, { "sex", vo.sex }, { "district", vo.district },
				{ "avatar", vo.avatar }, { "middleavatar", vo.avatarMiddle }, { "smallavatar", vo.avatarSmall } };
		for (String[] field : fields) {
			// An empty string counts as absent too, so "" never overwrites a stored value.
			if (field[1] != null && !field[1].isEmpty()) {
				editor.putString(field[0], field[1]);
			}
		}
		// One apply commits all keys together.
		editor.apply();
		if (vo.sessionkey != null && !vo.sessionkey.isEmpty()) {
			GlobalVar.setSessionKey(context, vo.sessionkey);
		}
	}

	public static boolean isLogin(Context context) {
		// Defaults to false, so a fresh install counts as logged out.
		return prefs(context).getBoolean("login", false);
	}

	public static void setLogin(Context context, boolean login) {
		putBoolean(context, "login", login);
	}

	public static String getUserId(Context context) {
		return get(context, "userid");
	}

	/** The id given before registration is complete. */
	public static String getTemUserId(Context context) {
		return get(context, "temuserid");
	}

	public static String getUserName(Context context) {
		return get(context, "username");
	}

	public static void setUserName(Context context, String name) {
		put(context, "username", name);
	}

	public static String getAvatar(Context context) {
		return get(context, "avatar");
	}

	public static void setAvatar(Context context, String url) {
		put(context, "avatar", url);
	}

	public static String getMiddleAvatar(Context context) {
		return get(context, "middleavatar");
	}

	/**
	 * Uses the application context for callers that have none.
	 */
	public static String getMiddleAvatar() {
		return getMiddleAvatar(Application.getContext());
	}

	public static void setMiddleAvatar(Context context, String url) {
		put(context, "middleavatar", url);
	}

	public static void setSamllAvatar(Context context, String url) {
		put(context, "smallavatar", url);
	}

	/** "00000" when no phone is bound. */
	public static String getTelNum(Context context) {
		return prefs(context).getString("tel", "00000");
	}

	public static void setTelNum(Context context, String tel) {
		put(context, "tel", tel);
	}

	public static String getcountrycode(Context context) {
		return get(context, "countrycode");
	}

	public static void setcountrycode(Context context, String code) {
		put(context, "countrycode", code);
	}

	public static String getDistrict(Context context) {
		return get(context, "district");
	}

	public static void setDistrict(Context context, String district) {
		put(context, "district", district);
	}

	public static String getSignature(Context context) {
		return get(context, "signature");
	}

	/** "yyyy-MM-dd", "yyyyMMdd" or "". */
	public static String getBirth(Context context) {
		return get(context, "birth");
	}

	public static String getConstellation(Context context) {
		return get(context, "constellation");
	}

	/** "1" male, "2" female. */
	public static String getUserSex(Context context) {
		return get(context, "sex");
	}

	public static String getVICid(Context context) {
		return get(context, "vicid");
	}

	/** Membership grade ("silver2", "gold2", "platinum2"), "" when not a member. */
	public static String getEncStatus(Context context) {
		return get(context, "encstatus");
	}

	public static void setEncStatus(Context context, String grade) {
		put(context, "encstatus", grade);
	}

	/** Membership dates as "checked|expires" (the two parts MyHomeFragment shows), "0|0" when none. */
	public static String getEncDate(Context context) {
		return prefs(context).getString("encdate", "0|0");
	}

	public static void setEncDate(Context context, String date) {
		put(context, "encdate", date);
	}

	public static boolean getStrangerModeState() {
		// Off until set; this pair takes no Context and uses the application's.
		return prefs(Application.getContext()).getBoolean("strangermode", false);
	}

	public static void setStrangerModeState(boolean on) {
		putBoolean(Application.getContext(), "strangermode", on);
	}

	public static boolean getReceiveMessageNotice(Context context) {
		// Message notices and message details both default to on.
		return prefs(context).getBoolean("receivenotice", true);
	}

	public static boolean isShowMessageDetail(Context context) {
		return prefs(context).getBoolean("showmsgdetail", true);
	}

	/** Whether the "new" mark on the profile page is still to be seen. */
	public static void setWhetherWatchNewInfor(Context context, boolean watch) {
		putBoolean(context, "watchnewinfo", watch);
	}

	public static void setShowUpdateDlgTime(Context context, long time) {
		// Stored as a long, unlike the text keys.
		prefs(context).edit().putLong("updatedlgtime", time).apply();
	}

	public static void setzencode(Context context, String code) {
		prefs(context).edit().putString("zencode", code).apply();
	}

	public static boolean getThirdPartAppBindStatus(Context context, String appuserid) {
		// One flag per other-app user, under "thirdbind_" plus its id; a null id gives the key
		// "thirdbind_null".
		return prefs(context).getBoolean("thirdbind_" + appuserid, false);
	}

	public static void setThirdPartAppBindStatus(Context context, String appuserid, boolean bound) {
		putBoolean(context, "thirdbind_" + appuserid, bound);
	}

	/** The third-party login's token; an empty one (all null, gender 0) when none is stored. */
	public static ThirdTokenVO getThridTokenVO(Context context) {
		// Gson returns null for the "" read when no token is stored, so a blank token is returned
		// instead.
		ThirdTokenVO vo = new Gson().fromJson(get(context, "thirdtoken"), ThirdTokenVO.class);
		return vo == null ? new ThirdTokenVO() : vo;
	}

	/**
	 * The user's profile as a third-party login gave it.
	 */
	public static class ThirdTokenVO {
		/**
		 * Gson matches JSON keys to these field names, so renaming a field stops older stored
		 * tokens from filling it.
		 */
		public String bigAvatarUrl;
		public String middleAvatarUrl;
		public String smallAvatarUrl;
		public String nickname;
		/** 1 male, 2 female */
		public int gender;

		public String getBigAvararUrl() {
			return bigAvatarUrl;
		}

		public String getMidldeAvatarUrl() {
			return middleAvatarUrl;
		}

		public String getSmallAvatarUrl() {
			return smallAvatarUrl;
		}

		public String getNickname() {
			return nickname;
		}

		/**
		 * 0 when the stored token has no gender.
		 */
		public int getGender() {
			return gender;
		}
	}
}
