/*
 * Checks Google purchases with a backend through RequestCenter, building request parameters from
 * the purchase, its cached product details and device data. init must run first: it stores the
 * context and starts an asynchronous Adjust lookup of the advertising ID that later requests
 * include. verifyPurchase reports to the single listener set through setOnVerifyPurchaseListener
 * and waits for product details by retrying. isValidSubscription matches the client's cached
 * subscriptions against a SKU and asks the server about each match, answering on the listener
 * passed in.
 */
package com.zeus.googleiap.verify;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zeus.googleiap.base.api.GooglePurchase;
import com.zeus.googleiap.base.api.SDKCode;
import com.zeus.googleiap.base.api.constants.GIAPConfig;
import com.zeus.googleiap.base.api.constants.IapOrderTypeEnum;
import com.zeus.googleiap.base.api.constants.IapPlatformEnum;
import com.zeus.googleiap.base.api.listener.OnQuerySubValidListener;
import com.zeus.googleiap.base.api.listener.OnVerifyPurchaseListener;
import com.zeus.googleiap.base.net.RequestCenter;
import com.zeus.googleiap.base.net.request.RequestParams;
import com.zeus.googleiap.base.net.response.CallBack;
import com.zeus.googleiap.base.thread.ZeusHandlerThreadManager;
import com.zeus.googleiap.base.utils.AppUtils;
import com.zeus.googleiap.base.utils.DeviceUtils;
import com.zeus.googleiap.base.utils.LogUtils;
import com.zeus.googleiap.purchase.PurchaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyHelper {

    private static final Object LOCK = new Object();

    private static VerifyHelper mInstance = null;

    /**
     * Null until the Adjust callback has run, so a request built before then sends a null
     * advertising ID.
     */
    private String mGoogleAdid;

    private OnVerifyPurchaseListener mOnVerifyPurchaseListener;

    private Context mContext;

    private VerifyHelper() {
    }

    public static VerifyHelper getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new VerifyHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * The context is kept for reading the app version in createSendMap; the ad ID lookup finishes
     * later on its own callback.
     */
    public void init(Context context) {
        this.mContext = context;
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(final String googleAdid) {
                LogUtils.d("get google adid success : " + googleAdid);
                mGoogleAdid = googleAdid;
            }
        });
    }

    public void setOnVerifyPurchaseListener(OnVerifyPurchaseListener onVerifyPurchaseListener) {
        this.mOnVerifyPurchaseListener = onVerifyPurchaseListener;
    }

    /**
     * Verification needs the cached product details for the price, currency and order type, so it
     * proceeds only when PurchaseManager already has them for this SKU.
     */
    public void verifyPurchase(final Purchase purchase) {

        SkuDetails skuDetails = PurchaseManager.getInstance().getSkuDetails(purchase.getSku());
        if (skuDetails != null) {
            Map<String, String> sendMap = createSendMap(true, purchase, skuDetails);
            // The server result goes to the shared verify listener; a successful response with no
            // data is turned into OTHER_ERROR.
            RequestCenter.verifyOrder(new RequestParams(sendMap), new CallBack<GooglePurchase>() {
                @Override
                public void onSuccess(GooglePurchase data) {
                    if (data != null) {
                        if (mOnVerifyPurchaseListener != null) {
                            mOnVerifyPurchaseListener.onVerifyFinish(data);
                        }
                    } else {
                        if (mOnVerifyPurchaseListener != null) {
                            mOnVerifyPurchaseListener.onVerifyError(SDKCode.OTHER_ERROR, "order is null");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (mOnVerifyPurchaseListener != null) {
                        mOnVerifyPurchaseListener.onVerifyError(code, msg);
                    }
                }
            });
        } else {
            // 先刷新商品详情
            // Re-query prod inventory
            PurchaseManager.getInstance().queryInventoryInApp();
            // Both in-app and subscription details are refreshed because the SKU type of the
            // purchase is not known yet.
            PurchaseManager.getInstance().queryInventorySubs();
            // Retries after 3000 ms on the ZeusHandlerThreadManager handler; if the details are
            // still missing it refreshes and schedules again, repeating every 3 seconds until they
            // appear.
            ZeusHandlerThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    verifyPurchase(purchase);
                }
            }, 3000);
        }
    }

    public void isValidSubscription(final String subSKU, final OnQuerySubValidListener onQuerySubValidListener) {
        // TextUtils.isEmpty covers both null and "", and either one is reported as PARAMS_ERROR
        // before any query.
        if (TextUtils.isEmpty(subSKU)) {
            LogUtils.e("[isValidSubscription] subSKU is null");
            if (onQuerySubValidListener != null) {
                onQuerySubValidListener.onQuerySubValidFail(subSKU, SDKCode.PARAMS_ERROR,
                        "subSKU or purchaseToken is null");
            }
            return;
        }

        // Reads only the billing client's local cache of subscriptions; the server is asked only
        // about purchases found here.
        List<Purchase> purchases = PurchaseManager.getInstance().queryPurchases(BillingClient.SkuType.SUBS);

        if (purchases != null && purchases.size() > 0) {

            for (Purchase purchase : purchases) {
                // Every cached purchase whose SKU matches sends its own check request. skuDetails
                // may be null here, because createSendMap does not read it when isVerify is false.
                if (purchase.getSku().equals(subSKU)) {
                    SkuDetails skuDetails = PurchaseManager.getInstance().getSkuDetails(purchase.getSku());
                    Map<String, String> sendMap = createSendMap(false, purchase, skuDetails);
                    RequestCenter.checkOrder(new RequestParams(sendMap), new CallBack<GooglePurchase>() {
                        @Override
                        public void onSuccess(GooglePurchase data) {
                            if (data != null) {
                                if (onQuerySubValidListener != null) {
                                    onQuerySubValidListener.onQuerySubValidFinish(data);
                                }
                            } else {
                                if (onQuerySubValidListener != null) {
                                    onQuerySubValidListener.onQuerySubValidFail(subSKU, SDKCode.PARAMS_ERROR,
                                            "subs purchase is null");
                                }
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            LogUtils.d("[isValidSubscription] onFailed code = " + code + "; msg = " + msg);
                            if (onQuerySubValidListener != null) {
                                onQuerySubValidListener.onQuerySubValidFail(subSKU, code, msg);
                            }
                        }
                    });
                }
            }

        } else {
            // An empty or null cache is reported as PARAMS_ERROR with "Subscription not found".
            if (onQuerySubValidListener != null) {
                onQuerySubValidListener.onQuerySubValidFail(subSKU, SDKCode.PARAMS_ERROR,
                        "Subscription not found");
            }
        }
    }

    /**
     * With isVerify true the map carries the full order, device and token data that verification
     * needs; the subscription check sends only platform and tradeOrderId.
     */
    private Map<String, String> createSendMap(boolean isVerify, Purchase purchase, SkuDetails skuDetails) {
        Map<String, String> sendMap = new HashMap<>();
        if (isVerify) {
            sendMap.put("appKey", GIAPConfig.getAppKey());
            // INAPP details map to PRODUCT and every other type to SUBSCRIBE.
            sendMap.put("orderType", String.valueOf(skuDetails.getType().equals(BillingClient.SkuType.INAPP)
                                                    ? IapOrderTypeEnum.PRODUCT :
                                                    IapOrderTypeEnum.SUBSCRIBE));
            // The price is sent in micros as the library reports it, so a price of 0.99 is sent as
            // "990000".
            sendMap.put("amount", String.valueOf(skuDetails.getPriceAmountMicros()));
            sendMap.put("currency", skuDetails.getPriceCurrencyCode());
            sendMap.put("productId", purchase.getSku());
            sendMap.put("model", DeviceUtils.getModel());
            sendMap.put("osVersion", DeviceUtils.getOSVersion());
            sendMap.put("sdkVersion", GIAPConfig.getSdkVersion());
            sendMap.put("appVersion", AppUtils.getAppVersion(mContext));
            sendMap.put("gpsAdid", mGoogleAdid);
            // These identifiers are always sent as empty strings.
            sendMap.put("adjustAdid", "");
            sendMap.put("idfa", "");
            sendMap.put("idfv", "");
            sendMap.put("oaid", "");
            sendMap.put("purchaseToken", purchase.getPurchaseToken());
        }

        // Sent in both modes.
        sendMap.put("platform", String.valueOf(IapPlatformEnum.GOOGLE));
        sendMap.put("tradeOrderId", purchase.getOrderId());

        return sendMap;
    }
}
