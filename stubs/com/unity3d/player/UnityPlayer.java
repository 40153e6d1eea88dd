package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player; the engine is not rebuilt. UnitySendMessage prints each message as
 * one line, which is how a run sees what the game's scripts would receive.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(\"" + message + "\")");
    }
}
