/*
 * Robolectric tests of WebActivity showing placements from a registry that is rebuilt before each
 * test. They cover the close button and the back key waiting for the page's ready call, reuse of a
 * preloaded pooled view, a tappable failed view after a load error, page requests reaching the
 * activity, error reports by placement type, and file choosing in a new web view. JsBridge calls
 * post to the main thread, so each one is followed by an idle before checking.
 */
package com.jalvivik.ok.gp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvivik.ok.gp.code.CloseButton;
import com.jalvivik.ok.gp.code.MainThreadHelper;
import com.jalvivik.ok.gp.code.PlacementInfo;
import com.jalvivik.ok.gp.code.PlacementRegistry;
import com.jalvivik.ok.gp.code.ShowStateTracker;
import com.jalvivik.ok.gp.code.WebEngine;
import com.jalvivik.ok.gp.code.WebViewManager;
import com.jalvivik.ok.gp.code.WebViewWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private WebActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        PlacementRegistry registry = new PlacementRegistry();
        registry.getPlacements().put("wall", new PlacementInfo(1, 0, false, "https://example.com/wall"));
        registry.getPlacements().put("space", new PlacementInfo(2, 0, false, "https://example.com/space"));
        // The registry is process-wide, so each test replaces it; wall is type 1 and space is type
        // 2, which the reports name OfferWall and GSpace.
        MainThreadHelper.Singleton.registry = registry;
    }

    private void start(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtras(extras);
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The content view's first child is the controller's container, and the web view is that
        // container's first child.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) container.getChildAt(0);
    }

    private WebViewWrapper.JsBridge page() {
        // The object WebViewWrapper registered under JsBridge; calling its methods does what a
        // call from the page's script would do.
        return (WebViewWrapper.JsBridge) shadowOf(webView).getJavascriptInterface("JsBridge");
    }

    private static void idle() {
        // Runs the tasks that JsBridge and JsCallbackSender posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeButtonShowsOncePageIsReadyAndClosesThePage() {
        start(new Intent().putExtra("PlacementId", "wall"));
        assertEquals("https://example.com/wall", shadowOf(webView).getLastLoadedUrl());
        assertEquals(List.of("OfferWall shown: wall"), WebFragmentTest.reports());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The close button is the content view's second child.
        CloseButton close = (CloseButton) content.getChildAt(1);
        // Five seconds without a ready call still leave the button hidden, and back is ignored
        // because onBackPressed finishes only once the controller reports the page as preloaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, close.getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // ready() sets showClose and calls onPageReady on the main thread; after that the button
        // shows and back finishes the activity.
        page().ready();
        idle();
        assertEquals(View.VISIBLE, close.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        start(new Intent().putExtra("PlacementId", "wall"));
        page().ready();
        idle();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preloadedPageIsKeptWhenShown() {
        MainThreadHelper.Singleton.registry.getPlacements().put("feed", new PlacementInfo(1, 1, true, "https://example.com/feed"));
        // Without an engine context, WebViewManager.obtain would return null instead of creating
        // the pooled view.
        WebEngine.getInstance().init(RuntimeEnvironment.getApplication());
        WebViewWrapper preloaded = WebViewManager.getInstance().obtain("feed");
        preloaded.loadPlacement("feed", false);
        // Marks the page loaded, as the view's client does when a load finishes without error.
        shadowOf(preloaded.getView()).getWebViewClient().onPageFinished(preloaded.getView(), "https://example.com/feed");

        start(new Intent().putExtra("PlacementId", "feed"));
        assertSame(preloaded.getView(), webView);
        // The page is still loaded, which means the activity reused the pooled view without
        // calling loadUrl again, since loadUrl resets pageLoaded to false.
        assertTrue(preloaded.isPageLoaded());
    }

    @Test
    public void loadErrorShowsFailedViewAndTapReloads() {
        start(new Intent().putExtra("PlacementId", "wall"));
        ViewGroup container = (ViewGroup) webView.getParent();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/wall");
        // onReceivedError has set loadFailed, so this finish is ignored and the page stays failed.
        client.onPageFinished(webView, "https://example.com/wall");
        idle();
        View failed = container.getChildAt(1);
        assertNotSame(webView, failed);

        // The tap is expected to reload; loadUrl clears loadFailed, so the next finish counts and
        // the failed view is removed.
        failed.performClick();
        client.onPageFinished(webView, "https://example.com/wall");
        idle();
        assertEquals(1, container.getChildCount());
        assertSame(webView, container.getChildAt(0));
    }

    @Test
    public void pageRequestsReachTheActivity() {
        start(new Intent().putExtra("PlacementId", "wall"));

        page().requestPermission(Manifest.permission.PACKAGE_USAGE_STATS);
        idle();
        // PACKAGE_USAGE_STATS is expected to open the usage access settings screen rather than a
        // permission request.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        page().requestPermission(Manifest.permission.CAMERA);
        idle();
        // CAMERA is expected to go through a runtime permission request with code 10000001.
        assertEquals(10000001, shadowOf(activity).getLastRequestedPermission().requestCode);

        page().userInteraction("banner");
        idle();
        // JsCallbackSender quotes the referrer as a JSON string, giving
        // onUserInteraction("banner").
        assertEquals("onUserInteraction(\"banner\")", shadowOf(webView).getLastEvaluatedJavascript());

        page().close();
        idle();
        assertTrue(activity.isFinishing());
        // Closing finishes the activity and blanks the view with about:blank, as
        // WebViewWrapper.dismiss does.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageErrorReportsShowErrorByType() {
        start(new Intent().putExtra("PlacementId", "space"));
        assertTrue(ShowStateTracker.Singleton.isShowing("space"));

        page().error("timeout");
        idle();

        // A page error clears the placement's showing state and logs a GSpace show error after the
        // earlier shown line; the expected message ends with a space.
        assertFalse(ShowStateTracker.Singleton.isShowing("space"));
        assertEquals(List.of("GSpace shown: space",
                "GSpace show error: space, code = 602, msg = GSpace timeout show failed "), WebFragmentTest.reports());
    }

    @Test
    public void newWebViewLoadsUrlAndHandsChosenFileToPage() {
        start(new Intent().putExtra("Url", "https://example.com/help").putExtra("newWv", true));
        assertEquals("https://example.com/help", shadowOf(webView).getLastLoadedUrl());
        // A page opened by Url with newWv produces no show report.
        assertEquals(List.of(), WebFragmentTest.reports());

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> pageCallback = files -> chosen[0] = files;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, pageCallback, new WebFragmentTest.PickParams());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 10000002 is WebViewWrapper.FILE_CHOOSER_REQUEST.
        assertEquals(10000002, picker.requestCode);

        Uri file = Uri.parse("content://files/2");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        // The result carries one Uri as its data and no ClipData, so
        // PlacementWebView.handleActivityResult passes a one-element array to the page.
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }
}
