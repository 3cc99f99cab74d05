/*
 * Store platforms a purchase can come from: Google or Apple.
 */
package com.zeus.googleiap.base.api.constants;

public enum IapPlatformEnum {
    /** GOOGLE. */
    GOOGLE,
    /** APPLE. */
    APPLE
}
