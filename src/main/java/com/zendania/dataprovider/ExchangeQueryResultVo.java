/*
 * Parsed coupon-query answer: the status from ResponseResult plus a nested Card holding the grade,
 * its length in months and the end time it would give. expirdTime is an absolute instant, not a
 * duration, so it compares directly with System.currentTimeMillis().
 */
package com.zendania.dataprovider;

/**
 * The "queryCard" answer: what a coupon code gives, without redeeming it.
 */
public class ExchangeQueryResultVo extends ResponseResult {

	public Card data;

	public Card getData() {
		return data;
	}

	public static class Card {

		/** The grade the code gives ("silver2", "gold2"). */
		public String userGrade;

		/** Months the grade lasts. */
		public int periodNums;

		/** When the grade would end if redeemed now, epoch milliseconds. */
		public long expirdTime;

		public String getUserGrade() {
			return userGrade;
		}

		public int getPeriodNums() {
			return periodNums;
		}

		public long getExpirdTime() {
			return expirdTime;
		}
	}
}
