/*
 * Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here. It holds the activity
 * that Unity runs in and writes each message sent to a Unity object to the log (tag UnityPlayer),
 * so that a run can read what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This only logs. Unlike Unity, it delivers the message to no object and calls no method.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
