/*
 * Verification states: not yet known, or confirmed as verified.
 */
package com.zeus.googleiap.base.api.constants;

public enum IapVerifyStatusEnum {
    /** 未知. */
    UNKNOWN,
    /** 已校验. */
    VERIFIED
}
