/*
 * Callbacks for the result of connecting the billing client, with the response code on failure.
 */
package com.zeus.googleiap.purchase.listener;

public interface GoogleInitListener {

    void onInitSuccess();

    void onInitFail(int billingResponseCode);

}
