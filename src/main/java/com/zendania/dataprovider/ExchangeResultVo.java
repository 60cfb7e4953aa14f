/*
 * Parsed membership answer whose nested Grade carries the current grade and its end. expirdTime is
 * an absolute epoch-millisecond instant, comparable with System.currentTimeMillis().
 */
package com.zendania.dataprovider;

/**
 * The "useCard" and "getEncVIPstatus" answer: the user's membership grade and its end.
 */
public class ExchangeResultVo extends ResponseResult {

	public Grade data;

	public Grade getData() {
		return data;
	}

	public static class Grade {

		/** "silver2", "gold2", ...; "" when not a member. */
		public String nowUserGrade;

		/** Epoch milliseconds. */
		public long expirdTime;

		public String getNowUserGrade() {
			return nowUserGrade;
		}

		public long getExpirdTime() {
			return expirdTime;
		}
	}
}
