/*
 * Drives one placement page in a WebView, either for a standalone activity set up by readIntent or
 * embedded in a fragment set up by readArguments. Setup fills the placement id, type and URL;
 * startWebView then takes a pooled or fresh WebViewWrapper, loads the URL or the placement,
 * attaches it to the container FrameLayout and reports the show by placement type. Wrapper
 * callbacks post to the main thread to toggle the close button and a retry view shown on load
 * errors. destroyWebView detaches everything and nulls the container, so any startWebView after it
 * does nothing.
 */
package com.jalvivik.ok.gp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.safedk.android.utils.Logger;
import com.jalvivik.ok.gp.R;
import com.jalvivik.ok.gp.code.CloseButton;
import com.jalvivik.ok.gp.code.ControllerCallback;
import com.jalvivik.ok.gp.code.DebugLog;
import com.jalvivik.ok.gp.code.DisplayUtils;
import com.jalvivik.ok.gp.code.ErrorLog;
import com.jalvivik.ok.gp.code.MainThreadHelper;
import com.jalvivik.ok.gp.code.PlacementInfo;
import com.jalvivik.ok.gp.code.PlacementRegistry;
import com.jalvivik.ok.gp.code.ShowReporter;
import com.jalvivik.ok.gp.code.ShowStateTracker;
import com.jalvivik.ok.gp.code.WebEngine;
import com.jalvivik.ok.gp.code.WebViewListener;
import com.jalvivik.ok.gp.code.WebViewManager;
import com.jalvivik.ok.gp.code.WebViewWrapper;

class WebPageController implements ControllerCallback, WebViewListener {
    private final Activity activity;
    /**
     * When true the controller never finishes the activity and adds no close button.
     */
    private final boolean embedded;
    /**
     * Created by readIntent or readArguments and set to null by destroyWebView; startWebView does
     * nothing while it is null.
     */
    private FrameLayout container = null;
    private CloseButton closeButton;
    private WebViewWrapper webView;

    private String placementId;
    /**
     * Stays 0 when the registry lacks the placement, so such a placement is reported under the
     * type 0 branch.
     */
    private int placementType;
    /**
     * An explicit URL from the intent; when set it is loaded instead of the placement.
     */
    private String url;
    /**
     * Taken from the placement info, and also set true once the failed view is shown or
     * updateCloseButton makes the close button visible.
     */
    private boolean preloaded = false;
    /**
     * True for a one-off WebView made just for this screen: it bypasses the pool, has its cache
     * cleared on destroy, and skips show tracking, show reports and error reports.
     */
    private boolean newWebView = false;

    /**
     * Inflated on the first load error and reused after that.
     */
    private View failedView;

    WebPageController(Activity activity, boolean embedded) {
        this.activity = activity;
        this.embedded = embedded;
    }

    /**
     * Standalone path: any exception during setup finishes the activity and reports a show error;
     * the PlacementId, Url and newWv extras decide what startWebView later loads.
     */
    void readIntent(Intent intent) {
        try {
            container = new FrameLayout(activity);

            WebEngine.getInstance().init(activity);

            placementId = intent.getStringExtra("PlacementId");
            if (!TextUtils.isEmpty(placementId)) {
                PlacementRegistry registry = MainThreadHelper.Singleton.registry;
                if (registry != null) {
                    PlacementInfo placementInfo = registry.getPlacements().get(placementId);
                    // An unknown placement gives type 0 and leaves preloaded false.
                    placementType = placementInfo != null ? placementInfo.getType() : 0;
                    preloaded = placementInfo != null && placementInfo.isPreloaded();
                }
            }
            url = intent.getStringExtra("Url");
            newWebView = intent.getBooleanExtra("newWv", false);
        } catch (Exception exception) {
            if (!embedded) {
                activity.finish();
            }

            reportShowError(exception.getMessage());
        }
    }

    /**
     * Fragment path: it reads no URL or newWv flag, so the page always comes from the placement
     * through a pooled WebView, and preloaded is not set from the placement info.
     */
    void readArguments(Bundle arguments) {
        container = new FrameLayout(activity);

        placementId = arguments.getString("PlacementId");
        if (!TextUtils.isEmpty(placementId)) {
            PlacementRegistry registry = MainThreadHelper.Singleton.registry;
            if (registry != null) {
                PlacementInfo placementInfo = registry.getPlacements().get(placementId);
                placementType = placementInfo != null ? placementInfo.getType() : 0;
            }
        }
    }

    void startWebView() {
        try {
            // This guard turns repeat calls into no-ops: after the first success webView is set,
            // and after destroyWebView the container is null.
            if (container != null && webView == null) {
                initWebView();
                if (webView != null) {
                    if (!embedded) {
                        addCloseButton();
                    }
                    webView.setListener(this);

                    // Passing false keeps an already prepared page. The placement reloads only if
                    // the page has not finished loading, showMode is 0, or the view sits at
                    // about:blank.
                    loadUrl(false);

                    // A pooled WebView may still sit in an earlier container; it is detached
                    // first, because Android refuses to add a view that already has a parent.
                    if (webView.getView().getParent() != null) {
                        ((ViewGroup) webView.getView().getParent()).removeView(webView.getView());
                    }
                    container.addView(webView.getView(), new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));
                    webView.setActive(true);

                    // Only pooled WebViews count as a show here; a later reportShowError sets the
                    // showing flag back to false.
                    if (!newWebView && placementId != null) {
                        ShowStateTracker.Singleton.setShowing(placementId, true);
                        // 0 = interactive, 1 = offer wall, 2 = GSpace
                        if (placementType == 0) {
                            ShowReporter.reportInteractiveShown(placementId);
                        } else if (placementType == 1) {
                            ShowReporter.reportOfferWallShown(placementId);
                        } else if (placementType == 2) {
                            ShowReporter.reportGSpaceShown(placementId);
                        }
                    }
                } else {
                    // WebViewManager returned no wrapper for this placement.
                    if (!embedded) {
                        activity.finish();
                    }
                    reportShowError("Create webView failed, no webView is available");
                }
            }
        } catch (Exception exception) {
            if (!embedded) {
                activity.finish();
            }
            reportShowError(exception.getMessage());
        }
    }

    /**
     * Adds a 36 dp square button at the top end of the activity, hidden at first; five seconds
     * later refreshCloseButton shows it if the wrapper allows closing, and onPageReady can show it
     * through updateCloseButton.
     */
    private void addCloseButton() {
        if (webView == null || !webView.isValid()) {
            return;
        }

        closeButton = new CloseButton(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(activity, 36.0F), DisplayUtils.dpToPx(activity, 36.0F));
        lp.gravity = Gravity.TOP | Gravity.END;
        closeButton.setVisibility(View.GONE);
        closeButton.setOnCloseListener(v -> closeActivity());
        // The button goes on the activity content rather than the container, so it lies over the
        // page.
        activity.addContentView(closeButton, lp);
        closeButton.postDelayed(this::refreshCloseButton, 5 * 1000L);
    }

    FrameLayout getContainer() {
        return container;
    }

    /**
     * A one-off WebView keeps the screen open; otherwise the activity finishes and the pooled view
     * is dismissed.
     */
    void finishUnlessNewWebView() {
        if (!newWebView) {
            activity.finish();
            if (webView != null) {
                webView.dismiss();
            }
        }
    }

    /**
     * Expects the container built by readIntent or readArguments. Clearing the listener and
     * callback stops later events from a pooled wrapper reaching this controller; only a one-off
     * WebView has its cache cleared.
     */
    void destroyWebView() {
        container.removeAllViews();

        if (webView != null) {
            if (newWebView) {
                webView.clearCache();
            }
            webView.setListener(null);
            webView.setCallback(null);
            webView.dismissContent();
        }
        closeButton = null;
        container = null;
    }

    void onStop() {
        if (!embedded && webView != null) {
            webView.stop();
        }
    }

    /**
     * One-off mode builds a fresh wrapper on the application context with preload on; otherwise
     * the wrapper is borrowed from WebViewManager and may be null. Auto-load is switched off in
     * both cases, so loading happens only through loadUrl.
     */
    private void initWebView() {
        if (newWebView) {
            webView = new WebViewWrapper(activity.getApplicationContext(), placementId);
            webView.setPreload(true);
        } else {
            webView = WebViewManager.getInstance().obtain(placementId);
        }

        if (webView != null) {
            webView.setAutoLoad(false);
            webView.setCallback(this);
        }
    }

    /**
     * A set url always loads and ignores loadPlacement; otherwise nothing loads if the registry
     * lacks the placement. Example: page loaded, showMode 1, current URL not about:blank and
     * loadPlacement false, so the prepared page is kept; a retry passes true and forces the
     * reload.
     */
    private void loadUrl(boolean loadPlacement) {
        if (url != null) {
            webView.loadUrl(url, false);
        } else {
            PlacementRegistry registry = MainThreadHelper.Singleton.registry;
            PlacementInfo info = registry.getPlacements().get(placementId);

            if (info != null && (loadPlacement || !webView.isPageLoaded()
                    || info.getShowMode() == 0
                    || TextUtils.equals(webView.getView().getUrl(), "about:blank"))) {
                webView.loadPlacement(placementId, false);
            }
        }
    }

    /**
     * Runs from the delayed post; a null button means destroyWebView has already run, so it
     * returns.
     */
    private void refreshCloseButton() {
        if (closeButton == null) {
            return;
        }
        closeButton.setVisibility(webView.shouldShowClose() ? View.VISIBLE : View.GONE);
    }

    private void showFailedView() {
        preloaded = true;
        if (failedView == null) {
            failedView = LayoutInflater.from(activity).inflate(R.layout.okspin_loading_failed_layout, container, false);
            failedView.setOnClickListener(this::onRetryClicked);
        }
        // Removing before adding puts the view on top of the WebView without adding it twice,
        // which Android would reject.
        container.removeView(failedView);
        container.addView(failedView);
    }

    private void removeFailedView() {
        if (container != null && failedView != null) {
            container.removeView(failedView);
        }
    }

    private void showFailedIfActive() {
        // Load errors reach here through a main-thread post, so the activity may have finished in
        // between; the failed view is then skipped.
        if (DisplayUtils.isActivityFinished(activity)) {
            return;
        }
        showFailedView();
    }

    /**
     * The failed view triggers a forced reload of the placement.
     */
    private void onRetryClicked(View v) {
        loadUrl(true);
    }

    /**
     * Clears the showing flag and reports an error whose code depends on the type: 302 for 0, 402
     * for 1, 602 for 2. A one-off WebView reports nothing, and any other type only clears the
     * flag.
     */
    private void reportShowError(String message) {
        if (!newWebView) {
            ShowStateTracker.Singleton.setShowing(placementId, false);
            if (placementType == 0) {
                ShowReporter.reportInteractiveError(placementId, new com.jalvivik.ok.gp.utils.Error(302, String.format("Interactive %1s show failed ", message)));
            } else if (placementType == 1) {
                ShowReporter.reportOfferWallError(placementId, new com.jalvivik.ok.gp.utils.Error(402, String.format("OfferWall %1s show failed ", message)));
            } else if (placementType == 2) {
                ShowReporter.reportGSpaceError(placementId, new com.jalvivik.ok.gp.utils.Error(602, String.format("GSpace %1s show failed ", message)));
            }
        }
    }

    /**
     * Reached only through onPageReady, which has already checked that closeButton is non-null.
     */
    private void updateCloseButton() {
        if (DisplayUtils.isActivityFinished(activity)) {
            return;
        }

        if (webView.shouldShowClose()) {
            preloaded = true;
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void closeActivity() {
        if (!embedded) {
            activity.finish();

            if (webView != null) {
                webView.dismiss();
            }
        }
    }

    @Override
    public void requestPermission(String permission) {
        if (TextUtils.equals(permission, Manifest.permission.PACKAGE_USAGE_STATS)) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // From API 29 a package URI is attached to the settings intent.
            if (Build.VERSION.SDK_INT >= 29) {
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivityWithLog(activity, intent);
            } catch (Throwable e) {
                intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.SubSettings"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    startActivityWithLog(activity, intent);
                } catch (Throwable e1) {
                    intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings$SecuritySettingsActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityWithLog(activity, intent);
                }
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 10000001);
        }
    }

    // Logs the launch through SafeDK before starting the activity; a null intent is ignored
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only file-chooser results are passed on; other request codes are dropped.
        if (requestCode == WebViewWrapper.FILE_CHOOSER_REQUEST) {
            webView.getView().handleActivityResult(resultCode, data);
        }
    }

    @Override
    public void onUserInteraction(String referrer) {
        DebugLog.log("SpinWebFragment onUserInteractionReceived: " + referrer);
        if (webView != null) {
            webView.notifyUserInteraction(referrer);
        }
    }

    @Override
    public void onPageReady() {
        // Close-button updates apply only to standalone screens that added one.
        if (embedded || webView == null || !webView.isValid() || closeButton == null) {
            return;
        }

        // Posted to the main thread because it changes view visibility.
        MainThreadHelper.Singleton.post(this::updateCloseButton);
    }

    @Override
    public void onPageError(String error) {
        DebugLog.log("SpinWebFragment onPageError: " + error);
        // A page error ends the show in tracking, while onLoadError only shows the retry view.
        reportShowError(error);
    }

    @Override
    public void onPageLoaded() {
        // A successful load hides any retry view left by an earlier error.
        MainThreadHelper.Singleton.post(this::removeFailedView);
    }

    @Override
    public void onLoadError(String error) {
        ErrorLog.log(new StringBuilder("WebActivity, onReceivedError: ")
                .append(placementId)
                .append(", msg = ")
                .append(error)
                .toString());
        MainThreadHelper.Singleton.post(this::showFailedIfActive);
    }

    void resumeWebView() {
        if (webView != null) {
            webView.resume();
        }
    }

    void pauseWebView() {
        if (webView != null) {
            webView.pause();
        }
    }

    /**
     * True if the placement info said so, or once the failed view or the close button has been
     * shown.
     */
    boolean isPreloaded() {
        return preloaded;
    }
}
