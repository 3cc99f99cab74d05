/*
 * Bridges a Unity game to the billing layer. Unity calls the singleton's methods to set up
 * billing, buy, query owned items and check subscriptions, and most outcomes this object hears
 * about as a listener become UnitySendMessage calls to the GameObject named by gameObject. IniSDK
 * must run before any other billing call, since it creates googleBillingUtil and registers this
 * object as the listener. Unity's onPurchaseSuccess comes only from a verified result in
 * onVerifyFinish. The NonConsumableSKU and SubsSKUS arrays decide which owned items get consumed,
 * and payloads are plain strings, mostly joined with semicolons.
 */
package com.dordevo.googlepurchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;
import com.zeus.googleiap.base.api.GooglePurchase;
import com.zeus.googleiap.base.api.ZeusGoogleBilling;
import com.zeus.googleiap.base.api.constants.IapVerifyStatusEnum;
import com.zeus.googleiap.base.api.listener.OnConsumeFinishedListener;
import com.zeus.googleiap.base.api.listener.OnPurchaseFinishedListener;
import com.zeus.googleiap.base.api.listener.OnQueryFinishedListener;
import com.zeus.googleiap.base.api.listener.OnQueryHistoryPurchaseListener;
import com.zeus.googleiap.base.api.listener.OnQuerySubValidListener;
import com.zeus.googleiap.base.api.listener.OnStartSetupFinishedListener;
import com.zeus.googleiap.base.api.listener.OnVerifyPurchaseListener;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class PurchaseActivity implements OnPurchaseFinishedListener, OnQueryFinishedListener, OnConsumeFinishedListener, OnStartSetupFinishedListener, OnQueryHistoryPurchaseListener, OnQuerySubValidListener, OnVerifyPurchaseListener
{

    /**
     * The single shared instance, created by the first getInstance call; getInstanceInActivity
     * returns null before that call.
     */
    private static PurchaseActivity _instance;
    /**
     * Cached result of getActivity; once non-null, getActivity returns it without reading
     * currentActivity again.
     */
    public Activity _activity;
    private static final String TAG = PurchaseActivity.class.getName();
    /**
     * Reflection handles for the static UnityPlayer.currentActivity field, looked up in the
     * constructor; both stay null if the lookup fails.
     */
    private Field _unityPlayerActivityField;
    private Class<?> _unityPlayerClass;
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call; fixed by the first
     * getInstance call.
     */
    private String gameObject;
    /**
     * Billing facade; null until IniSDK runs, so the Buy, Query, Get and Valid methods all need
     * IniSDK first.
     */
    ZeusGoogleBilling googleBillingUtil = null;
    /**
     * SKUs that GetQueryPurchasesInApp and onVerifyFinish must not consume, together with
     * SubsSKUS; both start empty so the contains checks work before IniSDK sets them.
     */
    private String[] NonConsumableSKU = new String[0];
    private String[] SubsSKUS = new String[0];

    /**
     * Looks up UnityPlayer.currentActivity by reflection and logs any failure instead of throwing,
     * then fills _activity through getActivity.
     */
    private PurchaseActivity(String gameObject)
    {
        this.gameObject = gameObject;
        try
        {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
        }
        catch (ClassNotFoundException e)
        {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
        }
        catch (Exception e)
        {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        }
        getActivity();
    }

    public static PurchaseActivity getInstanceInActivity()
    {
        return _instance;
    }

    /**
     * Lazily creates the singleton, and only the first call's gameObject counts:
     * getInstance("Shop") followed by getInstance("Store") still sends messages to Shop.
     */
    public static PurchaseActivity getInstance(String gameObject)
    {
        if (_instance == null)
        {
            _instance = new PurchaseActivity(gameObject);
        }
        return _instance;
    }

    public Activity getActivity()
    {
        if (_activity == null)
        {
            try
            {
                // currentActivity is static, so Field.get ignores its object argument; a null
                // value leaves _activity null, and the next call reads the field again.
                _activity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
            }
            catch (IllegalArgumentException e)
            {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
            }
        }
        return _activity;
    }

    /**
     * Stores the exclusion arrays, then configures the facade and builds it with the Unity
     * activity. The constructor is private and only getInstance calls it, so
     * getInstance(this.gameObject) is this same object, registered for setup, query, history,
     * purchase, consume and verify callbacks. Auto-verify is always turned on, and consumeable
     * becomes the facade's auto-consume flag.
     */
    public void IniSDK(String[] InApps, String[] Subs, String[] NonConsumableSKU, boolean consumeable, boolean setDebug, String base64EncodedPublicKey)
    {
        getInstance(this.gameObject).NonConsumableSKU = NonConsumableSKU;
        getInstance(this.gameObject).SubsSKUS = Subs;
        googleBillingUtil = ZeusGoogleBilling.getInstance()
                .setDebugAble(setDebug)
                .setInAppSKUS(InApps)
                .setSubSKUS(Subs)
                .setAutoConsumeAsync(consumeable)
                .setAutoVerify(true)
                .setOnStartSetupFinishedListener(getInstance(this.gameObject))
                .setOnQueryFinishedListener(getInstance(this.gameObject))
                .setOnQueryHistoryPurchaseListener(getInstance(this.gameObject))
                .setOnPurchaseFinishedListener(getInstance(this.gameObject))
                .setOnConsumeFinishedListener(getInstance(this.gameObject))
                .setOnVerifyPurchaseListener(getInstance(this.gameObject))
                .build(getInstance(this.gameObject).getActivity(), base64EncodedPublicKey);
    }

    public void BuyInApp(String purchase_sku)
    {
        // The Unity activity hosts the purchase flow; the outcome arrives later through the
        // listener methods below.
        googleBillingUtil.purchaseInApp(getInstance(this.gameObject).getActivity(), purchase_sku);
    }

    public void BuySubs(String purchase_sku)
    {
        googleBillingUtil.purchaseSubs(getInstance(this.gameObject).getActivity(), purchase_sku);
    }

    /**
     * Returns the SKUs of owned in-app purchases and, while building the array, requests
     * consumption of each one that is in neither NonConsumableSKU nor SubsSKUS. With
     * NonConsumableSKU = {"noads"} and owned noads and gems, it returns {"noads","gems"} and
     * consumes only the gems token, so consumed items still appear in the result. A null or empty
     * list gives an empty array.
     */
    public String[] GetQueryPurchasesInApp()
    {
        List<Purchase> purchasesList = googleBillingUtil.queryPurchasesInApp();
        String[] purchases = new String[0];
        if (purchasesList != null && !purchasesList.isEmpty())
        {
            purchases = new String[purchasesList.size()];
            int i = 0;
            for (Purchase purchase : purchasesList)
            {
                purchases[i] = purchase.getSku();
                i++;
                if (!Arrays.asList(NonConsumableSKU).contains(purchase.getSku()) && !Arrays.asList(SubsSKUS).contains(purchase.getSku()))
                {
                    googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                }
            }
        }
        return purchases;
    }

    /**
     * Builds the array the same way as GetQueryPurchasesInApp but for subscriptions, and consumes
     * nothing.
     */
    public String[] GetQueryPurchasesSubs()
    {
        List<Purchase> purchasesList = googleBillingUtil.queryPurchasesSubs();
        String[] purchases = new String[0];
        if (purchasesList != null && !purchasesList.isEmpty())
        {
            purchases = new String[purchasesList.size()];
            int i = 0;
            for (Purchase purchase : purchasesList)
            {
                purchases[i] = purchase.getSku();
                i++;
            }
        }
        return purchases;
    }

    public void QueryInventoryInApp()
    {
        googleBillingUtil.queryInventoryInApp();
    }

    public void QueryInventorySubs()
    {
        googleBillingUtil.queryInventorySubs();
    }

    /**
     * Reports true on every call.
     */
    public boolean IsGooglePlayServicesAvailable()
    {
        return true;
    }

    /**
     * Passes its own anonymous listener, so Unity receives onQuerySubValidFinish with
     * "skuid;expireTime" or onQuerySubValidFail with "skuId;code;message". The instance's log-only
     * onQuerySubValidFinish and onQuerySubValidFail are not used here, and skuid must be final to
     * be captured.
     */
    public void ValidSubscription(final String skuid)
    {
        googleBillingUtil.isValidSubscription(skuid, new OnQuerySubValidListener()
        {
            @Override
            public void onQuerySubValidFinish(GooglePurchase googlePurchase)
            {
                String message = skuid + ";" + googlePurchase.getSubscribeExpireTime();
                UnityPlayer.UnitySendMessage(gameObject, "onQuerySubValidFinish", message);
            }

            @Override
            public void onQuerySubValidFail(String skuId, int purchaseCode, String ErrMsg)
            {
                String message = skuId + ";" + purchaseCode + ";" + ErrMsg;
                UnityPlayer.UnitySendMessage(gameObject, "onQuerySubValidFail", message);
            }
        });
    }

    public void queryHistoryInAppPurchase()
    {
        googleBillingUtil.queryHistoryInApp();
    }

    public void queryHistorySubsPurchase()
    {
        googleBillingUtil.queryHistorySubs();

    }

    public void onSetupSuccess()
    {
        UnityPlayer.UnitySendMessage(gameObject, "onSetupSuccess", "");

    }

    public void onRepeatConsume(String purchaseToken)
    {

    }

    public void onSetupFail(int stateCode)
    {
        UnityPlayer.UnitySendMessage(gameObject, "onSetupFail", String.valueOf(stateCode));
    }

    public void onSetupError()
    {
        UnityPlayer.UnitySendMessage(gameObject, "onSetupError", "");

    }

    /**
     * Sends one onQuerySuccess message per SKU as "sku;type;price;title", for example
     * "gems;inapp;$0.99;Gems"; a null or empty list sends no message at all.
     */
    public void onQuerySuccess(String skuType, List<SkuDetails> skuDetails)
    {
        if (skuDetails != null && !skuDetails.isEmpty())
        {
            for (SkuDetails skuDetail : skuDetails)
            {
                String message = skuDetail.getSku() + ";" + skuDetail.getType() + ";" + skuDetail.getPrice() + ";" + skuDetail.getTitle();
                UnityPlayer.UnitySendMessage(gameObject, "onQuerySuccess", message);
            }
        }
    }

    public void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetails)
    {
        // Joined with a comma, not a semicolon: skuType "subs" with code 2 gives "subs,2", and the
        // skuDetails list is not sent.
        UnityPlayer.UnitySendMessage(gameObject, "onQueryFail", skuType + "," + responseCode);
    }

    public void onQueryError()
    {
        UnityPlayer.UnitySendMessage(gameObject, "onQueryError", "");
    }

    public void onConsumeSuccess(String purchaseToken)
    {
        UnityPlayer.UnitySendMessage(gameObject, "onConsumeSuccess", purchaseToken);

    }

    /**
     * Sends only the response code; unlike onConsumeSuccess, the token is not included.
     */
    public void onConsumeFail(int responseCode, String purchaseToken)
    {
        UnityPlayer.UnitySendMessage(gameObject, "onConsumeFail", String.valueOf(responseCode));

    }

    public void onPurchasePending(int resultCode, Purchase purchase)
    {

    }

    /**
     * Only logs; Unity's onPurchaseSuccess comes from onVerifyFinish once a purchase is verified.
     */
    public void onPurchaseCompleted(int resultCode, Purchase purchase)
    {
        Log.i(TAG, "onPurchaseSuccess responseCode: " + resultCode);
    }

    public void onPurchaseCanceled()
    {
        Log.i(TAG, "购买取消");
        // Cancel and failure share Unity's onPurchaseFail method: a cancel is sent as "1" and a
        // failure as its error code.
        UnityPlayer.UnitySendMessage(gameObject, "onPurchaseFail", "1");

    }

    public void onPurchaseFailed(int errorCode)
    {
        Log.i(TAG, "购买失败");
        UnityPlayer.UnitySendMessage(gameObject, "onPurchaseFail", String.valueOf(errorCode));
    }

    public void onPurchaseError(String msg)
    {
        // Always sends "5"; msg is not forwarded.
        UnityPlayer.UnitySendMessage(gameObject, "onPurchaseError", "5");
    }

    /**
     * Only logs the history entries; nothing is sent to Unity.
     */
    public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchasesList)
    {
        Log.d(TAG, "onPurchaseHistoryResponse skuType = " + skuType + "; responseCode = " + responseCode);
        if (purchasesList != null && purchasesList.size() > 0)
        {
            for (Purchase purchase : purchasesList)
            {
                Log.d(TAG, "onPurchaseHistoryResponse Purchase = " + purchase.toString());
            }
        }
    }

    /**
     * Log-only; the Unity-facing subscription check in ValidSubscription passes its own listener
     * instead.
     */
    public void onQuerySubValidFinish(GooglePurchase googlePurchase)
    {
        if (googlePurchase != null)
        {
            Log.d(TAG, "onQuerySubValidFinish googlePurchase = " + googlePurchase.toString());
            Log.d(TAG, "isValidSubscription = " + googlePurchase.isValidSubscription());
        }
    }

    public void onQuerySubValidFail(String skuId, int purchaseCode, String ErrMsg)
    {
        Log.d(TAG, "onQuerySubValidFail code = " + purchaseCode + "; msg = " + ErrMsg);
    }

    /**
     * Sends onPurchaseSuccess before consuming, so Unity grants the item even if the consume then
     * fails. NonConsumableSKU and subscriptions are excluded, as in GetQueryPurchasesInApp.
     */
    @Override
    public void onVerifyFinish(GooglePurchase googlePurchase)
    {
        // getVerifyStatus applies Enum.valueOf to the stored string, so status text that matches
        // no constant throws IllegalArgumentException here.
        if (googlePurchase.getVerifyStatus() == IapVerifyStatusEnum.VERIFIED)
        {
            UnityPlayer.UnitySendMessage(gameObject, "onPurchaseSuccess", googlePurchase.getProductId());
            if (!Arrays.asList(NonConsumableSKU).contains(googlePurchase.getProductId()) && !Arrays.asList(SubsSKUS).contains(googlePurchase.getProductId()))
            {
                googleBillingUtil.consumeAsync(googlePurchase.getPurchaseToken());
            }
            // Sent right after the consume request is issued; the consume result reaches Unity
            // separately through onConsumeSuccess or onConsumeFail.
            UnityPlayer.UnitySendMessage(gameObject, "onVerifyFinish", String.valueOf(googlePurchase.getProductId()));

        }
        else
        {
            // Unverified results reuse Unity's onVerifyError method but send only the product id,
            // while onVerifyError below sends "code = ...; msg = ...", so the receiver sees two
            // payload formats.
            UnityPlayer.UnitySendMessage(gameObject, "onVerifyError", String.valueOf(googlePurchase.getProductId()));
        }
    }

    public void onVerifyError(int code, String msg)
    {
        Log.d(TAG, "onVerifyError code = " + code + "; msg = " + msg);
        UnityPlayer.UnitySendMessage(gameObject, "onVerifyError", "code = " + code + "; msg = " + msg);
    }
}
