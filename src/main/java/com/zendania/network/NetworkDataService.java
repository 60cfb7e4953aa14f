package com.zendania.network;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zendania.dataprovider.CollectMsgResult;
import com.zendania.dataprovider.ExchangeQueryResultVo;
import com.zendania.dataprovider.ExchangeResultVo;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.NewVersionAppVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserInfoVO;

/**
 * Calls the server's APIs: POSTs the params form-encoded to the address + ctrller off the main
 * thread, parses the JSON answer into the class of that ctrller (ResponseResult if it has none)
 * and calls the listener back on the main thread.
 */
public class NetworkDataService {

	private static final NetworkDataService INSTANCE = new NetworkDataService();

	/** The answer class of each ctrller whose callers cast the result. */
	private static final Map<String, Class<? extends ResponseResult>> RESULT_TYPES = new HashMap<String, Class<? extends ResponseResult>>();

	static {
		RESULT_TYPES.put("checkLastestAppInfo", NewVersionAppVO.class);
		RESULT_TYPES.put("registerUserInfo", UserInfoVO.class);
		RESULT_TYPES.put("useCard", ExchangeResultVo.class);
		RESULT_TYPES.put("getEncVIPstatus", ExchangeResultVo.class);
		RESULT_TYPES.put("queryCard", ExchangeQueryResultVo.class);
		RESULT_TYPES.put("syncContacts", FriendResultVO.class);
		RESULT_TYPES.put("getCollectMsgList", CollectMsgResult.class);
	}

	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "network");
			t.setDaemon(true);
			return t;
		}
	});

	public static NetworkDataService getNetworkDataService() {
		return INSTANCE;
	}

	/** Calls ctrller on the API server. */
	public void callServerInterface(String ctrller, RequestParams params, ResponseListener listener) {
		post(ServerAddressManager.getApiUrl(), ctrller, params, listener);
	}

	/** Calls ctrller on the server at ip (a base address such as the pay server's). */
	public void callServerInterfaceForTest(String ip, String ctrller, RequestParams params, ResponseListener listener) {
		post(ServerAddressManager.resolve(ip), ctrller, params, listener);
	}

	private void post(final String address, String ctrller, final RequestParams params, final ResponseListener listener) {
		final String name = ctrller.replaceFirst("^/+", "");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ResponseResult result = null;
				int code = 0;
				String message = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(address.replaceAll("/+$", "") + "/" + name).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write((params == null ? "" : params.encode()).getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
						Class<? extends ResponseResult> type = RESULT_TYPES.get(name);
						result = new Gson().fromJson(in, type == null ? ResponseResult.class : type);
						in.close();
					} else {
						message = conn.getResponseMessage();
					}
					conn.disconnect();
				} catch (Exception e) {
					code = 0;
					message = String.valueOf(e);
				}
				deliver(listener, result, code, message);
			}
		});
	}

	private static void deliver(final ResponseListener listener, final ResponseResult result, final int code, final String message) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (code == HttpURLConnection.HTTP_OK) {
					listener.onResponse(result);
				} else {
					listener.onFailure(code, message);
				}
			}
		});
	}
}
