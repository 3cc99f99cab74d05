package com.zeus.googleiap.base.net.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one request; a key whose value is null (such as an ad id that has not arrived
 * yet) is left out.
 */
public class RequestParams {

    /**
     * Keeps the source map's iteration order, which becomes the order of form fields and query
     * parameters.
     */
    final Map<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams(Map<String, String> source) {
        for (Map.Entry<String, String> entry : source.entrySet()) {
            if (entry.getValue() != null) {
                urlParams.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
