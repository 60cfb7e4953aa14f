/*
 * A singleton with one stateless text transform that puts brackets around every match of a regular
 * expression the caller supplies.
 */
package com.zendania.util;

import android.content.Context;

/**
 * Makes expression (emoticon) codes in message text readable where no picture can be shown, e.g.
 * in a notification.
 */
public class ExpressionUtil {
	private static final ExpressionUtil INSTANCE = new ExpressionUtil();

	public static ExpressionUtil getExpressionUtil() {
		return INSTANCE;
	}

	/**
	 * Wraps each code matching regex in brackets: "hi f001" gives "hi [f001]". Null text gives "".
	 */
	public CharSequence getExpressionsString(Context context, String text, String regex) {
		// "$0" stands for the whole match. The regex comes from the caller, so its special
		// characters take effect.
		return text == null ? "" : text.replaceAll(regex, "[$0]");
	}
}
