/*
 * Passes a controller name and request parameters to the shared network data service and relays
 * the outcome to the caller's listener through a wrapping listener. A null result is turned into a
 * failure with code 0 and an empty message, so a caller's onResponse never receives null. A null
 * caller listener drops the outcome without error. The test variant does the same relay but also
 * hands an ip to the service.
 */
package com.zendania.dataprovider;

import com.zendania.network.NetworkDataService;
import com.zendania.network.ResponseListener;

/**
 * The provider of network data
 *
 */
public class WhisperDataPrivoder {

    private static final String TAG = WhisperDataPrivoder.class.getSimpleName();

    public static void executeNetworkApi(final String ctrller, final RequestParams reqParams,
                                         final ResponseListener listener) {
        NetworkDataService.getNetworkDataService().callServerInterface(ctrller, reqParams, new ResponseListener() {

            @Override
            public void onResponse(ResponseResult result) {
                // Checking for null first keeps onResponse and onFailure exclusive: exactly one of
                // them reaches a non-null listener per service callback.
                if (result == null) {
                    if (listener != null) {
                        listener.onFailure(0, "");
                    }
                    return;
                }
                if (listener != null) {
                    listener.onResponse(result);
                }
            }

            @Override
            public void onFailure(int rspCode, String rspErrMsg) {
                if (listener != null) {
                    listener.onFailure(rspCode, rspErrMsg);
                }
            }
        });
    }

    /**
     * Same relay as executeNetworkApi, with ip passed straight through to
     * callServerInterfaceForTest.
     */
    public static void executeNetworkApiForTest(final String ip, final String ctrller, final RequestParams reqParams,
                                                final ResponseListener listener) {
        NetworkDataService.getNetworkDataService().callServerInterfaceForTest(ip, ctrller, reqParams, new ResponseListener() {

            @Override
            public void onResponse(ResponseResult result) {
                if (result == null) {
                    if (listener != null) {
                        listener.onFailure(0, "");
                    }
                    return;
                }

                if (listener != null) {
                    listener.onResponse(result);
                }
            }

            @Override
            public void onFailure(int rspCode, String rspErrMsg) {
                if (listener != null) {
                    listener.onFailure(rspCode, rspErrMsg);
                }
            }
        });
    }
}
