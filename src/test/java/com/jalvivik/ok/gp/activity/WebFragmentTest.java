/*
 * Robolectric tests of WebFragment inside a plain FragmentActivity. One test shows an interactive
 * placement and routes a chosen file back through onFragmentResult. The other checks the error
 * reported when no web view can be created. The class also supplies reports() and PickParams,
 * which WebActivityTest uses as well.
 */
package com.jalvivik.ok.gp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.jalvivik.ok.gp.code.MainThreadHelper;
import com.jalvivik.ok.gp.code.PlacementInfo;
import com.jalvivik.ok.gp.code.PlacementRegistry;
import com.jalvivik.ok.gp.code.ShowStateTracker;
import com.jalvivik.ok.gp.code.WebEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private FragmentActivity host;

    @Before
    public void setUp() {
        PlacementRegistry registry = new PlacementRegistry();
        registry.getPlacements().put("frag", new PlacementInfo(0, 0, false, "https://example.com/frag"));
        registry.getPlacements().put("fragNoEngine", new PlacementInfo(0, 0, false, "https://example.com/none"));
        // Both placements are type 0, which the reports name Interactive.
        MainThreadHelper.Singleton.registry = registry;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Show reports, one log line each. */
    static List<String> reports() {
        // Returns every ShowReporter line, shown and error alike, in the order it was logged.
        return ShadowLog.getLogsForTag("ShowReporter").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private WebFragment show(String placementId) {
        WebFragment fragment = WebFragment.newInstance(placementId);
        // commitNow attaches the fragment synchronously, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void fragmentShowsPlacementAndHandsChosenFileToPage() {
        // init keeps only the host's application context, which WebViewManager uses to create
        // pooled views.
        WebEngine.getInstance().init(host);
        WebFragment fragment = show("frag");

        // The web view is the first child of the fragment's root view.
        WebView webView = (WebView) ((ViewGroup) fragment.getView()).getChildAt(0);
        assertEquals("https://example.com/frag", shadowOf(webView).getLastLoadedUrl());
        assertTrue(ShowStateTracker.Singleton.isShowing("frag"));
        assertEquals(List.of("Interactive shown: frag"), reports());

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> pageCallback = files -> chosen[0] = files;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, pageCallback, new PickParams());
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10000002, picker.requestCode);

        Uri file = Uri.parse("content://files/1");
        // The result goes straight to the fragment; with data but no ClipData, the page receives a
        // one-element array.
        fragment.onFragmentResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }

    @Test
    public void uninitialisedEngineReportsInteractiveError() throws Exception {
        Field context = WebEngine.class.getDeclaredField("context");
        context.setAccessible(true);
        // Clears the engine's context by reflection, since WebEngine offers no way to unset it.
        context.set(WebEngine.getInstance(), null);

        // A placement id not used before is needed here: the pool is process-wide, and obtain
        // returns an existing view even without a context, so only a new id makes it return null.
        show("fragNoEngine");

        // Expects one error line and no shown line; the message ends with a space.
        assertEquals(List.of("Interactive show error: fragNoEngine, code = 302, "
                + "msg = Interactive Create webView failed, no webView is available show failed "), reports());
    }

    /** The page's file chooser, asking for any file. */
    static class PickParams extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        /**
         * onShowFileChooser starts this intent for a result, which the test then finds as the next
         * started activity.
         */
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }
}
