/*
 * Thin wrappers over two server calls. Each builds RequestParams from the application context,
 * adds its own keys and hands the call to WhisperDataPrivoder. Each listener is called exactly
 * once per request, from either onResponse or onFailure. Failures come through the same callback
 * shape as success, so callers need only one code path.
 */
package com.zendania.util;

import com.zendania.Application;
import com.zendania.dataprovider.CollectMsgResult;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads and deletes the user's collected messages (favourites) on the server. Listeners are
 * called on the main thread.
 */
public class CollectionMessageManager {

	public interface OnMsgLoadFinishedListener {
		/**
		 * msgItems is never null; it is empty when there is no data or the request failed.
		 */
		void onLoadFinished(long maxCollectionTime, MsgType msgType, List<CollectionMessage> msgItems);
	}

	public interface OnMsgDeleteListener {
		void onDeleted(boolean result, List<CollectMsgResult.MsgIdItem> idItems);
	}

	/**
	 * Asks for one page of the messages collected before maxCollectTime (0 = the newest), of
	 * the given type (null = all types), newest first. No local copy is kept, so useCache has
	 * no effect: every page comes from the server.
	 */
	public static void requestCollectionMessage(final long maxCollectTime, final MsgType type,
			final OnMsgLoadFinishedListener listener, boolean useCache) {
		// RequestParams(Context) already carries the user's "userid".
		RequestParams params = new RequestParams(Application.getContext());
		// Sent as decimal text; the server returns only the items collected before this value, so
		// passing an earlier time fetches older pages.
		params.put("maxtime", String.valueOf(maxCollectTime));
		// Sends the enum constant's name; an empty string asks for every type.
		params.put("type", type == null ? "" : type.name());
		WhisperDataPrivoder.executeNetworkApi("getCollectMsgList", params, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				// A new list for each response, so the listener may keep or change it. A status
				// other than 2000, or an unexpected result type, leaves it empty.
				ArrayList<CollectionMessage> msgs = new ArrayList<CollectionMessage>();
				if (result.status == 2000 && result instanceof CollectMsgResult
						&& ((CollectMsgResult) result).msgs != null) {
					msgs.addAll(((CollectMsgResult) result).msgs);
				}
				// Passes back the request's time and type, so a caller with several requests in
				// flight can tell which page arrived.
				listener.onLoadFinished(maxCollectTime, type, msgs);
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				listener.onLoadFinished(maxCollectTime, type, new ArrayList<CollectionMessage>());
			}
		});
	}

	/**
	 * Deletes the given collected messages; result is true when the server removed them.
	 */
	public static void requestDeleteMsg(final List<CollectMsgResult.MsgIdItem> idItems,
			final OnMsgDeleteListener listener) {
		StringBuilder ids = new StringBuilder();
		for (CollectMsgResult.MsgIdItem item : idItems) {
			// Joins the ids with commas, so ids "a" and "b" give "a,b"; an empty list sends an
			// empty string.
			ids.append(ids.length() > 0 ? "," : "").append(item.id);
		}
		RequestParams params = new RequestParams(Application.getContext());
		params.put("ids", ids.toString());
		WhisperDataPrivoder.executeNetworkApi("deleteCollectMsg", params, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				// Only status 2000 counts as deleted. The same idItems list comes back, so the
				// caller can remove those rows locally.
				listener.onDeleted(result.status == 2000, idItems);
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				listener.onDeleted(false, idItems);
			}
		});
	}

	/**
	 * Pairs the server's collection id with the message id, in the item type that requestDeleteMsg
	 * takes.
	 */
	public static CollectMsgResult.MsgIdItem buildMsgItem(String id, String messageId) {
		return new CollectMsgResult.MsgIdItem(id, messageId);
	}
}
