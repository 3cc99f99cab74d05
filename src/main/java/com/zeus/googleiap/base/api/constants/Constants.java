/*
 * Shared string constants: an SDK version string that GIAPConfig.getSdkVersion returns as is, and
 * the JSON field names of an order record. RequestCenter.createGooglePurchase reads fields from
 * the server's order data under these names and writes them back under the same names before
 * parsing them into GooglePurchase.
 */
package com.zeus.googleiap.base.api.constants;

public class Constants {

    public static final String SDK_VERSION = "";

    public static final String VERIFY_URL = "";
    /**
     * The keys used by RequestCenter.createGooglePurchase act as both the read key and the write
     * key, so changing one value renames the field on both sides of that copy.
     */
    public static final String VERIFY_ORDER_KEY_AMOUNT = "amount";
    public static final String VERIFY_ORDER_KEY_APPKEY = "appKey";
    public static final String VERIFY_ORDER_KEY_CONSUMESTATUS = "consumptionStatus";
    public static final String VERIFY_ORDER_KEY_CREATETIME = "createdTime";
    public static final String VERIFY_ORDER_KEY_CURRENCY = "currency";
    public static final String VERIFY_ORDER_KEY_EXTRA = "extra";
    public static final String VERIFY_ORDER_KEY_ORDERTYPE = "orderType";
    public static final String VERIFY_ORDER_KEY_ORDERID = "tradeOrderId";
    public static final String VERIFY_ORDER_KEY_PRODUCTID = "productId";
    public static final String VERIFY_ORDER_KEY_PURCHASESTATUS = "purchaseStatus";
    public static final String VERIFY_ORDER_KEY_PURCHASETOKEN = "purchaseToken";
    public static final String VERIFY_ORDER_KEY_VERIFYSTATUS = "verifyStatus";
    public static final String VERIFY_ORDER_KEY_SUBSSTARTTIME = "subscribeStartTime";
    public static final String VERIFY_ORDER_KEY_SUBSENDTIME = "subscribeExpireTime";
    public static final String VERIFY_ORDER_KEY_SERVERTIME = "serverTime";
}
