package com.zendania.network;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.TextUtils;

import com.zendania.Application;

/**
 * The addresses of the app's servers. The defaults below are used unless a host override is set
 * (SharedPreferences "server"); then every address, fixed ones named in the code included (see
 * resolve), goes to that host, keeping only its path.
 */
public class ServerAddressManager {

	public static final String API_URL = "http://api.linkcall.example/";

	public static final String FILE_SERVER_URL = "http://files.linkcall.example/fs/";

	public static final String STICKER_SHOP_URL = "http://shop.linkcall.example/shop/";

	private static final String PREFS = "server";

	private static final String KEY_HOST = "host";

	private static final Pattern ORIGIN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*");

	public static String getApiUrl() {
		return resolve(API_URL);
	}

	public static String getFileServerUrl() {
		return resolve(FILE_SERVER_URL);
	}

	public static String getStickerShopUrl() {
		return resolve(STICKER_SHOP_URL);
	}

	/**
	 * Points every address at baseUrl (e.g. "http://127.0.0.1:8080"); null or "" goes back to the
	 * defaults.
	 */
	public static void setHostOverride(Context context, String baseUrl) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_HOST, baseUrl).commit();
	}

	/**
	 * With a host override set, url's scheme and host are replaced by the override's and the path
	 * is kept; without one, url is returned as it is.
	 */
	public static String resolve(String url) {
		Context context = Application.getContext();
		String host = context == null ? null
				: context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_HOST, null);
		if (TextUtils.isEmpty(host) || url == null) {
			return url;
		}
		Matcher m = ORIGIN.matcher(url);
		return m.find() ? host.replaceAll("/+$", "") + url.substring(m.end()) : url;
	}
}
