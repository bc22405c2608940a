/*
 * Sends error-level messages to the Android log under the same WebPage tag as DebugLog.
 */
package com.jalvivik.ok.gp.code;

import android.util.Log;

public class ErrorLog {
    private static final String TAG = "WebPage";

    public static void log(String msg) {
        Log.e(TAG, msg);
    }
}
