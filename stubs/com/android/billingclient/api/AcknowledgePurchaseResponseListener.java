/*
 * Stand-in for the Google Play Billing Library 3.x (com.android.billingclient.api), which no
 * registry here serves and which needs the Play Store; see BillingClient. Only the members this
 * library calls.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
