/*
 * Coordinates Google Play billing as a singleton: callers register SKU arrays and listeners, then
 * call init, which checks its inputs, starts the shared handler thread and hands three internal
 * listeners to GoogleSDK. When setup succeeds, the static GIAPConfig.mIsInit flag is set and
 * detail queries run for whichever SKU arrays are non-empty. Their results are cached in two lists
 * that purchaseInApp, purchaseSubs and getSkuDetails search by SKU. A completed purchase is
 * forwarded to the caller's listener and then acknowledged, consumed or verified according to its
 * SKU type and GIAPConfig switches. Setters must run before init, since init rejects a call with
 * no SKUs and the detail caches are created only by the setters.
 */
package com.zeus.googleiap.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zeus.googleiap.base.api.SDKCode;
import com.zeus.googleiap.base.api.constants.GIAPConfig;
import com.zeus.googleiap.base.api.listener.OnConsumeFinishedListener;
import com.zeus.googleiap.base.api.listener.OnPurchaseFinishedListener;
import com.zeus.googleiap.base.api.listener.OnQueryFinishedListener;
import com.zeus.googleiap.base.api.listener.OnQueryHistoryPurchaseListener;
import com.zeus.googleiap.base.api.listener.OnStartSetupFinishedListener;
import com.zeus.googleiap.base.thread.ZeusHandlerThreadManager;
import com.zeus.googleiap.base.utils.LogUtils;
import com.zeus.googleiap.purchase.googleimpl.GoogleSDK;
import com.zeus.googleiap.purchase.listener.GoogleInitListener;
import com.zeus.googleiap.purchase.listener.PurchaseListener;
import com.zeus.googleiap.purchase.listener.QueryDetailsListener;
import com.zeus.googleiap.verify.VerifyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for Google in-app billing: setup, inventory queries, purchases and consumption.
 */
public class PurchaseManager {
    /**
     * Guards the lazy creation of the singleton in getInstance.
     */
    private static final Object LOCK = new Object();
    private static PurchaseManager mInstance;
    /**
     * Cached SkuDetails from the last non-empty query of each type; created empty by the matching
     * setter and filled only by mQueryDetailsListener, so if a setter was never called its list
     * stays null and results of that type are not cached.
     */
    private List<SkuDetails> mInAppDetailsList;
    private List<SkuDetails> mSubDetailsList;

    /**
     * SKU ids sent to GoogleSDK on each inventory query; at least one of the two arrays must have
     * entries for init to proceed.
     */
    private String[] mInAppSKUS;
    private String[] mSubSKUS;

    /**
     * Caller-supplied listeners; each may be null and is checked for null before this class
     * notifies it.
     */
    private OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    private OnQueryFinishedListener mOnQueryFinishedListener;
    private OnConsumeFinishedListener mOnConsumeFinishedListener;
    private OnPurchaseFinishedListener mOnPurchaseFinishedListener;
    private OnQueryHistoryPurchaseListener mOnQueryHistoryPurchaseListener;

    /**
     * Receives detail query results from GoogleSDK for both SKU types, replaces the matching cache
     * and forwards the result; a null or empty list is reported as onQueryError rather than
     * success, so the caller sees one of three outcomes.
     */
    private QueryDetailsListener mQueryDetailsListener = new QueryDetailsListener() {
        @Override
        public void onQuerySuccess(String type, List<SkuDetails> skuDetailsList) {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                if (type.equals(BillingClient.SkuType.INAPP)) {
                    if (mInAppDetailsList != null) {
                        // Clearing before adding makes a repeated query replace the cache instead
                        // of appending, e.g. a second query returning 2 items leaves 2 cached, not
                        // 4.
                        mInAppDetailsList.clear();
                        mInAppDetailsList.addAll(skuDetailsList);
                    }
                } else if (type.equals(BillingClient.SkuType.SUBS)) {
                    if (mSubDetailsList != null) {
                        mSubDetailsList.clear();
                        mSubDetailsList.addAll(skuDetailsList);
                    }
                }
                // Forwarded after the cache update, so a listener that immediately calls
                // purchaseInApp finds the new details.
                if (mOnQueryFinishedListener != null) {
                    mOnQueryFinishedListener.onQuerySuccess(type, skuDetailsList);
                }
            } else {
                LogUtils.e("sku details list is null");
                if (mOnQueryFinishedListener != null) {
                    mOnQueryFinishedListener.onQueryError();
                }
            }
        }

        @Override
        public void onQueryFail(int responseCode, String type, List<SkuDetails> skuDetailsList) {
            if (mOnQueryFinishedListener != null) {
                mOnQueryFinishedListener.onQueryFail(responseCode, type, skuDetailsList);
            }
        }
    };

    /**
     * Bridges GoogleSDK setup results; on success the shared init flag is set before anything
     * else, so the queries started below pass their mIsInit check.
     */
    private GoogleInitListener mGoogleInitListener = new GoogleInitListener() {
        @Override
        public void onInitSuccess() {
            GIAPConfig.mIsInit = true;
            if (mOnStartSetupFinishedListener != null) {
                mOnStartSetupFinishedListener.onSetupSuccess();
            }

            // Each type is queried only if SKUs for it were set; e.g. with two in-app SKUs and no
            // subs, only queryInventoryInApp runs.
            if (mInAppSKUS != null && mInAppSKUS.length > 0) {
                queryInventoryInApp();
            }

            if (mSubSKUS != null && mSubSKUS.length > 0) {
                queryInventorySubs();
            }
        }

        @Override
        public void onInitFail(int responseCode) {
            if (mOnStartSetupFinishedListener != null) {
                mOnStartSetupFinishedListener.onSetupFail(responseCode);
            }
            // Cleared so a later init call is not skipped by its already-initialized check.
            GIAPConfig.mIsInit = false;
        }
    };

    /**
     * Handles purchase outcomes from GoogleSDK; only the completed case does follow-up work, the
     * other three just forward to the caller's listener.
     */
    private PurchaseListener mPurchaseListener = new PurchaseListener() {
        @Override
        public void onPurchaseCompleted(int responseCode, Purchase purchase) {
            if (mOnPurchaseFinishedListener != null) {
                mOnPurchaseFinishedListener.onPurchaseCompleted(responseCode, purchase);
            }
            // The type comes from the cached details, so the purchased SKU must have been queried
            // first; a subscription is acknowledged, while any other type is consumed only when
            // auto-consume is on.
            SkuDetails skuDetails = getSkuDetails(purchase.getSku());
            String skuType = skuDetails.getType();

            if (skuType.equals(BillingClient.SkuType.SUBS)) {
                LogUtils.d("[purchase success] auto acknowledgePurchase");
                GoogleSDK.getInstance().acknowledgePurchase(purchase);
            } else if (GIAPConfig.isAutoConsume()) {
                LogUtils.d("[purchase success] auto consume");
                GoogleSDK.getInstance().consumeAsync(purchase.getPurchaseToken(), mOnConsumeFinishedListener);
            }

            // Verification is independent of the branch above and runs for both types when
            // enabled.
            if (GIAPConfig.isAutoVerify()) {
                LogUtils.d("[purchase success] auto verify");
                VerifyHelper.getInstance().verifyPurchase(purchase);
            }
        }

        @Override
        public void onPurchasePending(int responseCode, Purchase purchase) {
            if (mOnPurchaseFinishedListener != null) {
                mOnPurchaseFinishedListener.onPurchasePending(responseCode, purchase);
            }
        }

        @Override
        public void onPurchaseCanceled() {
            if (mOnPurchaseFinishedListener != null) {
                mOnPurchaseFinishedListener.onPurchaseCanceled();
            }
        }

        @Override
        public void onPurchaseFailed(int responseCode) {
            if (mOnPurchaseFinishedListener != null) {
                mOnPurchaseFinishedListener.onPurchaseFailed(responseCode);
            }
        }
    };

    private PurchaseManager() {

    }

    /**
     * Get the singleton instance of this class.
     *
     * @return The instance of this class.
     */
    public static PurchaseManager getInstance() {
        // Double-checked creation: the unlocked test skips the lock once the instance exists, and
        // the second test inside stops two racing threads from each creating one.
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new PurchaseManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Init PurchaseManager, init BillingClient and sdk config.
     *
     * @param context The context.
     * @param appKey  The application key.
     */
    public void init(Context context, String appKey) {
        // A call after a successful setup is ignored and no listener is notified.
        if (GIAPConfig.mIsInit) {
            LogUtils.d("sdk has init already");
            return;
        }

        if (context == null) {
            LogUtils.e("context is null");
            if (mOnStartSetupFinishedListener != null) {
                mOnStartSetupFinishedListener.onSetupError();
            }
            GIAPConfig.mIsInit = false;
            return;
        }

        // Requires at least one SKU array with entries; e.g. an empty in-app array plus null subs
        // fails here with onSetupError.
        if ((mInAppSKUS == null || mInAppSKUS.length <= 0) && (mSubSKUS == null || mSubSKUS.length <= 0)) {
            LogUtils.e("sku is null");
            if (mOnStartSetupFinishedListener != null) {
                mOnStartSetupFinishedListener.onSetupError();
            }
            GIAPConfig.mIsInit = false;
            return;
        }

        // The handler thread is started before GoogleSDK setup begins; the outcome arrives later
        // through mGoogleInitListener.
        GIAPConfig.setAppKey(appKey);
        ZeusHandlerThreadManager.getInstance().init();
        GoogleSDK.getInstance().initSDK(context, mGoogleInitListener, mPurchaseListener);
    }

    /**
     * Query inventory of in-apps SKU.
     */
    public void queryInventoryInApp() {
        // Depends on the flag set in onInitSuccess; before that, the query fails at once through
        // onQueryError.
        if (GIAPConfig.mIsInit) {
            GoogleSDK.getInstance().queryInventoryInApp(mInAppSKUS, mQueryDetailsListener);
        } else {
            LogUtils.e("[queryInventoryInApp] sdk not init");
            if (mOnQueryFinishedListener != null) {
                mOnQueryFinishedListener.onQueryError();
            }
        }
    }

    /**
     * Query inventory of subs SKU.
     */
    public void queryInventorySubs() {
        if (GIAPConfig.mIsInit) {
            GoogleSDK.getInstance().queryInventorySubs(mSubSKUS, mQueryDetailsListener);
        } else {
            LogUtils.e("[queryInventorySubs] sdk not init success");
            if (mOnQueryFinishedListener != null) {
                mOnQueryFinishedListener.onQueryError();
            }
        }
    }

    /**
     * Purchase for in-apps product.
     *
     * @param activity The activity.
     * @param sku      The in-apps product sku.
     */
    public void purchaseInApp(Activity activity, String sku) {
        purchase(activity, sku, mInAppDetailsList);
    }

    /**
     * Purchase for subs product.
     *
     * @param activity The activity.
     * @param sku      The subs product sku.
     */
    public void purchaseSubs(Activity activity, String sku) {
        purchase(activity, sku, mSubDetailsList);
    }

    /**
     * Looks up the SkuDetails matching sku in the given cache and launches the billing flow with
     * the first match; missing input, an empty cache and an unknown sku each produce a distinct
     * onPurchaseError message.
     */
    private void purchase(Activity activity, String sku, List<SkuDetails> skuDetailsList) {
        if (activity == null || TextUtils.isEmpty(sku)) {
            if (mOnPurchaseFinishedListener != null) {
                LogUtils.e("[purchase] activity or sku is null");
                mOnPurchaseFinishedListener.onPurchaseError("activity or sku is null");
            }
        } else {
            // A null or empty cache means no detail query result has been stored for this type, so
            // the purchase cannot start.
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (skuDetails.getSku().equals(sku)) {
                        GoogleSDK.getInstance().purchase(activity, skuDetails);
                        return;
                    }
                }
                if (mOnPurchaseFinishedListener != null) {
                    mOnPurchaseFinishedListener.onPurchaseError("invalid sku");
                }
            } else {
                if (mOnPurchaseFinishedListener != null) {
                    mOnPurchaseFinishedListener.onPurchaseError("sku list is null");
                }
            }
        }
    }

    /**
     * Consume an in-apps product.
     *
     * @param purchaseToken Purchase token of in-apps product.
     */
    public void consumeAsync(String purchaseToken) {
        // An empty token is reported as a parameter error with the token passed back unchanged;
        // otherwise the result reaches the caller through the listener handed to GoogleSDK.
        if (TextUtils.isEmpty(purchaseToken)) {
            LogUtils.e("[consumeAsync] purchaseToken is null ");
            if (mOnConsumeFinishedListener != null) {
                mOnConsumeFinishedListener.onConsumeFail(SDKCode.PARAMS_ERROR, purchaseToken);
            }
        } else {
            GoogleSDK.getInstance().consumeAsync(purchaseToken, mOnConsumeFinishedListener);
        }
    }

    /**
     * Query SKU purchases, which did not be consumed.
     *
     * @param skuType The SKU type.
     * @return A list of current Purchases.
     */
    public List<Purchase> queryPurchases(String skuType) {
        // Returns GoogleSDK's list as is; with auto-consume on, each in-app purchase in it also
        // gets a consume request, which runs asynchronously, so the returned list still contains
        // those purchases.
        List<Purchase> list = GoogleSDK.getInstance().queryPurchases(skuType);
        if (list != null && list.size() > 0) {
            for (Purchase purchase : list) {
                LogUtils.d("[queryPurchases] "+purchase.toString());
                if (GIAPConfig.isAutoConsume() && skuType.equals(BillingClient.SkuType.INAPP)) {
                    consumeAsync(purchase.getPurchaseToken());
                }
            }
        }
        return list;
    }

    /**
     * Query in-apps product purchase history.
     */
    public void queryHistoryInApp() {
        // Results go straight to the caller's history listener; this class does not cache them.
        GoogleSDK.getInstance().queryHistoryPurchase(BillingClient.SkuType.INAPP, mOnQueryHistoryPurchaseListener);
    }

    /**
     * Query subs product purchase history.
     */
    public void queryHistorySubs() {
        GoogleSDK.getInstance().queryHistoryPurchase(BillingClient.SkuType.SUBS, mOnQueryHistoryPurchaseListener);
    }

    /**
     * Query skuDetail by sku.
     *
     * @param sku The product sku.
     * @return The matching SkuDetails, or null if none is found.
     */
    public SkuDetails getSkuDetails(String sku) {
        // Searches in-app details before subscription details and returns the first SKU match; an
        // empty sku or a SKU not yet queried yields null.
        if (!TextUtils.isEmpty(sku)) {
            if (mInAppDetailsList != null) {
                for (SkuDetails skuDetails : mInAppDetailsList) {
                    if (skuDetails.getSku().equals(sku)) {
                        return skuDetails;
                    }
                }
            }

            if (mSubDetailsList != null) {
                for (SkuDetails skuDetails : mSubDetailsList) {
                    if (skuDetails.getSku().equals(sku)) {
                        return skuDetails;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Query skuType by sku.
     *
     * @param sku The product sku.
     * @return The SKU type, or null if the sku is unknown.
     */
    public String getSkuType(String sku) {
        SkuDetails skuDetails = getSkuDetails(sku);
        if (skuDetails != null) {
            return skuDetails.getType();
        }
        return null;
    }

    /**
     * Set the SKU of in-apps product to manager.
     *
     * @param skus in-apps SKU list.
     */
    public void setInAppSKUS(String[] skus) {
        // Creates the cache only on first use, so a later call with a new SKU array keeps the
        // details already cached.
        if (mInAppDetailsList == null) {
            mInAppDetailsList = new ArrayList<>();
        }
        this.mInAppSKUS = skus;
    }

    /**
     * Set the SKU of subs to manager.
     *
     * @param skus subs SKU list.
     */
    public void setSubSKUS(String[] skus) {
        if (mSubDetailsList == null) {
            mSubDetailsList = new ArrayList<>();
        }
        this.mSubSKUS = skus;
    }

    /**
     * Listeners are read at notification time, so replacing one affects only later events.
     */
    public void setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        mOnStartSetupFinishedListener = listener;
    }

    public void setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        mOnQueryFinishedListener = listener;
    }

    public void setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        mOnConsumeFinishedListener = listener;
    }

    public void setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        mOnPurchaseFinishedListener = listener;
    }

    public void setOnQueryHistoryPurchaseListener(OnQueryHistoryPurchaseListener listener) {
        mOnQueryHistoryPurchaseListener = listener;
    }
}
