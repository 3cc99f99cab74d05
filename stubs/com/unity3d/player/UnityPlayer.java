/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, the engine that hosts the game: only the
 * members this library uses. The host sets currentActivity; UnitySendMessage logs each message
 * (tag "Unity", "gameObject.method: message") in place of handing it to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
