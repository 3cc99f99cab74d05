/*
 * Holds one purchase record as plain strings and converts the status and type strings to enum
 * constants when they are read. isValidSubscription compares the server time with the subscription
 * expiry to decide whether a subscription is still active.
 */
package com.zeus.googleiap.base.api;

import com.zeus.googleiap.base.api.constants.IapOrderTypeEnum;
import com.zeus.googleiap.base.api.constants.IapPurchaseStatusEnum;
import com.zeus.googleiap.base.api.constants.IapVerifyStatusEnum;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GooglePurchase implements Serializable {

	int amount;
	String appKey;
	String currency;
	String extra;
	String productId;
	String purchaseToken;
	String purchaseStatus;
	String verifyStatus;
	String tradeOrderId;
	String orderType;
	String subscribeStartTime;
	String subscribeExpireTime;
	String serverTime;

	public int getAmount() {
		return amount;
	}

	/**
	 * Enum.valueOf on the raw string, which must equal a constant name exactly: null throws
	 * NullPointerException and any other text throws IllegalArgumentException. The same holds for
	 * getPurchaseStatus and getVerifyStatus.
	 */
	public IapOrderTypeEnum getOrderType() {
		return IapOrderTypeEnum.valueOf(orderType);
	}

	public String getAppKey() {
		return appKey;
	}

	public String getCurrency() {
		return currency;
	}

	public String getExtra() {
		return extra;
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public IapPurchaseStatusEnum getPurchaseStatus() {
		return IapPurchaseStatusEnum.valueOf(purchaseStatus);
	}

	public IapVerifyStatusEnum getVerifyStatus() {
		return IapVerifyStatusEnum.valueOf(verifyStatus);
	}

	public String getSubscribeStartTime() {
		return subscribeStartTime;
	}

	public String getSubscribeExpireTime() {
		return subscribeExpireTime;
	}

	public String getServerTime() {
		return serverTime;
	}

	public String getTradeOrderId() {
		return tradeOrderId;
	}

	public boolean isValidSubscription() {

		Date serverDate = null;
		Date expiredDate = null;

		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. Both
		// strings are parsed in the same default time zone, so comparing them stays consistent.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			serverDate = sdf.parse(serverTime);
			expiredDate = sdf.parse(subscribeExpireTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The comparison is strict, so an expiry equal to the server time counts as expired.
		return serverDate != null && expiredDate != null
				&& (serverDate.getTime() < expiredDate.getTime());
	}

	@Override
	public String toString() {
		return "GooglePurchase{" +
				"amount=" + amount +
				", appKey='" + appKey + '\'' +
				", currency='" + currency + '\'' +
				", extra='" + extra + '\'' +
				", productId='" + productId + '\'' +
				", purchaseStatus=" + purchaseStatus +
				", purchaseToken='" + purchaseToken + '\'' +
				", tradeOrderId='" + tradeOrderId + '\'' +
				", verifyStatus=" + verifyStatus +
				", orderType=" + orderType +
				", subscribeStartTime=" + subscribeStartTime +
				", subscribeExpireTime=" + subscribeExpireTime +
				", serverTime=" + serverTime +
				'}';
	}
}
