/*
 * Wraps the Google Play Billing client behind one shared instance that reports every outcome
 * through callback interfaces. initSDK stores the init and purchase listeners, then builds the
 * client and connects; the connection listener reports setup and reconnects on every disconnect.
 * Purchases started by purchase() come back only through purchasesUpdatedListener, which sorts
 * them by response code and purchase state. Detail queries, consume, acknowledge and history calls
 * are asynchronous and answer through their own listeners, while queryPurchases reads the client's
 * cache synchronously. All of them use the client that initSDK creates, so initSDK must run first.
 */
package com.zeus.googleiap.purchase.googleimpl;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zeus.googleiap.base.api.listener.OnConsumeFinishedListener;
import com.zeus.googleiap.base.api.listener.OnQueryHistoryPurchaseListener;
import com.zeus.googleiap.base.utils.LogUtils;
import com.zeus.googleiap.purchase.listener.GoogleInitListener;
import com.zeus.googleiap.purchase.listener.PurchaseListener;
import com.zeus.googleiap.purchase.listener.QueryDetailsListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GoogleSDK {

    /**
     * Monitor used only while the single instance is first created.
     */
    private static final Object LOCK = new Object();

    private static GoogleSDK mInstance = null;

    /**
     * Built on the first connectToGoogle and reused on every reconnect; it stays null until
     * initSDK runs, which is why most public methods check it before use.
     */
    private BillingClient mBillingClient;

    private Context mContext;

    private GoogleInitListener mGoogleInitListener;

    private PurchaseListener mPurchaseListener;

    /**
     * One slot shared by all consume calls: each consumeAsync replaces it, so a response for an
     * earlier token is reported to the most recently passed listener.
     */
    private OnConsumeFinishedListener mOnConsumeFinishedListener;

    /**
     * Lazily creates the instance, taking the lock only while it is still null and checking again
     * inside it so that two racing first calls build only one object.
     */
    public static GoogleSDK getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new GoogleSDK();
                }
            }
        }
        return mInstance;
    }

    //==================Initialization==================

    public void initSDK(Context context, GoogleInitListener googleInitListener, PurchaseListener purchaseListener) {
        // The listeners are stored before connecting because the setup callback and purchase
        // updates read these fields as soon as the client answers.
        this.mContext = context;
        this.mGoogleInitListener = googleInitListener;
        this.mPurchaseListener = purchaseListener;
        // 初始化SDK
        connectToGoogle();
    }

    /**
     * 开启google服务
     */
    private void connectToGoogle() {
        // The client is built only once; enablePendingPurchases lets purchases in the PENDING
        // state reach handlePurchase, and the listener set here receives the results of
        // launchBillingFlow.
        if (this.mBillingClient == null) {
            this.mBillingClient = BillingClient.newBuilder(mContext)
                                               .enablePendingPurchases()
                                               .setListener(purchasesUpdatedListener)
                                               .build();
        }
        LogUtils.d("start connection to google");
        // startConnection returns at once; the outcome arrives later in
        // billingClientStateListener.
        this.mBillingClient.startConnection(billingClientStateListener);
    }

    /**
     * 监听google play 连接状态
     */
    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int code = billingResult.getResponseCode();
            LogUtils.d("onBillingSetupFinished code = " + code);
            if (mGoogleInitListener != null) {
                // Only OK counts as a successful setup; any other response code is passed to
                // onInitFail unchanged.
                if (code == BillingClient.BillingResponseCode.OK) {
                    mGoogleInitListener.onInitSuccess();
                } else {
                    mGoogleInitListener.onInitFail(code);
                }
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Reconnects straight away with the same client, with no delay or attempt limit, so
            // each disconnect triggers another startConnection.
            LogUtils.d("onBillingServiceDisconnected try to connect again");
            // 开启google连接
            connectToGoogle();
        }
    };

    //=============PurchasesUpdatedListener==============

    /**
     * 监听充值状态
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            LogUtils.d("[onPurchasesUpdated] code = " + code + "; msg = " + billingResult.getDebugMessage());

            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    LogUtils.d("[onPurchasesUpdated]" + purchase.toString());
                }
            }

            // Three outcomes: OK hands each purchase to handlePurchase, USER_CANCELED reports a
            // cancel, and any other code reports a failure. OK with a null or empty list reports
            // nothing.
            if (code == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(code, purchase);
                    }
                }
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (mPurchaseListener != null) {
                    mPurchaseListener.onPurchaseCanceled();
                }
            } else {
                if (mPurchaseListener != null) {
                    mPurchaseListener.onPurchaseFailed(code);
                }
            }
        }
    };

    /**
     * Maps the purchase state to a callback: PENDING goes to onPurchasePending, PURCHASED to
     * onPurchaseCompleted, anything else to onPurchaseFailed. resCode is always OK here, because
     * the only caller passes it on the OK branch.
     */
    private void handlePurchase(int resCode, Purchase purchase) {
        if (mPurchaseListener != null) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                mPurchaseListener.onPurchasePending(resCode, purchase);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                mPurchaseListener.onPurchaseCompleted(resCode, purchase);
            } else {
                mPurchaseListener.onPurchaseFailed(resCode);
            }
        }
    }

    //==================查询详情==================

    public void queryInventoryInApp(String[] productIds, QueryDetailsListener queryDetailsListener) {
        // The in-app and subscription queries share querySkuDetails and differ only in the SKU
        // type they pass.
        querySkuDetails(BillingClient.SkuType.INAPP, productIds, queryDetailsListener);
    }

    public void queryInventorySubs(String[] productIds, QueryDetailsListener queryDetailsListener) {
        querySkuDetails(BillingClient.SkuType.SUBS, productIds, queryDetailsListener);
    }

    /**
     * 查询商品详情
     */
    private void querySkuDetails(final String skuType, final String[] productIds, final QueryDetailsListener listener) {
        // The array is copied into the List that SkuDetailsParams takes; a null array throws here,
        // and the client is used without a null check, so initSDK must have run.
        List<String> list = new ArrayList<>();
        for (String productId : productIds) {
            list.add(productId);
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                                  .setType(skuType)
                                                  .setSkusList(list).build();
        this.mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Only logging depends on the list; the response code alone decides which callback
                // runs below.
                if (skuDetailsList != null) {
                    LogUtils.d("onSkuDetailsResponse sku type = " + skuType
                            + " code = " + billingResult.getResponseCode() + ";SkuDetails list size = " + skuDetailsList.size());
                    if (skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            LogUtils.d("skuDetails = " + skuDetails.toString());
                        }
                    }
                }
                // The list goes to the listener as received in both branches, so a listener must
                // allow it to be null or empty.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onQuerySuccess(skuType, skuDetailsList);
                    }
                } else {
                    if (listener != null) {
                        listener.onQueryFail(billingResult.getResponseCode(), skuType, skuDetailsList);
                    }
                }
            }
        });
    }

    //==================启动充值==================

    public void purchase(Activity activity, SkuDetails skuDetails) {
        // Nothing is returned; the outcome reaches mPurchaseListener through
        // purchasesUpdatedListener. A null skuDetails is only logged and an unbuilt client is
        // ignored, and in both cases no listener is called.
        if (skuDetails != null) {
            LogUtils.d("[ launchBillingFlow ] skuDetails = " + skuDetails.toString());
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            if (this.mBillingClient != null) {
                this.mBillingClient.launchBillingFlow(activity, purchaseParams);
            }
        } else {
            LogUtils.e("skuDetails is null");
        }
    }

    //==================消耗品==================

    public void consumeAsync(String purchaseToken, OnConsumeFinishedListener onConsumeFinishedListener) {
        // The listener is stored before the request so the shared response listener finds it when
        // the result arrives.
        this.mOnConsumeFinishedListener = onConsumeFinishedListener;
        if (this.mBillingClient != null) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            this.mBillingClient.consumeAsync(params, mConsumeResponseListener);
        }
    }

    private ConsumeResponseListener mConsumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            LogUtils.d(
                    "[ onConsumeResponse ] code = " + billingResult.getResponseCode() + "; purchaseToken = " + purchaseToken);
            // OK reports success, ITEM_NOT_OWNED is reported as a repeat consume of the token, and
            // any other code reports a failure with that code.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (mOnConsumeFinishedListener != null) {
                    mOnConsumeFinishedListener.onConsumeSuccess(purchaseToken);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                if (mOnConsumeFinishedListener != null) {
                    mOnConsumeFinishedListener.onRepeatConsume(purchaseToken);
                }
            } else {
                if (mOnConsumeFinishedListener != null) {
                    mOnConsumeFinishedListener.onConsumeFail(billingResult.getResponseCode(), purchaseToken);
                }
            }
        }
    };

    //==================确认订单==================

    public void acknowledgePurchase(final Purchase purchase) {
        // Only a purchase that is PURCHASED and not yet acknowledged is sent; a PENDING purchase
        // or one already acknowledged is skipped without a call.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                                                                           .setPurchaseToken(
                                                                                                   purchase.getPurchaseToken())
                                                                                           .build();
            if (this.mBillingClient != null) {
                this.mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Only success is logged; a failed acknowledgement produces no callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtils.d("acknowledgePurchase success , purchase = " + purchase.toString());
                        }
                    }
                });
            }
        }
    }


    //==================查询缓存==================

    /**
     * 获取缓存的充值记录(subs & inapp)
     */
    public List<Purchase> queryPurchases(String skuType) {
        // Synchronous read of the client's cached purchases for skuType; returns null while the
        // client has not been built.
        List<Purchase> purchases = null;
        if (this.mBillingClient != null) {
            Purchase.PurchasesResult purchasesResult = this.mBillingClient.queryPurchases(skuType);
            purchases = purchasesResult.getPurchasesList();
        }
        return purchases;
    }

    //==================查询历史==================

    public void queryHistoryPurchase(final String skuType, final OnQueryHistoryPurchaseListener onQueryHistoryPurchaseListener) {
        // If the client has not been built, the listener is never called.
        if (this.mBillingClient != null) {
            this.mBillingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                      List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                    int code = billingResult.getResponseCode();

                    // Stays null rather than empty when the history has no records.
                    List<Purchase> purchaseList = null;
                    if (purchaseHistoryRecordList != null && purchaseHistoryRecordList.size() > 0) {
                        purchaseList = new ArrayList<>();
                        for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
                            try {
                                // Each history record is rebuilt as a Purchase from its original
                                // JSON and signature, so the listener gets the same type as the
                                // other queries; a record that fails to parse is skipped, so 3
                                // records with one bad record give a list of 2.
                                Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                                purchaseList.add(purchase);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The response code is passed even on failure, together with the list, which
                    // may be null.
                    if (onQueryHistoryPurchaseListener != null) {
                        onQueryHistoryPurchaseListener.onPurchaseHistoryResponse(skuType, code, purchaseList);
                    }
                }
            });
        }
    }

}
