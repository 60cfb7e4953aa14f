/*
 * Base of the parsed server answers: subclasses add their own fields, and toString serializes the
 * whole object back to JSON, subclass fields included.
 */
package com.zendania.dataprovider;

import com.google.gson.Gson;

/**
 * A server answer, parsed from its JSON. status 2000 is success (2004 for "registerUserInfo").
 */
public class ResponseResult {

	public int status;

	/** The answer as JSON, for the log. */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
