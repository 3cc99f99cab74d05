/*
 * Callback contract for a product details query. Success returns the product id with its
 * SkuDetails list, failure adds the response code and debug message, and error signals an
 * exception.
 */
package com.zeus.googleiap.base.api.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface OnQueryFinishedListener {
    /** success query. */
    void onQuerySuccess(String productId, List<SkuDetails> skuDetails);

    /** fail query. */
    void onQueryFail(int responseCode, String debugMessage, List<SkuDetails> skuDetails);

    /** 程序异常. */
    void onQueryError();
}
