/*
 * Callback contract for a consume request: success and repeated consume each get the purchase
 * token, and failure gets an error code and message.
 */
package com.zeus.googleiap.base.api.listener;

public interface OnConsumeFinishedListener {
    /** consume成功. */
    void onConsumeSuccess(String purchaseToken);

    /** repeat consume. */
    void onRepeatConsume(String purchaseToken);

    /** consume fail.  */
    void onConsumeFail(int error, String msg);
}
