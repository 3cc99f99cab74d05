/*
 * Single callback for history query results: the product type, the response code and the purchase
 * list.
 */
package com.zeus.googleiap.base.api.listener;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface OnQueryHistoryPurchaseListener {
    /** result. */
    void onPurchaseHistoryResponse(String type, int responseCode, List<Purchase> list);
}
