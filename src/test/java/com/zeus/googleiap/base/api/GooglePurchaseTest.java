/*
 * Checks GooglePurchase.isValidSubscription on times one second apart. A subscription is valid
 * only while the server time is strictly before the expiry, so an equal time already counts as
 * expired, and an empty expiry is never valid.
 */
package com.zeus.googleiap.base.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GooglePurchaseTest {

    @Test
    public void subscriptionIsValidOnlyWhileServerTimeIsBeforeExpiry() {
        assertTrue(subscription("2026-12-12 10:00:00", "2026-12-12 10:00:01").isValidSubscription());
        assertFalse(subscription("2026-12-12 10:00:01", "2026-12-12 10:00:01").isValidSubscription());
        assertFalse(subscription("2026-12-12 10:00:02", "2026-12-12 10:00:01").isValidSubscription());
        // RequestCenter turns a missing time into "".
        assertFalse(subscription("2026-12-12 10:00:00", "").isValidSubscription());
    }

    /**
     * Only the two time fields are set; the rest keep their defaults.
     */
    private static GooglePurchase subscription(String serverTime, String expireTime) {
        GooglePurchase purchase = new GooglePurchase();
        purchase.serverTime = serverTime;
        purchase.subscribeExpireTime = expireTime;
        return purchase;
    }
}
