package com.jalvivik.ok.gp.code;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Owns one placement's web view and hands on what its page does to the controller that shows it.
 */
public class WebViewWrapper {
    /**
     * The activity result with this code must be passed to PlacementWebView.handleActivityResult
     * to answer the page.
     */
    public static final int FILE_CHOOSER_REQUEST = 10000002;

    private final String placementId;
    private final PlacementWebView view;
    private ControllerCallback callback;
    private WebViewListener listener;

    private boolean pageLoaded = false;
    private boolean loadFailed = false;
    /**
     * Set by the page's ready call, or given by loadUrl.
     */
    private boolean showClose = false;
    private boolean autoLoad = true;
    /**
     * When true, stop lets the load go on.
     */
    private boolean preload = false;

    public WebViewWrapper(Context context, String placementId) {
        this.placementId = placementId;
        view = new PlacementWebView(context);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // A failed load finishes too; it stays failed.
                if (loadFailed) {
                    return;
                }
                // Set only on a clean load; setActive then skips reloading.
                pageLoaded = true;
                // WebViewClient callbacks arrive on the main thread, so no post is needed here,
                // unlike in JsBridge.
                if (listener != null) {
                    listener.onPageLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Stays true until the next loadUrl, so this load's later onPageFinished is
                // ignored.
                loadFailed = true;
                if (listener != null) {
                    listener.onLoadError(description);
                }
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // Returning false tells the web view that the chooser was not handled; the
                // callback is then not kept.
                Activity activity = callback != null ? callback.getActivity() : null;
                if (activity == null) {
                    return false;
                }
                // Kept on the view for handleActivityResult; a newer chooser replaces an
                // unanswered one.
                view.filePathCallback = filePathCallback;
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
        // The page calls it by this global name, for example JsBridge.ready(); tests look it up by
        // the same name.
        view.addJavascriptInterface(new JsBridge(), "JsBridge");
    }

    /**
     * What the page calls. These calls come on a background thread and are handed on on the main
     * thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void ready() {
            MainThreadHelper.Singleton.post(() -> {
                // Set before onPageReady, so a listener that reads shouldShowClose sees true.
                showClose = true;
                if (listener != null) {
                    listener.onPageReady();
                }
            });
        }

        @JavascriptInterface
        public void error(String error) {
            MainThreadHelper.Singleton.post(() -> {
                if (listener != null) {
                    listener.onPageError(error);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            MainThreadHelper.Singleton.post(() -> {
                if (callback != null) {
                    callback.closeActivity();
                }
            });
        }

        @JavascriptInterface
        public void requestPermission(String permission) {
            MainThreadHelper.Singleton.post(() -> {
                if (callback != null) {
                    callback.requestPermission(permission);
                }
            });
        }

        @JavascriptInterface
        public void userInteraction(String referrer) {
            MainThreadHelper.Singleton.post(() -> {
                if (callback != null) {
                    callback.onUserInteraction(referrer);
                }
            });
        }
    }

    public PlacementWebView getView() {
        return view;
    }

    public void setCallback(ControllerCallback callback) {
        this.callback = callback;
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        // view is final and set in the constructor, so this is always true.
        return view != null;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public boolean shouldShowClose() {
        return showClose;
    }

    /**
     * Loads an address; closeShown tells whether the close button may show before the page says
     * that it is ready.
     */
    public void loadUrl(String url, boolean closeShown) {
        // Clears the last load's state; the callbacks of this load set it again.
        pageLoaded = false;
        loadFailed = false;
        showClose = closeShown;
        view.loadUrl(url);
    }

    public void loadPlacement(String placementId, boolean closeShown) {
        // The registry must be set and hold placementId, or this throws a NullPointerException.
        loadUrl(MainThreadHelper.Singleton.registry.getPlacements().get(placementId).getUrl(), closeShown);
    }

    /**
     * Passes the referrer of a user interaction to the page's onUserInteraction function.
     */
    public void notifyUserInteraction(String referrer) {
        // For "banner" the page runs onUserInteraction("banner").
        JsCallbackSender.send(view, "onUserInteraction", referrer);
    }

    /**
     * Blanks the view, so that the next show loads the placement again.
     */
    public void dismiss() {
        // With pageLoaded false, the next setActive(true) loads the placement again.
        pageLoaded = false;
        showClose = false;
        view.loadUrl("about:blank");
    }

    /**
     * Detaches the view from its container.
     */
    public void dismissContent() {
        // Does nothing when detached; the view must leave its old parent before another container
        // can add it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void clearCache() {
        // true clears the disk cache files as well as memory.
        view.clearCache(true);
    }

    /**
     * A preloading page keeps loading when its screen stops.
     */
    public void stop() {
        if (!preload) {
            view.stopLoading();
        }
    }

    public void pause() {
        view.onPause();
    }

    public void resume() {
        view.onResume();
    }

    /**
     * With auto-load on, a view that becomes active loads its placement unless its page has
     * loaded.
     */
    public void setActive(boolean active) {
        if (active && autoLoad && !pageLoaded) {
            // false: the close button waits for the page's ready call.
            loadPlacement(placementId, false);
        }
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }
}
