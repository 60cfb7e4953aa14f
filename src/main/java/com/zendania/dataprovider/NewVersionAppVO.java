/*
 * Parsed update-check answer: the status from ResponseResult decides whether an update exists, and
 * the other fields describe it.
 */
package com.zendania.dataprovider;

/**
 * The "checkLastestAppInfo" answer: with status 2000 a newer release is out.
 */
public class NewVersionAppVO extends ResponseResult {

	/** Above 0: the update is forced. */
	public int mandatory;

	/** The update message, HTML. */
	public String desc;

	public String downloadUrl;
}
