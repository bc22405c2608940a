package com.jalvivik.ok.gp.code;

/**
 * Page events of a placement's web view.
 */
public interface WebViewListener {
    /**
     * Ready and error come from the page's script; loaded and load error come from the web view's
     * own loading.
     */
    void onPageReady();

    void onPageError(String error);

    void onPageLoaded();

    void onLoadError(String error);
}
