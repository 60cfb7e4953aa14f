package com.zendania.network;

import com.zendania.dataprovider.ResponseResult;

/**
 * The outcome of a server call, called on the main thread.
 */
public interface ResponseListener {

	/** The server answered; result.status says how the call went. */
	void onResponse(ResponseResult result);

	/** No answer: a network error (statusCode 0) or an HTTP status other than 200. */
	void onFailure(int statusCode, String detailMessage);
}
