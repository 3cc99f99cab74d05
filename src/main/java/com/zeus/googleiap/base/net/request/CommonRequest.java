package com.zeus.googleiap.base.net.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds the OkHttp requests that RequestCenter sends.
 */
public class CommonRequest {

    /**
     * POST with the params as a form body.
     */
    public static Request createPostRequest(String url, RequestParams params) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            bodyBuilder.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(url).post(bodyBuilder.build()).build();
    }

    /**
     * GET with the params in the query string.
     */
    public static Request createGetRequest(String url, RequestParams params) {
        // HttpUrl.get throws IllegalArgumentException when url is not a well-formed http or https
        // URL.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            // Keys and values are percent-encoded here, so callers pass them raw; RequestParams
            // has already dropped null values.
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(urlBuilder.build()).get().build();
    }
}
