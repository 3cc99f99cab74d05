/*
 * Gives the billing layer one entry point. Apart from getInstance and build, each method logs
 * through LogUtils, and all but setOnQueryUnConsumeOrderListener then forward to the
 * PurchaseManager or VerifyHelper singletons or set a GIAPConfig flag. Purchases, inventory and
 * history go to PurchaseManager, while subscription checks and purchase verification go to
 * VerifyHelper. The setters return the shared instance so they can be chained. build initializes
 * PurchaseManager with the context and public key and VerifyHelper with the context, and it also
 * returns the instance; PurchaseActivity calls it at the end of its chain.
 */
package com.zeus.googleiap.base.api;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zeus.googleiap.base.api.constants.GIAPConfig;
import com.zeus.googleiap.base.api.listener.OnConsumeFinishedListener;
import com.zeus.googleiap.base.api.listener.OnPurchaseFinishedListener;
import com.zeus.googleiap.base.api.listener.OnQueryFinishedListener;
import com.zeus.googleiap.base.api.listener.OnQueryHistoryPurchaseListener;
import com.zeus.googleiap.base.api.listener.OnQuerySubValidListener;
import com.zeus.googleiap.base.api.listener.OnStartSetupFinishedListener;
import com.zeus.googleiap.base.api.listener.OnVerifyPurchaseListener;
import com.zeus.googleiap.base.utils.LogUtils;
import com.zeus.googleiap.purchase.PurchaseManager;
import com.zeus.googleiap.verify.VerifyHelper;

import java.util.List;

public class ZeusGoogleBilling {

	/**
	 * The one shared instance. The constructor is private, so getInstance is the only way to
	 * create it, and every method that returns mInstance returns this same object.
	 */
	private static ZeusGoogleBilling mInstance;

	private final static Object LOCK = new Object();

	private ZeusGoogleBilling() {
	}

	/**
	 * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
	 * check inside the lock stops two threads that both saw null from creating two instances.
	 */
	public static ZeusGoogleBilling getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new ZeusGoogleBilling();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Initializes PurchaseManager first, with the context and public key, then VerifyHelper with
	 * the context; PurchaseActivity passes the Unity activity as the context.
	 */
	public ZeusGoogleBilling build(Context context,String publicKey) {
		PurchaseManager.getInstance().init(context,publicKey);

		VerifyHelper.getInstance()
				.init(context);

		return mInstance;
	}

	public void queryInventoryInApp() {
		LogUtils.d("[queryInventoryInApp]");
		PurchaseManager.getInstance().queryInventoryInApp();
	}

	public void queryInventorySubs() {
		LogUtils.d("[queryInventorySubs]");
		PurchaseManager.getInstance().queryInventorySubs();
	}

	public void purchaseInApp(Activity activity, String sku) {
		LogUtils.d("[purchaseInApp] sku = " + sku);
		PurchaseManager.getInstance().purchaseInApp(activity, sku);
	}

	public void purchaseSubs(Activity activity, String sku){
		LogUtils.d("[purchaseSubs] sku = " + sku);
		PurchaseManager.getInstance().purchaseSubs(activity, sku);
	}

	public void consumeAsync(String purchaseToken) {
		LogUtils.d("[consumeAsync] purchaseToken" + purchaseToken);
		PurchaseManager.getInstance().consumeAsync(purchaseToken);
	}

	/**
	 * Unlike the inventory and history methods, which return nothing, these two return the owned
	 * purchases directly, using the library's INAPP or SUBS type.
	 */
	public List<Purchase> queryPurchasesInApp() {
		LogUtils.d("[queryPurchasesInApp]");
		return PurchaseManager.getInstance().queryPurchases(BillingClient.SkuType.INAPP);
	}

	public List<Purchase> queryPurchasesSubs() {
		LogUtils.d("[queryPurchasesSubs]");
		return PurchaseManager.getInstance().queryPurchases(BillingClient.SkuType.SUBS);
	}

	public void queryHistoryInApp(){
		LogUtils.d("[queryHistoryInApp]");
		PurchaseManager.getInstance().queryHistoryInApp();
	}

	public void queryHistorySubs(){
		LogUtils.d("[queryHistorySubs]");
		PurchaseManager.getInstance().queryHistorySubs();
	}

	/**
	 * Takes its listener on each call instead of using one registered through a setter, and hands
	 * it to VerifyHelper with the product id.
	 */
	public void isValidSubscription(String productId,OnQuerySubValidListener listener){
		LogUtils.d("[isValidSubscription]");
		VerifyHelper.getInstance().isValidSubscription(productId,listener);
	}

	public void verifyPurchase(final Purchase purchase){
		LogUtils.d("verifyPurchase purchase = " + purchase.toString());
		VerifyHelper.getInstance().verifyPurchase(purchase);
	}

	public String getSkuType(String inputSku) {
		LogUtils.d("[getSkuType] sku = " + inputSku);
		return PurchaseManager.getInstance().getSkuType(inputSku);
	}

	public SkuDetails getSkuDetail(String sku) {
		LogUtils.d("[getSkuDetail] sku = " + sku);
		return PurchaseManager.getInstance().getSkuDetails(sku);
	}

	/**
	 * Stores the flag in GIAPConfig rather than in this object; setAutoConsumeAsync and
	 * setAutoVerify do the same.
	 */
	public ZeusGoogleBilling setDebugAble(boolean debugAble){
		LogUtils.d("[setDebugAble] " + debugAble);
		GIAPConfig.setDebugMode(debugAble);
		return mInstance;
	}

	public ZeusGoogleBilling setInAppSKUS(String[] inappSKUS){
		// String concatenation of an array logs its type and identity hash, not its SKUs;
		// setSubSKUS logs the same way.
		LogUtils.d("[setInAppSKUS] " + inappSKUS);
		PurchaseManager.getInstance().setInAppSKUS(inappSKUS);
		return mInstance;
	}

	public ZeusGoogleBilling setSubSKUS(String[] subSKUS){
		LogUtils.d("[setSubSKUS] " + subSKUS);
		PurchaseManager.getInstance().setSubSKUS(subSKUS);
		return mInstance;
	}

	public ZeusGoogleBilling setAutoConsumeAsync(boolean autoConsume){
		LogUtils.d("[setAutoConsumeAsync] " + autoConsume);
		GIAPConfig.setAutoConsume(autoConsume);
		return mInstance;
	}

	public ZeusGoogleBilling setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener){
		LogUtils.d("[setOnVerifyPurchaseListener] ");
		VerifyHelper.getInstance().setOnVerifyPurchaseListener(listener);
		return mInstance;
	}

	public ZeusGoogleBilling setAutoVerify(boolean autoVerify){
		LogUtils.d("[setAutoVerify] " + autoVerify);
		GIAPConfig.setAutoVerify(autoVerify);
		return mInstance;
	}

	/**
	 * The listener setters hand their listener to PurchaseManager; only
	 * setOnVerifyPurchaseListener goes to VerifyHelper.
	 */
	public ZeusGoogleBilling setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
		LogUtils.d("[setOnStartSetupFinishedListener]");
		PurchaseManager.getInstance().setOnStartSetupFinishedListener(listener);
		return mInstance;
	}

	public ZeusGoogleBilling setOnQueryFinishedListener(OnQueryFinishedListener listener) {
		LogUtils.d("[setOnQueryFinishedListener]");
		PurchaseManager.getInstance().setOnQueryFinishedListener(listener);
		return mInstance;
	}

	/**
	 * Takes no listener and registers nothing; it only logs and returns the instance.
	 */
	public ZeusGoogleBilling setOnQueryUnConsumeOrderListener() {
		LogUtils.d("[setOnQueryUnConsumeOrderListener]");
		return mInstance;
	}

	public ZeusGoogleBilling setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
		LogUtils.d("[setOnPurchaseFinishedListener]");
		PurchaseManager.getInstance().setOnPurchaseFinishedListener(listener);
		return mInstance;
	}

	public ZeusGoogleBilling setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
		LogUtils.d("[setOnConsumeFinishedListener]");
		PurchaseManager.getInstance().setOnConsumeFinishedListener(listener);
		return mInstance;
	}

	public ZeusGoogleBilling setOnQueryHistoryPurchaseListener(OnQueryHistoryPurchaseListener listener){
		LogUtils.d("[setOnQueryHistoryPurchaseListener]");
		PurchaseManager.getInstance().setOnQueryHistoryPurchaseListener(listener);
		return mInstance;
	}
}
