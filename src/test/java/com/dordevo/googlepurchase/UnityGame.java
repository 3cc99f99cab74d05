package com.dordevo.googlepurchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;
import com.zeus.googleiap.base.api.constants.GIAPConfig;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Unity game's side: stocks the store stand-in, starts the bridge as a game does and
 * reads what the game object receives.
 */
public final class UnityGame {

    /**
     * Name that prefixes every message logged under the "Unity" tag, as "Shop.method: body".
     */
    public static final String GAME_OBJECT = "Shop";

    private UnityGame() {
    }

    public static void stockStore() throws JSONException {
        // Micros are the price times 1,000,000: $0.99 gives 990000.
        BillingClient.addSkuDetails(product("gem", "inapp", "$0.99", 990000, "Gem"));
        BillingClient.addSkuDetails(product("no_ads", "inapp", "$2.99", 2990000, "No Ads"));
        BillingClient.addSkuDetails(product("vip", "subs", "$4.99", 4990000, "VIP"));
    }

    private static SkuDetails product(String sku, String type, String price, long micros, String title)
            throws JSONException {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\",\"title\":\"" + title + "\"}");
    }

    /**
     * Sets the game's activity, then calls IniSDK as the game does (no auto-consume).
     */
    public static PurchaseActivity iniSdk(String[] inApps, String[] subs, String[] nonConsumable) {
        // Cleared before every call, so each IniSDK starts from the not-initialised state.
        GIAPConfig.mIsInit = false;
        // setup() takes the activity through create, start and resume, as a running game's would
        // be.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PurchaseActivity game = PurchaseActivity.getInstance(GAME_OBJECT);
        game.IniSDK(inApps, subs, nonConsumable, false, true, "public-key");
        return game;
    }

    /**
     * The messages the game object received through method, oldest first.
     */
    public static List<String> messages(String method) {
        // Matches the whole "Shop.method: " prefix, so a method name that is a prefix of another
        // is not mixed in.
        String prefix = GAME_OBJECT + "." + method + ": ";
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /**
     * Runs the main looper, where server answers arrive, until method has received count messages
     * or 10 seconds have passed.
     */
    public static List<String> await(String method, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Stops at count or at the deadline and returns whatever arrived, so the caller's assert
        // shows a shortfall.
        while (messages(method).size() < count && System.currentTimeMillis() < deadline) {
            // Runs the tasks posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return messages(method);
    }
}
