/*
 * Order kinds: consumable products versus subscriptions.
 */
package com.zeus.googleiap.base.api.constants;

public enum IapOrderTypeEnum {
    /** 消耗品. */
    PRODUCT,
    /** 订阅. */
    SUBSCRIBE
}
