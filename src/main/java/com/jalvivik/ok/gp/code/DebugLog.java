/*
 * Sends debug-level messages to the Android log under the tag WebPage.
 */
package com.jalvivik.ok.gp.code;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "WebPage";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
