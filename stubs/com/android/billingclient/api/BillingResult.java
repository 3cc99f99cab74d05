/*
 * Stand-in for the Google Play Billing Library 3.x (com.android.billingclient.api), which no
 * registry here serves and which needs the Play Store; see BillingClient. Only the members this
 * library calls.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
