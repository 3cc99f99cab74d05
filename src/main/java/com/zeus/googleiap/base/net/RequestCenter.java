/*
 * Wraps the two order endpoints used after a purchase. verifyOrder sends a POST to the verify
 * endpoint and checkOrder sends a GET to the query endpoint, both through CommonOkhttpClient.send.
 * On success each parses the data JSON, rebuilds it with createGooglePurchase into a
 * GooglePurchase and passes that to the CallBack. Every failure path calls onFailed with a code
 * and message instead. Because send posts its results to the main looper, both methods deliver
 * their callbacks on the main thread.
 */
package com.zeus.googleiap.base.net;

import android.text.TextUtils;

import com.zeus.googleiap.base.api.GooglePurchase;
import com.zeus.googleiap.base.api.SDKCode;
import com.zeus.googleiap.base.api.constants.Constants;
import com.zeus.googleiap.base.net.request.CommonRequest;
import com.zeus.googleiap.base.net.request.RequestParams;
import com.zeus.googleiap.base.net.response.CallBack;
import com.zeus.googleiap.base.net.response.RequestCallback;
import com.zeus.googleiap.base.net.response.ResponseEntityToModule;
import com.zeus.googleiap.base.utils.LogUtils;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCenter {
    /**
     * The server root comes from the zeus.iap.server system property, with a built-in default when
     * it is absent. It is read once at class load, together with the two endpoint URLs, so setting
     * the property later has no effect.
     */
    private static final String BASE_URL = System.getProperty("zeus.iap.server", "https://iap-server.example");
    private static final String VERIFY_ORDER_URL = BASE_URL + "/api/client/v1/iap/verify";//验证订单
    private static final String CHECK_ORDERS_URL = BASE_URL + "/api/client/v1/iap/query";//检查商品购买列表

    /**
     * Sends the order parameters for server verification; the CallBack gets either the verified
     * GooglePurchase or an error code and message.
     */
    public static void verifyOrder(RequestParams params,final CallBack<GooglePurchase> callBack) {
        Request request = CommonRequest.createPostRequest(VERIFY_ORDER_URL,params);
        CommonOkhttpClient.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty result maps to SDKCode.OTHER_ERROR, while text that is not a JSON
                // object maps to SDKCode.JSON_ERROR.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject orderObj = new JSONObject(result);
                        GooglePurchase googlePurchase = createGooglePurchase(orderObj);
                        // A null model, whether from a failed rebuild or from the parser, is
                        // reported as SDKCode.JSON_ERROR and never as success.
                        if (googlePurchase != null) {
                            LogUtils.d("verify success : " + googlePurchase.toString());
                            if (callBack != null) {
                                callBack.onSuccess(googlePurchase);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onFailed(SDKCode.JSON_ERROR, "[RequestCenter]json error");
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e("json error :" + e.getMessage());
                        if (callBack != null) {
                            callBack.onFailed(SDKCode.JSON_ERROR, "[RequestCenter] json error");
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed(SDKCode.OTHER_ERROR, "[RequestCenter] callback result is null");
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // Network, server-code and envelope errors from CommonOkhttpClient pass through
                // with their code and message unchanged.
                LogUtils.d("verify onFailed code = " + errorCode + "; msg = " + msg);
                if (callBack != null) {
                    callBack.onFailed(errorCode, msg);
                }
            }
        });
    }

    /**
     * Same result handling as verifyOrder, but it builds a GET to the query endpoint with
     * CommonRequest.createGetRequest.
     */
    public static void checkOrder(RequestParams params, final CallBack<GooglePurchase> callBack) {
        Request request = CommonRequest.createGetRequest(CHECK_ORDERS_URL,params);
        CommonOkhttpClient.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject orderObj = new JSONObject(result);
                        // The query reply is parsed by the same helper as the verify reply, so it
                        // is read under the same order field names.
                        GooglePurchase orderModel = createGooglePurchase(orderObj);
                        if (orderModel != null) {
                            LogUtils.d("checkOrder success : " + orderModel.toString());
                            if (callBack != null) {
                                callBack.onSuccess(orderModel);
                            }

                        } else {
                            if (callBack != null) {
                                callBack.onFailed(SDKCode.JSON_ERROR, "[RequestCenter]json error");
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e("json error :" + e.getMessage());
                        if (callBack != null) {
                            callBack.onFailed(SDKCode.JSON_ERROR, "[RequestCenter] json error");
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed(SDKCode.OTHER_ERROR, "[RequestCenter] callback result is null");
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtils.d("checkOrder onFailed code = " + errorCode + "; msg = " + errorMsg);
                if (callBack != null) {
                    callBack.onFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Copies a fixed set of order fields from the server JSON into a new object, then converts
     * that object to GooglePurchase. Missing fields become defaults, not errors: optInt gives 0
     * for amount and optString gives an empty string for the rest. So a reply without productId
     * still yields a GooglePurchase with an empty productId. Fields not copied here, such as
     * consumptionStatus and createdTime, are dropped even when the server sends them.
     */
    private static GooglePurchase createGooglePurchase(JSONObject payloadJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            // amount is copied as an int: optInt turns a numeric string "199" into 199, truncates
            // a decimal 1.99 to 1, and turns non-numeric text into 0.
            jsonObject.put(Constants.VERIFY_ORDER_KEY_AMOUNT,payloadJson.optInt(Constants.VERIFY_ORDER_KEY_AMOUNT));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_APPKEY,payloadJson.optString(Constants.VERIFY_ORDER_KEY_APPKEY));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_ORDERTYPE,payloadJson.optString(Constants.VERIFY_ORDER_KEY_ORDERTYPE));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_CURRENCY,payloadJson.optString(Constants.VERIFY_ORDER_KEY_CURRENCY));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_EXTRA,payloadJson.optString(Constants.VERIFY_ORDER_KEY_EXTRA));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_ORDERID,payloadJson.optString(Constants.VERIFY_ORDER_KEY_ORDERID));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_PRODUCTID,payloadJson.optString(Constants.VERIFY_ORDER_KEY_PRODUCTID));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_PURCHASESTATUS,payloadJson.optString(Constants.VERIFY_ORDER_KEY_PURCHASESTATUS));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_PURCHASETOKEN,payloadJson.optString(Constants.VERIFY_ORDER_KEY_PURCHASETOKEN));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_VERIFYSTATUS,payloadJson.optString(Constants.VERIFY_ORDER_KEY_VERIFYSTATUS));
            // Times are copied as strings, so a numeric value such as 12345 becomes the text
            // "12345".
            jsonObject.put(Constants.VERIFY_ORDER_KEY_SUBSSTARTTIME,payloadJson.optString(Constants.VERIFY_ORDER_KEY_SUBSSTARTTIME));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_SUBSENDTIME,payloadJson.optString(Constants.VERIFY_ORDER_KEY_SUBSENDTIME));
            jsonObject.put(Constants.VERIFY_ORDER_KEY_SERVERTIME,payloadJson.optString(Constants.VERIFY_ORDER_KEY_SERVERTIME));
            // The parser's result is cast to GooglePurchase; a null return passes through to the
            // callers, which report it as SDKCode.JSON_ERROR.
            return (GooglePurchase) ResponseEntityToModule.parseJsonObjectToModule(jsonObject, GooglePurchase.class);
        } catch (JSONException e) {
            // Returning null hands the failure to verifyOrder or checkOrder, which report
            // SDKCode.JSON_ERROR instead of calling onSuccess.
            e.printStackTrace();
            return null;
        }
    }


}
