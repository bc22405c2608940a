package com.jalvivik.ok.gp.code;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The pool of web views, one for each placement.
 */
public class WebViewManager {
    private static final WebViewManager instance = new WebViewManager();

    /**
     * Views are never removed from the pool here, so a preloaded page survives between shows.
     */
    private final Map<String, WebViewWrapper> pool = new HashMap<>();

    public static WebViewManager getInstance() {
        return instance;
    }

    /**
     * Returns null while WebEngine has no context.
     */
    public WebViewWrapper obtain(String placementId) {
        // A pooled view is returned even when the engine has no context.
        WebViewWrapper webView = pool.get(placementId);
        Context context = WebEngine.getInstance().getContext();
        // With no context and no pooled view, the result is null and nothing is pooled.
        if (webView == null && context != null) {
            webView = new WebViewWrapper(context, placementId);
            pool.put(placementId, webView);
        }
        return webView;
    }
}
