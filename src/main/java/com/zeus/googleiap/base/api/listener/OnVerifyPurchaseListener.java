package com.zeus.googleiap.base.api.listener;

import com.zeus.googleiap.base.api.GooglePurchase;

/**
 * Result of verifying a purchase with the server.
 */
public interface OnVerifyPurchaseListener {
    /**
     * success verify.
     * @param payload payload
     */
    void onVerifyFinish(GooglePurchase payload);

    /**
     * fail verify.
     * @param error error
     */
    void onVerifyError(int error, String msg);
}
