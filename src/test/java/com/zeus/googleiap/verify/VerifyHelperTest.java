/*
 * Plays the verify server with a JDK HttpServer on loopback, so each test picks the reply by
 * setting answer before buying. The tests check which message reaches the game object for a server
 * error code, a non-JSON body, an empty body or a dropped connection.
 */
package com.zeus.googleiap.verify;

import static com.dordevo.googlepurchase.UnityGame.await;
import static com.dordevo.googlepurchase.UnityGame.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.dordevo.googlepurchase.PurchaseActivity;
import com.dordevo.googlepurchase.UnityGame;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How failures of the verify server reach the game: the server here answers whatever body a test
 * sets, and drops the connection when it is null.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyHelperTest {

    private static HttpServer server;
    /**
     * Set on the test thread and read on the server's handler thread; volatile makes each new
     * value visible there.
     */
    private static volatile String answer;
    private PurchaseActivity game;

    @BeforeClass
    public static void startServerAndStore() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Read once, so the null check and the body sent always agree.
            String body = answer;
            if (body == null) {
                // Closing without sending headers drops the connection, which the bridge reports
                // as code 1001 with an empty msg.
                exchange.close();
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body at all; this is how an empty answer becomes code 1003,
            // result is null.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("zeus.iap.server", "http://127.0.0.1:" + server.getAddress().getPort());
        UnityGame.stockStore();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void iniSdk() {
        BillingClient.setPaysPurchases(false);
        game = UnityGame.iniSdk(new String[]{"gem"}, new String[]{"vip"}, new String[0]);
    }

    @Test
    public void verifyFailuresReachTheGameAsVerifyError() throws Exception {
        BillingClient.setPaysPurchases(true);
        // The server's own code and msg pass through unchanged; startsWith allows for any text the
        // bridge appends.
        assertVerifyError("{\"code\":3001,\"msg\":\"token already used\"}", "code = 3001; msg = token already used");
        assertVerifyError("<html>busy</html>", "code = 1002; msg = parse json error");
        assertVerifyError("", "code = 1003; msg = result is null");
        assertVerifyError(null, "code = 1001; msg = ");
    }

    private void assertVerifyError(String body, String expected) throws Exception {
        ShadowLog.clear();
        answer = body;
        game.BuyInApp("gem");
        List<String> errors = await("onVerifyError", 1);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith(expected));
        assertTrue(messages("onPurchaseSuccess").isEmpty());
    }

    @Test
    public void anOrderTheServerLeftUnverifiedIsAVerifyError() throws Exception {
        // Code 1 with verifyStatus UNKNOWN still counts as a verify error, reported with the
        // productId, and nothing is consumed.
        answer = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"productId\":\"gem\",\"verifyStatus\":\"UNKNOWN\"}}";
        BillingClient.setPaysPurchases(true);
        game.BuyInApp("gem");
        assertEquals(Collections.singletonList("gem"), await("onVerifyError", 1));
        assertTrue(messages("onPurchaseSuccess").isEmpty());
        assertTrue(messages("onConsumeSuccess").isEmpty());
    }

    @Test
    public void subscriptionCheckFailuresReachTheGame() throws Exception {
        game.ValidSubscription("vip");
        game.ValidSubscription("");
        // Answers take the form sku;code;msg; an empty SKU leaves the first field empty.
        assertEquals(Arrays.asList("vip;2001;Subscription not found", ";2001;subSKU or purchaseToken is null"),
                messages("onQuerySubValidFail"));

        answer = "{\"code\":2002,\"msg\":\"order not found\"}";
        BillingClient.setPaysPurchases(true);
        game.BuySubs("vip");
        await("onVerifyError", 1);
        game.ValidSubscription("vip");
        // Index 2 is used because the two earlier failures are still in the log.
        assertEquals("vip;2002;order not found", await("onQuerySubValidFail", 3).get(2));
    }
}
