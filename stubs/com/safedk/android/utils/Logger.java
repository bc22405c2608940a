/*
 * Stand-in for the SafeDK logger, which no registry serves: it writes each line to the log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
