/*
 * Callback contract for a purchase flow. It reports the Billing Library Purchase on completion or
 * pending payment, the response code on failure, a bare signal on cancel, and a message on an
 * exception.
 */
package com.zeus.googleiap.base.api.listener;

import com.android.billingclient.api.Purchase;

public interface OnPurchaseFinishedListener {
    /** 购买成功. */
    void onPurchaseCompleted(int responseCode, Purchase purchase);

    /** 等待付款. */
    void onPurchasePending(int responseCode, Purchase purchase);

    /** 购买取消. */
    void onPurchaseCanceled();

    /** 购买失败. */
    void onPurchaseFailed(int responseCode);

    /** 程序异常. */
    void onPurchaseError(String errorMsg);
}
