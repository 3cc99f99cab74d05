package com.dordevo.googlepurchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import iapserver.IapVerifyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * The start: plays a Unity game's part, run with mvn -q test -Dtest=UnityHostExample. It starts the
 * verify server stand-in, stocks the store stand-in, sets the game's activity and calls the bridge
 * as a game does, printing each message the game object receives. The store answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Index of the first "Unity" log line not yet printed, so each show prints only new messages.
     */
    private int shown;

    @Test
    public void playTheGame() throws Exception {
        // Port 0 lets the system pick a free port.
        IapVerifyServer server = new IapVerifyServer(0);
        System.setProperty("zeus.iap.server", server.getUrl());
        UnityGame.stockStore();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        PurchaseActivity game = PurchaseActivity.getInstance("Shop");
        game.IniSDK(new String[]{"gem", "no_ads"}, new String[]{"vip"}, new String[]{"no_ads"}, false, false, "public-key");
        show("IniSDK");
        game.QueryInventorySubs();
        show("QueryInventorySubs");
        // The store still answers unpaid here, so this purchase is cancelled.
        game.BuyInApp("gem");
        show("BuyInApp gem");
        show("GetQueryPurchasesInApp = " + Arrays.toString(game.GetQueryPurchasesInApp()));
        game.ValidSubscription("vip");
        show("ValidSubscription vip");
        game.queryHistoryInAppPurchase();
        show("queryHistoryInAppPurchase");
        server.stop();
    }

    private void show(String call) {
        // Runs the answers the call posted to the main looper before printing them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game called " + call);
        List<ShadowLog.LogItem> received = ShadowLog.getLogsForTag("Unity");
        for (; shown < received.size(); shown++) {
            System.out.println("    Unity <- " + received.get(shown).msg);
        }
    }
}
