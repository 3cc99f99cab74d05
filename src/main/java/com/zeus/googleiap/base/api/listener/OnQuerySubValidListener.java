/*
 * Callback contract for a subscription check: a GooglePurchase when the check finishes, otherwise
 * the product id, a code and a debug message.
 */
package com.zeus.googleiap.base.api.listener;

import com.zeus.googleiap.base.api.GooglePurchase;

public interface OnQuerySubValidListener {
    /** query ok. */
    void onQuerySubValidFinish(GooglePurchase purchase);

    /** query fail. */
    void onQuerySubValidFail(String productId, int code, String debugMsg);
}
