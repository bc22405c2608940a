package com.jalvivik.ok.gp.code;

import android.webkit.WebView;

import org.json.JSONObject;

public class JsCallbackSender {
    /**
     * Calls the page's function named callbackId with the result text as a string argument.
     */
    public static void send(WebView webView, String callbackId, String result) {
        // quote turns the result into a JavaScript string literal; callbackId goes in as written.
        String script = callbackId + "(" + JSONObject.quote(result) + ")";
        // evaluateJavascript runs on the main thread, so callers may be on any thread.
        MainThreadHelper.Singleton.post(() -> webView.evaluateJavascript(script, null));
    }
}
