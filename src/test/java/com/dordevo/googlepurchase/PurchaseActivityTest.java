/*
 * Drives PurchaseActivity as a Unity game would and checks the messages its game object receives,
 * read back from the Unity log through UnityGame. The verify server and the store catalogue are
 * set up once for the whole class, with the server's URL placed in the zeus.iap.server property
 * before any test runs. Each test starts unpaid with a fresh IniSDK: gem, no_ads and missing as
 * in-app, vip as subscription and no_ads as non-consumable. Server answers arrive on the main
 * looper, so tests that depend on them wait with await instead of reading messages at once.
 */
package com.dordevo.googlepurchase;

import static com.dordevo.googlepurchase.UnityGame.await;
import static com.dordevo.googlepurchase.UnityGame.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zeus.googleiap.base.api.ZeusGoogleBilling;
import com.zeus.googleiap.base.api.constants.GIAPConfig;

import iapserver.IapVerifyServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The jobs a Unity game runs through the bridge, against the store stand-in and the verify server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private static IapVerifyServer server;
    private PurchaseActivity game;

    @BeforeClass
    public static void startServerAndStore() throws Exception {
        server = new IapVerifyServer(0);
        System.setProperty("zeus.iap.server", server.getUrl());
        // Stocked once per class because the catalogue is static and addSkuDetails only appends;
        // stocking before every test would list each product twice in onQuerySuccess.
        UnityGame.stockStore();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void iniSdk() {
        // The pay flag is static in BillingClient, so a test that paid would otherwise make the
        // next test's purchases go through.
        BillingClient.setPaysPurchases(false);
        // missing has no product in the catalogue, so queries never return it.
        game = UnityGame.iniSdk(new String[]{"gem", "no_ads", "missing"}, new String[]{"vip"}, new String[]{"no_ads"});
    }

    @Test
    public void iniSdkAnswersSetupSuccessAndEachProductOfTheStore() {
        assertEquals(Collections.singletonList(""), messages("onSetupSuccess"));
        // Products come as sku;type;price;title in catalogue order, and missing is left out.
        assertEquals(Arrays.asList("gem;inapp;$0.99;Gem", "no_ads;inapp;$2.99;No Ads", "vip;subs;$4.99;VIP"),
                messages("onQuerySuccess"));
        // A second IniSDK must not start another zeus-core thread; the count covers every live
        // thread of the JVM.
        UnityGame.iniSdk(new String[]{"gem"}, new String[0], new String[0]);
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("zeus-core")).count());
    }

    @Test
    public void iniSdkWithoutSkusAnswersSetupError() {
        // Cleared just as UnityGame.iniSdk does before each of its IniSDK calls.
        GIAPConfig.mIsInit = false;
        game.IniSDK(new String[0], new String[0], new String[0], false, true, "public-key");
        assertEquals(Collections.singletonList(""), messages("onSetupError"));
    }

    @Test
    public void queryInventoryAnswersEachProductOrQueryErrorWhenNoneIsFound() {
        // Cleared so that the onQuerySuccess messages from the @Before IniSDK are not counted.
        ShadowLog.clear();
        game.QueryInventorySubs();
        assertEquals(Collections.singletonList("vip;subs;$4.99;VIP"), messages("onQuerySuccess"));

        // game from @Before is reused, and the query is expected to use the SKU list of this
        // latest IniSDK.
        UnityGame.iniSdk(new String[]{"missing"}, new String[0], new String[0]);
        ShadowLog.clear();
        game.QueryInventoryInApp();
        // An empty result is reported as onQueryError, not as an onQuerySuccess with no products.
        assertEquals(Collections.singletonList(""), messages("onQueryError"));
    }

    @Test
    public void paidInAppPurchaseIsVerifiedThenConsumed() throws Exception {
        BillingClient.setPaysPurchases(true);
        game.BuyInApp("gem");
        assertEquals(Collections.singletonList("gem"), await("onVerifyFinish", 1));
        assertEquals(Collections.singletonList("gem"), messages("onPurchaseSuccess"));
        assertEquals(1, messages("onConsumeSuccess").size());
        // gem is consumable, so after consumption its token must be gone from the store's owned
        // purchases.
        assertFalse(skus(ZeusGoogleBilling.getInstance().queryPurchasesInApp()).contains("gem"));
    }

    @Test
    public void unpaidPurchaseFailsAndAnSkuTheStoreLacksOrAnEmptySkuIsAnError() {
        game.BuyInApp("gem");
        // 1 is the store's USER_CANCELED code, which is what an unpaid flow answers.
        assertEquals(Collections.singletonList("1"), messages("onPurchaseFail"));
        game.BuyInApp("missing");
        game.BuyInApp("");
        // Only the unpaid gem gave onPurchaseFail; the two bad SKUs go to onPurchaseError instead,
        // both with code 5.
        assertEquals(Arrays.asList("5", "5"), messages("onPurchaseError"));
        assertTrue(messages("onPurchaseSuccess").isEmpty());
    }

    @Test
    public void verifiedNonConsumableStaysOwned() throws Exception {
        BillingClient.setPaysPurchases(true);
        game.BuyInApp("no_ads");
        assertEquals(Collections.singletonList("no_ads"), await("onVerifyFinish", 1));
        // no_ads is non-consumable, so verification must not lead to a consume, and the purchase
        // stays owned.
        assertTrue(messages("onConsumeSuccess").isEmpty());
        assertTrue(skus(ZeusGoogleBilling.getInstance().queryPurchasesInApp()).contains("no_ads"));
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndVerifiedNotConsumed() throws Exception {
        BillingClient.setPaysPurchases(true);
        game.BuySubs("vip");
        assertEquals(Collections.singletonList("vip"), await("onVerifyFinish", 1));
        assertTrue(messages("onConsumeSuccess").isEmpty());
        // This also proves no consume was even tried: the store would answer ITEM_NOT_OWNED for a
        // subscription token, and checking onConsumeSuccess alone would not show that.
        assertTrue(ShadowLog.getLogsForTag("ZeusGoogleIAPSDK").stream()
                .noneMatch(item -> item.msg.startsWith("[consumeAsync]")));
        List<Purchase> subs = ZeusGoogleBilling.getInstance().queryPurchasesSubs();
        assertFalse(subs.isEmpty());
        // Checks every owned subscription, including any bought by earlier tests, because the
        // store keeps purchases in static state.
        for (Purchase purchase : subs) {
            assertTrue(purchase.isAcknowledged());
        }
    }

    @Test
    public void getQueryPurchasesInAppListsOwnedSkusAndConsumesConsumables() throws Exception {
        BillingClient.setPaysPurchases(true);
        game.BuyInApp("gem");
        game.BuyInApp("no_ads");
        List<String> owned = Arrays.asList(game.GetQueryPurchasesInApp());
        assertTrue(owned.contains("gem") && owned.contains("no_ads"));
        // The single consume must be gem's, since no_ads is non-consumable.
        assertEquals(1, messages("onConsumeSuccess").size());
        List<String> left = skus(ZeusGoogleBilling.getInstance().queryPurchasesInApp());
        assertFalse(left.contains("gem"));
        assertTrue(left.contains("no_ads"));
        // Lets both verifications started by the buys finish inside this test.
        await("onVerifyFinish", 2);
    }

    @Test
    public void getQueryPurchasesSubsListsOwnedSubscriptions() throws Exception {
        // Counted first because subscriptions bought by other tests stay owned in the static
        // store.
        int before = game.GetQueryPurchasesSubs().length;
        BillingClient.setPaysPurchases(true);
        game.BuySubs("vip");
        List<String> owned = Arrays.asList(game.GetQueryPurchasesSubs());
        assertEquals(before + 1, owned.size());
        assertEquals(Collections.singleton("vip"), new HashSet<>(owned));
        // The fourth argument is true here, where UnityGame passes false for no auto-consume;
        // subscriptions must keep their count, and no consume response may be logged.
        game.IniSDK(new String[]{"gem"}, new String[]{"vip"}, new String[0], true, true, "public-key");
        assertEquals(owned.size(), game.GetQueryPurchasesSubs().length);
        assertTrue(ShadowLog.getLogsForTag("ZeusGoogleIAPSDK").stream()
                .noneMatch(item -> item.msg.startsWith("[ onConsumeResponse ]")));
        await("onVerifyFinish", 1);
    }

    @Test
    public void validSubscriptionAnswersTheExpiryTheServerGave() throws Exception {
        BillingClient.setPaysPurchases(true);
        game.BuySubs("vip");
        await("onVerifyFinish", 1);
        // ValidSubscription answers once per owned subscription, so the wait is for that many
        // answers.
        int owned = game.GetQueryPurchasesSubs().length;
        game.ValidSubscription("vip");
        List<String> answers = await("onQuerySubValidFinish", owned);
        assertEquals(owned, answers.size());
        // Each expiry must lie more than 29 days ahead, which is 2,505,600,000 ms past the current
        // time.
        long inAMonth = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(29);
        for (String answer : answers) {
            String[] fields = answer.split(";");
            assertEquals("vip", fields[0]);
            assertTrue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fields[1]).getTime() > inAMonth);
        }
    }

    @Test
    public void purchaseHistoryReachesTheHistoryListenerByType() throws Exception {
        BillingClient.setPaysPurchases(true);
        game.BuyInApp("gem");
        await("onVerifyFinish", 1);
        // Cleared before each history query so that historyLog returns only that query's lines.
        ShadowLog.clear();
        game.queryHistoryInAppPurchase();
        List<String> inApp = historyLog();
        ShadowLog.clear();
        game.queryHistorySubsPurchase();
        List<String> subs = historyLog();
        assertEquals("onPurchaseHistoryResponse skuType = inapp; responseCode = 0", inApp.get(0));
        assertTrue(inApp.stream().anyMatch(line -> line.contains("\"productId\":\"gem\"")));
        assertEquals("onPurchaseHistoryResponse skuType = subs; responseCode = 0", subs.get(0));
        // The subscription history must not contain the in-app gem bought above.
        assertTrue(subs.stream().noneMatch(line -> line.contains("\"type\":\"inapp\"")));
    }

    @Test
    public void cachedProductsAreLookedUpBySku() {
        ZeusGoogleBilling billing = ZeusGoogleBilling.getInstance();
        assertEquals("$4.99", billing.getSkuDetail("vip").getPrice());
        assertEquals("inapp", billing.getSkuType("gem"));
        assertEquals("subs", billing.getSkuType("vip"));
        assertNull(billing.getSkuType("missing"));
    }

    private static List<String> skus(List<Purchase> purchases) {
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : purchases) {
            skus.add(purchase.getSku());
        }
        return skus;
    }

    /**
     * History answers are logged under PurchaseActivity's class name as the tag.
     */
    private static List<String> historyLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PurchaseActivity.class.getName())) {
            lines.add(item.msg);
        }
        return lines;
    }
}
