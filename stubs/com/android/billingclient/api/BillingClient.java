/*
 * Stand-in for the Google Play Billing Library 3.x client (com.android.billingclient.api), which
 * no registry here serves, and for the Play Store behind it, which no machine here has. Only the
 * members this library calls, plus two a host or test uses to play the store:
 * - addSkuDetails hands the store a product of its catalogue;
 * - setPaysPurchases(true), from a test's own call only, lets a purchase go through. Until then
 *   every purchase answers USER_CANCELED with no purchase, as an unpaid flow does.
 * A paid purchase gets a fresh order id and token, stays owned and in history; consume removes an
 * owned in-app purchase, acknowledge marks an owned one, any other token is ITEM_NOT_OWNED.
 * Answers are given at once, on the calling thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    private static final List<SkuDetails> CATALOGUE = new ArrayList<>();
    private static final Map<String, JSONObject> OWNED = new LinkedHashMap<>();
    private static final List<JSONObject> HISTORY = new ArrayList<>();
    private static boolean paysPurchases;

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static synchronized void addSkuDetails(SkuDetails skuDetails) {
        CATALOGUE.add(skuDetails);
    }

    public static synchronized void setPaysPurchases(boolean pays) {
        paysPurchases = pays;
    }

    /**
     * The context is ignored here; the library's builder keeps it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers OK at once, on the calling thread, and never calls onBillingServiceDisconnected; the
     * library connects to the Play Store service asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Answers at once, on the calling thread, and only with products added through addSkuDetails;
     * the library asks Google Play for them.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails skuDetails : CATALOGUE) {
                if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku())) {
                    found.add(skuDetails);
                }
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (paysPurchases) {
                SkuDetails skuDetails = params.getSkuDetails();
                String token = UUID.randomUUID().toString();
                JSONObject json = new JSONObject();
                try {
                    json.put("orderId", "GPA." + UUID.randomUUID())
                        .put("productId", skuDetails.getSku())
                        .put("type", skuDetails.getType())
                        .put("purchaseToken", token)
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("acknowledged", false);
                    purchases = Collections.singletonList(new Purchase(json.toString(), ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                OWNED.put(token, json);
                HISTORY.add(json);
                result = new BillingResult(BillingResponseCode.OK, "");
            } else {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "not paid");
            }
        }
        // The listener runs before this method returns, on the calling thread; in the library the
        // purchase reaches onPurchasesUpdated later, after the Play purchase screen closes.
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            JSONObject owned = OWNED.get(params.getPurchaseToken());
            if (owned != null && SkuType.INAPP.equals(owned.optString("type"))) {
                OWNED.remove(params.getPurchaseToken());
                code = BillingResponseCode.OK;
            }
        }
        listener.onConsumeResponse(new BillingResult(code, ""), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            JSONObject owned = OWNED.get(params.getPurchaseToken());
            if (owned != null) {
                try {
                    owned.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                code = BillingResponseCode.OK;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (JSONObject json : ofType(OWNED.values(), skuType)) {
                purchases.add(new Purchase(json.toString(), ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (JSONObject json : ofType(HISTORY, skuType)) {
            records.add(new PurchaseHistoryRecord(json.toString(), ""));
        }
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records);
    }

    private static synchronized List<JSONObject> ofType(Iterable<JSONObject> purchases, String skuType) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject json : purchases) {
            if (skuType.equals(json.optString("type"))) {
                found.add(json);
            }
        }
        return found;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here; in the library, build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
