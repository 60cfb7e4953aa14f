/*
 * Builds the body of a server call. Values are collected in an insertion-ordered map, optionally
 * seeded with the signed-in user id, and encode() turns them into one form-encoded string.
 */
package com.zendania.dataprovider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;

import com.zendania.util.UserInfoUtil;

/**
 * The name/value pairs of one server call, in the order they were put. A name put twice keeps its
 * first place and its last value.
 */
public class RequestParams {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	/**
	 * Starts with the signed-in user's "userid", the name every call of the app uses for the user,
	 * so that calls whose screen puts no user (the coupon calls) still name one; a caller's own
	 * "userid" replaces it.
	 */
	public RequestParams(Context context) {
		put("userid", UserInfoUtil.getUserId(context));
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Stores ints as decimal text so all values encode the same way, e.g. put("page", 2) becomes
	 * page=2.
	 */
	public void put(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	/** The pairs form-encoded (application/x-www-form-urlencoded, UTF-8). */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Adds '&' only between pairs, so {a=1, b="x y"} gives "a=1&b=x+y".
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty value, e.g. "key=", rather than the text
				// "null".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch exists only to satisfy the checked
			// exception.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
