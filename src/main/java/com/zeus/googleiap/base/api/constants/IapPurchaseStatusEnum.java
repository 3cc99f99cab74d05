/*
 * Purchase states: purchased, canceled, or not known.
 */
package com.zeus.googleiap.base.api.constants;

public enum IapPurchaseStatusEnum {
    /** 已购买. */
    PURCHASED,
    /** 已取消. */
    CANCELED,
    /** 未知. */
    UNKNOWN
}
