/*
 * Callbacks for purchase results, split into pending, completed, failed with a response code, and
 * canceled.
 */
package com.zeus.googleiap.purchase.listener;

import com.android.billingclient.api.Purchase;

public interface PurchaseListener {

    void onPurchasePending(int code, Purchase purchase);

    void onPurchaseCompleted(int code, Purchase purchase);

    void onPurchaseFailed(int code);

    void onPurchaseCanceled();

}
