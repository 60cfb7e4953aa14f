/*
 * An InputFilter that measures text in GBK bytes. It first counts the text around the edit against
 * the limit, then admits the new characters one at a time until the remaining budget would go
 * negative.
 */
package com.zendania.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;

/**
 * Limits a text to a number of GBK bytes (an ASCII character counts 1, a Chinese one 2): typed
 * or pasted text is cut where it would pass the limit.
 */
public class CustomByteLengthFilter implements InputFilter {

	private static final Charset GBK = Charset.forName("GBK");
	private final int max;

	public CustomByteLengthFilter(int max) {
		this.max = max;
	}

	private static int bytes(CharSequence s) {
		return s.toString().getBytes(GBK).length;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The bytes left for the new text: the limit minus the kept text before dstart and after
		// dend, the end of the replaced range.
		int room = max - bytes(dest.subSequence(0, dstart)) - bytes(dest.subSequence(dend, dest.length()));
		int i = start;
		while (i < end) {
			room -= bytes(source.subSequence(i, i + 1));
			if (room < 0) {
				break;
			}
			i++;
		}
		// Returning null tells the framework to keep source unchanged; otherwise the prefix that
		// fits is returned. For example, with max 10 and "abc" kept, room is 7. Typing four
		// Chinese characters of 2 bytes each takes room to 5, 3 and 1, then -1, so only the first
		// three are kept.
		return i == end ? null : source.subSequence(start, i);
	}
}
