/*
 * Holds one OkHttpClient, built once in a static block, and sends requests through it
 * asynchronously. Each request gets a User-Agent header, 30-second connect, read and write
 * timeouts, and redirect following. send enqueues the call and posts each outcome to the main
 * thread, where it unwraps the server's JSON envelope. A code equal to
 * SDKCode.SERVER_RESPONSE_SUCCESS hands the data object's text to onSuccess, any other code
 * reaches onFailed with the server's msg, and network failures, bad JSON and empty bodies map to
 * SDKCode error codes.
 */
package com.zeus.googleiap.base.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zeus.googleiap.base.api.SDKCode;
import com.zeus.googleiap.base.net.response.RequestCallback;
import com.zeus.googleiap.base.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonOkhttpClient {

    /**
     * In seconds, and applied alike to the connect, read and write timeouts below.
     */
    private static final int TIME_OUT = 30;
    private static OkHttpClient mOkHttpClient;

    static {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        //设置header
        okHttpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // OkHttp requests are immutable, so a copy with the extra header is built and
                // passed down the chain.
                Request.Builder requestBuilder = request.newBuilder()
                        .addHeader("User-Agent", "ZeusGoogleIAP");
                return chain.proceed(requestBuilder.build());
            }
        });
        //设置超时
        okHttpBuilder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        //设置请求的重定向
        okHttpBuilder.followRedirects(true);
        mOkHttpClient = okHttpBuilder.build();
    }

    /**
     * Bound to the main looper, so every RequestCallback method runs on the UI thread and not on
     * OkHttp's worker threads.
     */
    private static Handler mDeliveryHandler = new Handler(Looper.getMainLooper());

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * 使用异步方式发送网络请求
     *
     * @param request
     * @param requestCallback 请求回调业务类
     */
    public static Call send(Request request, RequestCallback requestCallback) {
        // The returned Call can be canceled; OkHttp then reports onFailure, which reaches the
        // callback as SDKCode.NETWORK_ERROR.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mDeliveryHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e(e.toString());
                        if (requestCallback != null) {
                            // Any IOException, timeouts included, becomes SDKCode.NETWORK_ERROR
                            // with the exception's message.
                            requestCallback.onFailed(SDKCode.NETWORK_ERROR, e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the OkHttp thread before posting, because reading it is
                // blocking I/O and a body can be read only once. The HTTP status is never checked;
                // only the JSON code decides success.
                final String result = response.body().string();
                mDeliveryHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            LogUtils.d("request callback: " + result);
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                // optInt gives 0 when code is missing or not numeric, so such a
                                // reply is compared as code 0.
                                int code = resultObject.optInt("code");
                                if (code == SDKCode.SERVER_RESPONSE_SUCCESS) {
                                    JSONObject dataObj = resultObject.optJSONObject("data");
                                    // When the code is a success but data is missing or not an
                                    // object, neither onSuccess nor onFailed is called.
                                    if (dataObj != null && requestCallback != null) {
                                        requestCallback.onSuccess(dataObj.toString());
                                    }
                                } else {
                                    // optString gives an empty string when msg is missing, so
                                    // onFailed still gets a non-null message.
                                    String msg = resultObject.optString("msg");
                                    if (requestCallback != null) {
                                        requestCallback.onFailed(code, msg);
                                    }
                                }

                            } catch (JSONException e) {
                                LogUtils.e(e.getMessage());
                                if (requestCallback != null) {
                                    // A body that is not valid JSON maps to SDKCode.JSON_ERROR
                                    // with a fixed message.
                                    requestCallback.onFailed(SDKCode.JSON_ERROR, "parse json error");
                                }
                            }

                        } else {
                            if (requestCallback != null) {
                                // An empty body maps to SDKCode.OTHER_ERROR.
                                requestCallback.onFailed(SDKCode.OTHER_ERROR, "result is null");
                            }
                        }
                    }
                });
            }
        });
        return call;
    }

}
