/*
 * Bundles a WebView, a callback id and a raw parameter string, so a handler reads its input
 * through getParams and answers through setResult, which hands the id and the serialized JSON to
 * JsCallbackSender.
 */
package com.jalvivik.ok.gp;

import android.webkit.WebView;

import com.jalvivik.ok.gp.code.JsCallbackSender;

import org.json.JSONObject;

public class JsContext {
    private final WebView mWebView;
    private final String mCallbackId;
    private final String mParams;

    public JsContext(WebView mWebView, String mCallbackId, String mParams) {
        this.mWebView = mWebView;
        this.mCallbackId = mCallbackId;
        this.mParams = mParams;
    }

    public void setResult(JSONObject result) {
        // A null result is sent as an empty string, so the callback still fires.
        JsCallbackSender.send(mWebView, mCallbackId, result != null ? result.toString() : "");
    }

    public String getParams() {
        return mParams;
    }
}
