/*
 * Callbacks for a product detail query, carrying the SKU type and the returned list on both
 * success and failure.
 */
package com.zeus.googleiap.purchase.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface QueryDetailsListener {

    void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList);

    void onQueryFail(int code, String skuType, List<SkuDetails> skuDetailsList);
}
